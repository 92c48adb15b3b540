/*
 * Stand-in for the TMap SDK's map point (the SDK is not served by the registries this build
 * uses): a latitude and a longitude.
 */
package com.skt.Tmap;

public class TMapPoint {

    private final double latitude;
    private final double longitude;

    public TMapPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
