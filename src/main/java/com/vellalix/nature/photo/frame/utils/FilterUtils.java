/*
 * Fills a GridView with one cell per filter, each showing a downsampled copy of the image and the
 * filter's name, and hands the tapped filter instance to the callback. The filters are built once
 * per setup call, so repeated taps return the same objects and a new setup makes new ones.
 * FilterWrapper only holds a filter reference.
 */
package com.vellalix.nature.photo.frame.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalix.nature.photo.frame.R;
import com.vellalix.nature.photo.frame.b.EarlyBirdFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The filter grid of the filters screen: one thumbnail of the image with a name per filter. A tap
 * hands that filter to the callback.
 */
public class FilterUtils {

    public interface FilterCallback {
        void onFilterSelected(GPUImageFilter filter);
    }

    /**
     * Wraps the filter that the screen has applied.
     */
    public static class FilterWrapper {
        final GPUImageFilter filter;

        public FilterWrapper(GPUImageFilter filter) {
            this.filter = filter;
        }
    }

    public static void setupFilterGrid(final Activity activity, GridView grid, String imagePath, final FilterCallback callback) {
        // names and filters are parallel arrays indexed by the same position, so they must keep
        // equal length and order.
        final String[] names = {"Normal", "EarlyBird"};
        final GPUImageFilter[] filters = {new GPUImageFilter(), new EarlyBirdFilter(activity)};
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The thumbnails are small, so a quarter of each side is enough.
        options.inSampleSize = 4;
        // inSampleSize 4 divides each side by four, so a 240 by 160 image decodes to 60 by 40; an
        // unreadable file gives null and blank thumbnails.
        final Bitmap thumbnail = BitmapFactory.decodeFile(imagePath, options);

        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return filters.length;
            }

            @Override
            public Object getItem(int position) {
                return filters[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, and only their image and text are set again.
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.filter_item, parent, false);
                }
                ((ImageView) convertView.findViewById(R.id.filter_thumbnail)).setImageBitmap(thumbnail);
                ((TextView) convertView.findViewById(R.id.filter_name)).setText(names[position]);
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is ignored, and the position alone picks the filter.
                callback.onFilterSelected(filters[position]);
            }
        });
    }
}
