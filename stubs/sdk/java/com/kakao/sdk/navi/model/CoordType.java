/*
 * Stand-in for the Kakao SDK's coordinate systems (not served by the registries this build
 * uses).
 */
package com.kakao.sdk.navi.model;

public enum CoordType {
    WGS84
}
