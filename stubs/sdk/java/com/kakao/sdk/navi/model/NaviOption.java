/*
 * Stand-in for the Kakao SDK's navigation options (not served by the registries this build
 * uses): only the coordinate system.
 */
package com.kakao.sdk.navi.model;

public class NaviOption {

    private final CoordType coordType;

    public NaviOption(CoordType coordType) {
        this.coordType = coordType;
    }

    public CoordType getCoordType() {
        return coordType;
    }
}
