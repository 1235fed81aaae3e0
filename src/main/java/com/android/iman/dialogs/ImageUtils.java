package com.android.iman.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class ImageUtils {
	/**
	 * Returns a blurred copy at 0.4 of the input size, so a 1000x500 input gives a 400x200 result;
	 * callers needing the original size must scale it back up.
	 */
	public static Bitmap blurBitmap(Context context, Bitmap inputBitmap) {
		// Scale the bitmap down before blurring it
		float res = 0.4f;
		// Shrinking first cuts the blur work and widens the apparent blur; filter false means no
		// smoothing while scaling.
		Bitmap bitmapOriginal = Bitmap.createScaledBitmap(inputBitmap, Math.round(inputBitmap.getWidth() * res), Math.round(inputBitmap.getHeight() * res), false);

		// Output bitmap of the same size as the scaled one
		Bitmap outputBitmap = Bitmap.createBitmap(bitmapOriginal);

		// Instantiate a new Renderscript
		RenderScript rs = RenderScript.create(context);

		// Create an Intrinsic Blur Script using the Renderscript
		ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

		// Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
		Allocation allIn = Allocation.createFromBitmap(rs, bitmapOriginal);
		Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);

		// Set the radius of the blur
		blurScript.setRadius(7.5f);

		// Perform the Renderscript
		blurScript.setInput(allIn);
		// forEach writes only into allOut; outputBitmap gets the pixels after the copy below.
		blurScript.forEach(allOut);

		// Copy the final bitmap created by the out Allocation to the outBitmap
		allOut.copyTo(outputBitmap);

		// Release the allocations, the script and the Renderscript context
		allIn.destroy();
		allOut.destroy();
		blurScript.destroy();
		rs.destroy();

		return outputBitmap;
	}
}
