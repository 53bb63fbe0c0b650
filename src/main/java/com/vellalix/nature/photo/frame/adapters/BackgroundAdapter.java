/*
 * Fills a RecyclerView with one color_item cell per drawable resource id in the given array, and
 * reports taps by position to the hosting TextActivity. In image mode the resource becomes the
 * ImageView's background and the CircleView is hidden. Otherwise the CircleView shows the resource
 * and the ImageView is hidden. The create and bind callbacks only forward to inflateViewHolder and
 * bindBackground.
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

public class BackgroundAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;
    int[] resources;
    Activity activity;
    /**
     * Set once in the constructor, so every cell in the list uses the same mode.
     */
    boolean imageMode = false;

    public BackgroundAdapter(Activity activity, int[] array, boolean imageMode) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.imageMode = imageMode;
        this.resources = array;
    }

    @Override
    public int getItemCount() {
        return this.resources.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return this.inflateViewHolder(viewGroup, n);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int n) {
        this.bindBackground((BackgroundViewHolder) holder, n);
    }

    /**
     * Both visibilities are set on every bind because RecyclerView reuses holders, which may still
     * show the other mode. The listener captures position i at bind time. The activity must be a
     * TextActivity, otherwise the cast throws when tapped, outside this try block.
     */
    public void bindBackground(final BackgroundViewHolder backgroundViewHolder, final int i) {
        try {
            if (this.imageMode) {
                backgroundViewHolder.image.setBackgroundResource(this.resources[i]);
                backgroundViewHolder.circle.setVisibility(View.GONE);
                backgroundViewHolder.image.setVisibility(View.VISIBLE);
            } else {
                backgroundViewHolder.image.setVisibility(View.GONE);
                backgroundViewHolder.circle.setVisibility(View.VISIBLE);
                backgroundViewHolder.circle.setBackgroundResource(this.resources[i]);
            }
            backgroundViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        ((TextActivity) activity).onBackgroundSelected(i);
                }
            });
        } catch (Exception e) {
            // Binding errors, such as an index past the end of resources, are only printed, which
            // can leave the cell partly bound.
            e.printStackTrace();
        }
    }

    public BackgroundViewHolder inflateViewHolder(final ViewGroup viewGroup, final int n) {
        // The view is inflated against the parent with attachToRoot set to false. RecyclerView
        // attaches it itself, and the parent's layout params still apply.
        return new BackgroundViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.color_item, viewGroup, false));
    }

    public static class BackgroundViewHolder extends RecyclerView.ViewHolder {
        CircleView circle;
        ImageView image;
        RelativeLayout container;

        public BackgroundViewHolder(View view) {
            super(view);

            this.circle = view.findViewById(R.id.circle_view);
            this.container = view.findViewById(R.id.container);
            this.image = view.findViewById(R.id.image);
        }
    }
}
