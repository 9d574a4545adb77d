/*
 * Serves as the base launch activity that fills the shared XSystem state: screen size, current
 * activity, a single XWebView, and whether the app was opened from a notice.
 */
package com.solveza.android.xframe;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

@SuppressLint("Registered")
public class Init extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		XSystem.windowWidth = dm.widthPixels;
		XSystem.windowHeight = dm.heightPixels;
		XSystem.currentActivity = this;
		// The XWebView is created only once and kept in XSystem.data, so activities created later
		// reuse the first one.
		if (XSystem.data.get("XWebView") == null) {
			XSystem.data.put("XWebView",new XWebView(this));
		}
		Bundle bun = this.getIntent().getExtras();
		if(bun!=null){
			int isNoticeOpen = 0;
			// A missing or non-numeric NOTICE extra throws NumberFormatException, so 0 is stored;
			// nothing is stored at all when the intent has no extras.
			try {
				isNoticeOpen = Integer.valueOf(bun.getString("NOTICE"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			XSystem.data.put("FROM_NOTICE",isNoticeOpen);
		}
		XSystem.print("-=-=-=-=-=-=-=-=-=-" + this.getClass().toString() + "程序启动分割线-=-=-=-=-=-=-=-=-=-");
	}
}
