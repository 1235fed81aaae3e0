/*
 * ViewPager forced into a square as wide as the default display, measured with the same exact spec
 * for both width and height.
 */
package com.android.iman.customcomponents;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

public class SquareViewPager extends ViewPager {
    private Context context;
	public SquareViewPager(Context context) {
		super(context);
        this.context = context;
	}

	public SquareViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the whole display rather than the parent, so any padding or margins
        // around the pager do not narrow it.
        WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // If the display reports no width, the incoming width spec is kept and reused as the
        // height; a 1080-pixel display gives a 1080 by 1080 pager.
        if(width > 0)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
