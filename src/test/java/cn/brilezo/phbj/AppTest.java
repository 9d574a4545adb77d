package cn.brilezo.phbj;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solveza.android.xframe.XSystem;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import backend.Backend;

/** The tests' base: the backend stand-in on the configured port, the started main screen, waiting for the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> mainScreen;
    protected MainActivity main;

    @Before
    public void startApp() throws Exception {
        Backend.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort());
        XSystem.data.clear();
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
    }

    private static HttpServer echo;

    /**
     * A local server for the client's own rules: /echo answers the request body as it came, /request answers
     * "METHOD cookie body" and sets a session cookie.
     */
    protected static synchronized String echoServer() throws IOException {
        if (echo == null) {
            echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            echo.createContext("/", exchange -> {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = exchange.getRequestBody().read()) != -1; ) {
                    body.write(b);
                }
                String reply = body.toString("UTF-8");
                if (exchange.getRequestURI().getPath().equals("/request")) {
                    reply = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Cookie") + " " + reply;
                    exchange.getResponseHeaders().add("Set-Cookie", "sid=s1");
                }
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            echo.start();
        }
        return "http://localhost:" + echo.getAddress().getPort();
    }

    /** Runs the main looper until the condition holds (the app's network and pay threads answer through it). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** The first view under root of that type that passes the test. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test((T) root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper a while, for what should not happen. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The showing dialog's "title: message"; its button is clicked. */
    protected static String dialogText() throws Exception {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return text;
    }
}
