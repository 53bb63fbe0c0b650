/*
 * Binds one thumbnail per entry of EditorUtils.effectIds. On a tap it calls the listener with that
 * position and the flag fixed in the constructor, so one adapter always reports the same flag.
 * Each item view is used directly as the ImageView.
 */
package com.vellalix.nature.photo.frame.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellalix.nature.photo.frame.R;
import com.vellalix.nature.photo.frame.utils.EditorUtils;

/**
 * Lists the frames of EditorUtils.effectIds as square thumbnails. A tap reports the position and
 * the flag given to the constructor.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FrameViewHolder> {

    public interface FilterListener {
        void onFilterSelected(int position, boolean selected);
    }

    private final Context context;
    private final FilterListener listener;
    private final boolean selected;
    /**
     * Stays 0 until setScreenSize is called, and while it is 0 the layout's own width is kept.
     */
    private int screenWidth;

    public FilterAdapter(Context context, FilterListener listener, boolean selected) {
        this.context = context;
        this.listener = listener;
        this.selected = selected;
    }

    /**
     * With a screen size, each thumbnail is a quarter of the screen wide.
     */
    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
    }

    @Override
    public int getItemCount() {
        return EditorUtils.effectIds.length;
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        View view = LayoutInflater.from(context).inflate(R.layout.frame_item, viewGroup, false);
        // Only holders created after setScreenSize get the new width: on 1080 pixels each one is
        // 1080 / 4 = 270, and integer division drops any remainder.
        if (screenWidth > 0) {
            view.getLayoutParams().width = screenWidth / 4;
        }
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, final int position) {
        holder.image.setImageResource(EditorUtils.effectIds[position]);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time, so a rebound holder reports its new
                // position.
                listener.onFilterSelected(position, selected);
            }
        });
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public FrameViewHolder(View view) {
            super(view);
            // The cast throws if the root view of frame_item is not an ImageView.
            this.image = (ImageView) view;
        }
    }
}
