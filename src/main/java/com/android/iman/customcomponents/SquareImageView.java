/*
 * ImageView that measures as a square, using the smaller of its normally measured width and height
 * for both sides.
 */
package com.android.iman.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The normal measure runs first so that the measured sizes reflect the image and the
		// specs; for example, 300 by 200 becomes 200 by 200.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (width > height) {
			setMeasuredDimension(height, height);
		}
		else {
			setMeasuredDimension(width,width);
		}
	}
}
