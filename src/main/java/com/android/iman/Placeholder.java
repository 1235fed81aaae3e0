/*
 * Declares an empty final class that has no fields, methods or behavior, and cannot be subclassed.
 */
package com.android.iman;

public final class Placeholder {

}
