/*
 * Holds a latitude and longitude as floats, with equals and hashCode kept in step so coordinates
 * can serve as map keys or be compared for change.
 */
package com.android.iman.api.model;

/**
 * A position; two coordinates are equal when both values are.
 */
public class Coordinates {
    private float latitude;
    private float longitude;

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Coordinates && ((Coordinates) o).latitude == latitude
                && ((Coordinates) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        // Equal values give equal bit patterns, so equal coordinates always hash alike; 31 mixes
        // latitude so that swapped values usually hash differently.
        return 31 * Float.floatToIntBits(latitude) + Float.floatToIntBits(longitude);
    }
}
