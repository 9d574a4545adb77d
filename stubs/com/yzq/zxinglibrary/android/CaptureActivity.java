package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the zxing library's QR scanner screen (not served; it drives the camera, a device):
 * a plain screen that says what it stands for.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("扫码 (stand-in)");
        setContentView(text);
    }
}
