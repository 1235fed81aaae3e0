/*
 * Stand-in for renderscript-v8's RenderScript context; the scripts here run in plain Java on the
 * calling thread, so it holds nothing.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    /**
     * The context is ignored, and no native context starts.
     */
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Holds nothing, so there is nothing to release. */
    public void destroy() {
    }
}
