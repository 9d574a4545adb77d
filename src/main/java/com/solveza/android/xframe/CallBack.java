/*
 * Groups the callback interfaces the framework hands to its asynchronous and UI helpers, each as a
 * nested interface that callers implement inline.
 */
package com.solveza.android.xframe;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * 回调
 */
public class CallBack {
	public interface DownLoad {
		void onLoading(long length, long max);
		void onComplete(File file);
		void onError(Exception e);
	}

	/**
	 * Neter calls onSuccess with the response body as a String, and onError with the thrown
	 * exception, or with null when the status was not 200 or the body could not be read.
	 */
	public interface Net {
		void onSuccess(Object data);
		void onError(Object data);
	}

	public interface Default {
		void run();
	}

	public interface DialogClick {
		void onOkBtnClick();
		void onCancelBtnClick();
	}

	public interface KeyBoard {
		void onGetResult(String input);
	}

	public interface XActivity {
		void OnCreate(XWebActivity cls);
		Boolean OnStart(WebView view, String url);
		void OnStarted(WebView view, String url);
		void OnFinished(WebView view, String url);
		void onBack(WebView view, String url);
	}
	
	public interface NetImage {
		void onSuccess(Bitmap bitmap);
		void onError(String data);
	}

	public interface Result {
		void onSuccess(Object data);
	}

	public interface Permission {
		void onPass();
		void onApply();
	}
}
