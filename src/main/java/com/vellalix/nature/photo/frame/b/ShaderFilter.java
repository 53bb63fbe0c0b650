/*
 * Builds a GPUImage filter from a caller's fragment shader and the library's pass-through vertex
 * shader, and collects lookup bitmaps for it.
 */
package com.vellalix.nature.photo.frame.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A filter made of the pass-through vertex shader and a fragment shader that reads lookup
 * textures. The textures are kept in the order added, which is the order of
 * inputImageTexture2, inputImageTexture3 and so on.
 */
public class ShaderFilter extends GPUImageFilter {

    /**
     * Kept only to reach resources when decoding textures.
     */
    private final Context context;
    final List<Bitmap> textures = new ArrayList<>();

    public ShaderFilter(Context context, String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.context = context;
    }

    public void addTexture(int drawableId) {
        // Each call decodes the drawable right away and keeps it in memory; nothing here removes
        // entries.
        textures.add(BitmapFactory.decodeResource(context.getResources(), drawableId));
    }
}
