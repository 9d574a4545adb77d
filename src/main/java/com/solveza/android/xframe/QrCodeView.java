/*
 * Draws the scan overlay: a dark layer over the whole view with a transparent square cut out, so
 * the camera preview beneath shows only through that square. The square's size and position come
 * from the view's own width, so Camera's tip placement matches only when this view is as wide as
 * the window.
 */
package com.solveza.android.xframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

class QrCodeView extends View {

	/**
	 * Recomputed on every draw as width / 1.5.
	 */
	public int rectWidth;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint mPaint = new Paint();
		mPaint.setColor(XSystem.colorIntWithHexString("#000000", 0.75));
		
		int width = getWidth();
		int height = getHeight();
		// The dark layer is drawn into its own bitmap so the CLEAR mode below erases pixels only
		// in that bitmap, not in whatever the view's canvas already holds.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas _canvas = new Canvas(bitmap);
		_canvas.drawRect(0, 0, width, height, mPaint);
		rectWidth = (int)(width/1.5);
		Paint mTransparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTransparentPaint.setColor(Color.TRANSPARENT);
		PorterDuffXfermode mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		mTransparentPaint.setXfermode(mPorterDuffXfermode);
		// With width 1080, rectWidth is 720 and the cleared square runs from x 180 to 900 and from
		// y 480 to 1200; the top offset is rectWidth / 1.5.
		_canvas.drawRect((width - rectWidth) / 2, (float) (rectWidth/1.5), (width - rectWidth) / 2 + rectWidth, rectWidth + (float) (rectWidth/1.5), mTransparentPaint);
		canvas.drawBitmap(bitmap, 0, 0, new Paint());
	}

	/**
	 * 标准的construct
	 * 
	 * @param context
	 */
	public QrCodeView(Context context) {
		super(context);
	}
}
