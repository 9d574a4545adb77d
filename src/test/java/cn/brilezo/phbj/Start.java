package cn.brilezo.phbj;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

/** The README's start command: the backend stand-in, MainActivity under Robolectric, and what the main screen holds. */
public class Start extends AppTest {

    @Test
    public void mainScreen() {
        WebView page = (WebView) main.webView.getView();
        System.out.println("started: " + main.getClass().getName());
        System.out.println("address loaded: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("bridge attached: AndroidJs = " + shadowOf(page).getJavascriptInterface("AndroidJs"));
    }
}
