/*
 * A SurfaceView whose camera follows the surface's lifetime. surfaceCreated opens the default
 * camera and starts its preview on the holder, and surfaceDestroyed stops and releases it. The
 * callback is registered in the constructor, so this happens without the caller doing anything.
 */
package com.solveza.android.xframe.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solveza.android.xframe.XSystem;

/**
 * 相机预览: surface 创建时打开相机, 销毁时释放
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // Failures are only logged. If open succeeded before a later step failed, camera stays
            // set and is still released in surfaceDestroyed.
            XSystem.print(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Nulled so that a second destroy does not release the camera again.
            camera = null;
        }
    }
}
