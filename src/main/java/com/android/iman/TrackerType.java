package com.android.iman;

/**
 * <p>
 *      Tipos de rastreador de la aplicación.
 * </p>
 */

public enum TrackerType
{
	/**
	 * Keys for CustomApplication.getTracker; each key caches its own tracker.
	 */
	APP_TRACKER,

	GLOBAL_TRACKER,

	ECOMMERCE_TRACKER
}
