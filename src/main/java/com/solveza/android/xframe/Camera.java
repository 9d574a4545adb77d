/*
 * Builds a full-screen scan screen: a black layout holding the camera preview, a QrCodeView
 * overlay that darkens everything except a square window, and a tip line placed just below that
 * window. All views are created in the constructor, so the screen is ready as soon as it is
 * constructed.
 */
package com.solveza.android.xframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveza.android.xframe.camera.CameraPreview;

@SuppressLint("ViewConstructor")
public class Camera extends RelativeLayout {

	CameraPreview cameraPreview;

	public Camera(Context context, CameraPreview preview) {
		super(context);
		cameraPreview = preview;
		Qrcode();
	}

	protected void Qrcode() {
		final RelativeLayout qrcodeLayout = new RelativeLayout(getContext());
		qrcodeLayout.setBackgroundColor(XSystem.colorIntWithHexString("#000000"));
		qrcodeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(qrcodeLayout);
		// The preview is added only on API 21 and above; on older devices the screen shows only
		// the black background, overlay and tip.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cameraPreview.setLayoutParams(params);
			qrcodeLayout.addView(cameraPreview);
		}
		// The overlay is added after the preview, so it draws on top and the preview shows only
		// through its cleared square.
		QrCodeView qrCodeView = new QrCodeView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		qrCodeView.setLayoutParams(params);
		qrcodeLayout.addView(qrCodeView);
		TextView qrcode_tip_text_view = new TextView(getContext());
		qrcode_tip_text_view.setText("将二维码/条形码放入框内,即可自动扫描");
		qrcode_tip_text_view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		RelativeLayout.LayoutParams qrcode_tip_text_view_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		qrcode_tip_text_view_params.addRule(CENTER_HORIZONTAL);
		// This repeats QrCodeView's geometry from the window width: with windowWidth 1080,
		// rectWidth is 720 and the square spans 480 to 1200 from the top, so with windowScale 2
		// the tip sits at 1240. It lines up only when the overlay is as wide as the window.
		int rectWidth = (int)(XSystem.windowWidth / 1.5);
		qrcode_tip_text_view_params.topMargin = (int)((20*XSystem.windowScale + rectWidth) + (rectWidth / 1.5));
		qrcode_tip_text_view.setLayoutParams(qrcode_tip_text_view_params);
		qrcodeLayout.addView(qrcode_tip_text_view);
	}
}
