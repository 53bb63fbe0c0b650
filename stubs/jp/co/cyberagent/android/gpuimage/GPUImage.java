// Stand-in for GPUImage, a GPU renderer that can't run here (no OpenGL ES): only its scale types.
package jp.co.cyberagent.android.gpuimage;

public class GPUImage {

    /**
     * Only CENTER_INSIDE; the library also has CENTER_CROP.
     */
    public enum ScaleType {
        CENTER_INSIDE
    }
}
