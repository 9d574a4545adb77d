package com.baidu.face;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the face-liveness SDK's screen (it drives the camera, a device): a plain screen that
 * says what it stands for.
 */
public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("活体检测 (stand-in)");
        setContentView(text);
    }
}
