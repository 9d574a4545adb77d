package cn.brilezo.phbj;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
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

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

    private static ServerSocket echo;
    /** What the local server answers at /image. */
    protected static byte[] served = new byte[0];
    /** The Cookie header of the local server's last request. */
    protected static volatile String cookieSeen;

    /**
     * A local server for the client's own rules: /echo answers the request body as it came, /request answers
     * "METHOD cookie body", /image answers {@link #served}, both setting a session cookie, /missing answers 404.
     */
    protected static synchronized String echoServer() throws IOException {
        if (echo == null) {
            echo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread server = new Thread(() -> {
                while (true) {
                    try (Socket socket = echo.accept()) {
                        answer(socket);
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            server.setDaemon(true);
            server.start();
        }
        return "http://localhost:" + echo.getLocalPort();
    }

    /** Serves a size×size PNG of that colour at /image; its address is new each time, so no cache answers it. */
    protected static String serveImage(int size, int color) throws IOException {
        Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        served = png.toByteArray();
        return echoServer() + "/image?" + System.nanoTime();
    }

    @SuppressWarnings("deprecation")
    private static void answer(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String[] request = in.readLine().split(" ");
        String cookie = null;
        int length = 0;
        for (String header; !(header = in.readLine()).isEmpty(); ) {
            String name = header.substring(0, header.indexOf(':')).toLowerCase();
            String value = header.substring(header.indexOf(':') + 1).trim();
            cookie = name.equals("cookie") ? value : cookie;
            length = name.equals("content-length") ? Integer.parseInt(value) : length;
        }
        byte[] body = new byte[length];
        in.readFully(body);
        String path = request[1].split("\\?")[0];
        cookieSeen = cookie;
        String text = (path.equals("/request") ? request[0] + " " + cookie + " " : "") + new String(body, StandardCharsets.UTF_8);
        byte[] reply = path.equals("/image") ? served : text.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + (path.equals("/missing") ? "404 Not Found" : "200 OK") + "\r\nContent-Length: " + reply.length
                + "\r\nConnection: close\r\n" + (path.matches("/request|/image") ? "Set-Cookie: sid=s1\r\n" : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(reply);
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
