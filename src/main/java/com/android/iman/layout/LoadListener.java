/*
 * Data-less callback. ResultHandler calls it once phone validation (message 17) succeeds.
 */
package com.android.iman.layout;

public interface LoadListener{
    	public abstract void onLoaded();
}
