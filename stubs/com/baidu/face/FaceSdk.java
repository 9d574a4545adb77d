package com.baidu.face;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the face-liveness SDK (camera and recognition service), which isn't served: init
 * readies it, startLiveness then opens its plain liveness screen.
 */
public class FaceSdk {

    private static boolean ready;

    public static void init(Activity activity) {
        ready = true;
    }

    public static void startLiveness(Activity activity, int requestCode) {
        if (ready) {
            activity.startActivityForResult(new Intent(activity, LivenessActivity.class), requestCode);
        }
    }
}
