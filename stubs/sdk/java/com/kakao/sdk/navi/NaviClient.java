/*
 * Stand-in for the Kakao Navi client of the Kakao SDK (not served by the registries this build
 * uses). It checks whether the Kakao Navi app is installed and builds a plain VIEW intent for
 * it that carries the destination's name and coordinates.
 */
package com.kakao.sdk.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.kakao.sdk.navi.model.Location;
import com.kakao.sdk.navi.model.NaviOption;

public class NaviClient {

    /** Package of the Kakao Navi app. */
    static final String NAVI_PACKAGE = "com.locnall.KimGiSa";

    private static NaviClient instance;

    public static synchronized NaviClient getInstance() {
        if (instance == null) {
            instance = new NaviClient();
        }
        return instance;
    }

    public boolean isKakaoNaviInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(NAVI_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Intent navigateIntent(Location destination, NaviOption option) {
        Uri uri = new Uri.Builder().scheme("kakaonavi").authority("navigate")
                .appendQueryParameter("name", destination.getName())
                .appendQueryParameter("x", destination.getX())
                .appendQueryParameter("y", destination.getY())
                .appendQueryParameter("coord_type", option.getCoordType().name().toLowerCase())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(NAVI_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
