/*
 * Stand-in for renderscript-v8's ScriptIntrinsicBlur: a Gaussian blur of the input allocation's
 * pixels (radius in pixels, sigma = radius / 3, edges clamped), done in two one-dimensional passes.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Any radius is stored unchecked here, unlike RenderScript's ScriptIntrinsicBlur, which throws
     * for a radius of zero or less or above 25.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Runs in plain Java, so there is nothing native to release. */
    public void destroy() {
    }

    public void forEach(Allocation output) {
        int r = (int) Math.ceil(radius);
        float sigma = Math.max(radius / 3f, 0.5f);
        float[] kernel = new float[2 * r + 1];
        float sum = 0f;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-i * i / (2f * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] rows = pass(input.pixels, input.width, input.height, kernel, 1, 0);
        int[] blurred = pass(rows, input.width, input.height, kernel, 0, 1);
        System.arraycopy(blurred, 0, output.pixels, 0, blurred.length);
    }

    /** Convolves every channel along (dx, dy). */
    private static int[] pass(int[] src, int width, int height, float[] kernel, int dx, int dy) {
        int r = kernel.length / 2;
        int[] dst = new int[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float[] acc = new float[4];
                for (int i = -r; i <= r; i++) {
                    int sx = Math.min(width - 1, Math.max(0, x + i * dx));
                    int sy = Math.min(height - 1, Math.max(0, y + i * dy));
                    int color = src[sy * width + sx];
                    for (int c = 0; c < 4; c++) {
                        acc[c] += kernel[i + r] * ((color >>> (24 - 8 * c)) & 0xff);
                    }
                }
                int color = 0;
                for (int c = 0; c < 4; c++) {
                    color |= Math.min(255, Math.round(acc[c])) << (24 - 8 * c);
                }
                dst[y * width + x] = color;
            }
        }
        return dst;
    }
}
