/*
 * Stand-in for renderscript-v8's Allocation: a copy of a bitmap's ARGB pixels that scripts read and
 * write; copyTo writes them back into a (mutable) bitmap of the same size.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final int width;
    final int height;
    final int[] pixels;

    private Allocation(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * rs is ignored here, whereas renderscript-v8 ties each allocation to its context.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** The pixels are plain Java memory, so there is nothing native to release. */
    public void destroy() {
    }
}
