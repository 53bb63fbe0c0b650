/*
 * Lists color ints in color_item cells the same way BackgroundAdapter lists resources. The color
 * is painted into the CircleView with setCircleColor, and taps go to TextActivity.onColorSelected
 * with the cell's position. The create and bind callbacks only forward to inflateViewHolder and
 * bindColor.
 */
package com.vellalix.nature.photo.frame.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellalix.nature.photo.frame.R;
import com.vellalix.nature.photo.frame.activityes.TextActivity;
import com.vellalix.nature.photo.frame.utils.CircleView;

public class ColorAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;
    /**
     * Color ints passed unchanged to CircleView.setCircleColor. getItemCount returns their count.
     */
    int[] colors;
    Activity activity;
    boolean imageMode = false;

    public ColorAdapter(Activity activity, int[] array, boolean imageMode) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.imageMode = imageMode;
        this.colors = array;
    }

    @Override
    public int getItemCount() {
        return this.colors.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return this.inflateViewHolder(viewGroup, n);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int n) {
        this.bindColor((ColorViewHolder) holder, n);
    }

    /**
     * In image mode the ImageView is made visible, but nothing is set on it here. The circle gets
     * the color again after the branch, so even a hidden circle holds the current value. The
     * listener captures position i at bind time, and the cast requires a TextActivity host.
     */
    public void bindColor(final ColorViewHolder colorViewHolder, final int i) {
        try {
            if (this.imageMode) {
                colorViewHolder.circle.setVisibility(View.GONE);
                colorViewHolder.image.setVisibility(View.VISIBLE);
            } else {
                colorViewHolder.image.setVisibility(View.GONE);
                colorViewHolder.circle.setVisibility(View.VISIBLE);
                colorViewHolder.circle.setCircleColor(this.colors[i]);
            }
            colorViewHolder.circle.setCircleColor(this.colors[i]);
            colorViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TextActivity) activity).onColorSelected(i);
                }
            });
        } catch (Exception e) {
            // Binding errors, such as an index past the end of colors, are only printed.
            e.printStackTrace();
        }
    }

    public ColorViewHolder inflateViewHolder(final ViewGroup viewGroup, final int n) {
        // The view is inflated with attachToRoot set to false, so RecyclerView attaches it and
        // applies the parent's layout params.
        return new ColorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.color_item, viewGroup, false));
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        CircleView circle;
        ImageView image;
        RelativeLayout container;

        public ColorViewHolder(View view) {
            super(view);

            this.circle = view.findViewById(R.id.circle_view);
            this.container = view.findViewById(R.id.container);
            this.image = view.findViewById(R.id.image);
        }
    }
}
