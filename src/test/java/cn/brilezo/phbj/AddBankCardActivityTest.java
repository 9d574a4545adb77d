/*
 * Robolectric tests for the add-bank-card screen, opened through the bridge's scanBankCard as the
 * main page would open it. Each test feeds either a card.io photo or a typed number. It then runs
 * the main looper until the backend-filled lines appear: the bank and type, and the expiry and CVV
 * lines shown or hidden by alpha. Error dialogs are read the same way. Lines are found by their
 * title text.
 */
package cn.brilezo.phbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import com.solveza.android.xframe.UI;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

import backend.Backend;

public class AddBankCardActivityTest extends AppTest {

    private AddBankCardActivity screen;

    @Before
    public void openTheScreen() throws Exception {
        // The screen is built from the exact intent main started for a result. The wait makes sure
        // its start-up request has filled the reserved-phone line, so every test begins from
        // loaded data.
        MainActivityTest.bridge(main).scanBankCard();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Common.RESULT_ADD_CARD, opened.requestCode);
        screen = Robolectric.buildActivity(AddBankCardActivity.class, opened.intent).setup().get();
        waitUntil(() -> value("预留手机").equals("13800138000"));
    }

    private UI.Line line(String title) {
        // Walks the whole view tree for the first line with that title. When none matches, this
        // returns null and value() then throws.
        return find(screen.getWindow().getDecorView(), UI.Line.class, line -> line.getTitle().getText().toString().equals(title));
    }

    private String value(String title) {
        return line(title).getValue().getText().toString();
    }

    /** The camera icon, then card.io's answer with a captured photo that reads as cardNo (null: unread). */
    private void photograph(String cardNo) throws Exception {
        // The nav bar's third child is the camera icon.
        find(screen.getWindow().getDecorView(), UI.Nav.class, nav -> true).getChildAt(2).performClick();
        ShadowActivity.IntentForResult cardIo = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CardIOActivity.class.getName(), cardIo.intent.getComponent().getClassName());
        Bitmap photo = Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888);
        // The green channel carries cardNo's length, so photos for different numbers encode
        // differently; null gives 0.
        photo.eraseColor(Color.rgb(200, cardNo == null ? 0 : cardNo.length(), 30));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Intent result = new Intent().putExtra("io.card.payment.capturedCardImage", jpeg.toByteArray());
        if (cardNo != null) {
            // The backend is told which number this photo should read as, keyed by the same base64
            // the screen itself produces. A null cardNo registers nothing, so that photo stays
            // unread.
            Backend.registerCardPhoto("data:image/jpeg;base64," + screen.bitmapToBase64(CardIOActivity.getCapturedCardImage(result)), cardNo);
        }
        // Sent under RESULT_SCAN_SUPPRESSED, so the screen has to use the captured image rather
        // than a scanResult.
        shadowOf(screen).receiveResult(cardIo.intent, CardIOActivity.RESULT_SCAN_SUPPRESSED, result);
    }

    private void leaveNumber(String cardNo) {
        UI.Line number = line("卡号");
        number.getValue().setText(cardNo);
        // Gaining and then losing focus runs the number line's focus-loss handling, which looks
        // the number up.
        number.getValue().requestFocus();
        number.getValue().clearFocus();
    }

    @Test
    public void aCreditCardPhotoFillsTheLinesAndTheCardIsAdded() throws Exception {
        photograph("6225 8800 0000 0001");
        waitUntil(() -> value("银行").equals("招商银行 - 贷记卡"));
        // The spaces read from the photo are dropped from the number.
        assertEquals("6225880000000001", value("卡号"));
        // Alpha 1 means the expiry and CVV lines are shown for a credit card; alpha 0 hides them
        // for a debit card.
        assertEquals(1f, line("有效期(月年)").getAlpha(), 0f);
        assertEquals(1f, line("CVV码").getAlpha(), 0f);

        line("有效期(月年)").getValue().setText("1230");
        line("CVV码").getValue().setText("123");
        ((ViewGroup) line("卡号").getParent().getParent()).getChildAt(2).performClick();
        // The click just above is on the third child of the lines' container's parent, which
        // submits the card. The screen finishes with RESULT_OK once the card is added.
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void leavingTheNumberShowsItsBankAndType() throws Exception {
        photograph("6222 0200 0000 0001");
        waitUntil(() -> value("银行").equals("工商银行 - 借记卡"));
        // A debit card keeps the CVV line hidden.
        assertEquals(0f, line("CVV码").getAlpha(), 0f);

        leaveNumber("6259550000000002");
        waitUntil(() -> value("银行").equals("招商银行 - 贷记卡"));
        assertEquals(1f, line("有效期(月年)").getAlpha(), 0f);
        leaveNumber("6217000000000003");
        waitUntil(() -> value("银行").equals("建设银行 - 借记卡"));
        assertEquals(0f, line("有效期(月年)").getAlpha(), 0f);
        leaveNumber("1234");
        // A number the backend cannot match gives an error dialog, not a bank line.
        assertEquals("请求出错: 无法识别的卡号", dialogText());
    }

    @Test
    public void cardIoScansAndUnknownOrUnreadPhotos() throws Exception {
        line("卡号").getValue().setText("old");
        find(screen.getWindow().getDecorView(), UI.Nav.class, nav -> true).getChildAt(2).performClick();
        // Opening the camera clears the old number but keeps the reserved phone.
        assertEquals("", value("卡号"));
        assertEquals("13800138000", value("预留手机"));
        ShadowActivity.IntentForResult cardIo = shadowOf(screen).getNextStartedActivityForResult();
        // A real card.io scan result fills the number directly, with no photo lookup.
        shadowOf(screen).receiveResult(cardIo.intent, Activity.RESULT_OK, new Intent().putExtra("io.card.payment.scanResult", new CreditCard("6222020000000009", 1, 2030, "123", null, null)));
        assertEquals("6222020000000009", value("卡号"));

        photograph("9999 0000 0000 0000");
        // A photo read as an unknown number and a photo not read at all give different dialogs.
        assertEquals("卡号异常: 请重新识别或者手动输入", dialogText());
        photograph(null);
        assertEquals("银行卡识别错误: 请重新再试！或直接手动输入", dialogText());
    }
}
