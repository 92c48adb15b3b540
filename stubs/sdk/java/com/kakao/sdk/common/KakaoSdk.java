/*
 * Stand-in for the Kakao SDK (not served by the registries this build uses). The app calls init
 * only, and needs nothing from it afterwards: Kakao Navi is checked and started by NaviClient.
 */
package com.kakao.sdk.common;

import android.content.Context;

public class KakaoSdk {

    public static void init(Context context, String key) {
    }
}
