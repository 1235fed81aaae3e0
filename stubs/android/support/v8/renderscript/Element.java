/*
 * Stand-in for renderscript-v8's Element: only U8_4, four 8-bit channels per pixel (ARGB_8888 pixels).
 */
package android.support.v8.renderscript;

public class Element {
    private static final Element U8_4 = new Element();

    /**
     * Ignores rs; renderscript-v8 keeps one per context.
     */
    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
