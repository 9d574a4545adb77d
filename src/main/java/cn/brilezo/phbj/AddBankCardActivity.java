/*
 * Builds a screen for adding a bank card: a navigation bar, a card photo, five labelled rows (card
 * number, bank, reserved phone, expiry, CVV) and a confirm button. Opening the screen loads the
 * user's phone number. Leaving the card-number row asks the server for the bank and card type. The
 * camera icon launches card.io so that it returns only a photo; onActivityResult encodes that
 * photo into cardImageBase64 and sends it to be recognised. Confirm posts the rows, the stored
 * photo and, for credit cards, expiry and CVV, then finishes with RESULT_OK. Every callback
 * reaches a row by its index in Lines.
 */
package cn.brilezo.phbj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solveza.android.xframe.CallBack;
import com.solveza.android.xframe.Init;
import com.solveza.android.xframe.UI;
import com.solveza.android.xframe.XSystem;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//添加银行卡
public class AddBankCardActivity extends Init {
    /**
     * Rows in the order of titles: 0 card number, 1 bank, 2 phone, 3 expiry, 4 CVV. Callbacks and
     * the submit handler read them by position, so reordering titles changes which field each
     * index means.
     */
    private ArrayList<UI.Line> Lines = new ArrayList<>();
    /**
     * Base spacing unit scaled to the screen, reused for body padding, icon offsets, button
     * margins and the gap below the card photo.
     */
    private int marginHeight;
    private Activity activity = AddBankCardActivity.this;

    private ImageView cardImage;
    /**
     * Data-URL JPEG of the last captured card photo. It is set only in the suppressed-scan result
     * branch and stays null until then; the submit handler sends it as card_pic.
     */
    private String cardImageBase64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout main = new RelativeLayout(this);
        main.setBackgroundColor(XSystem.colorIntWithHexString("#F1F1F1"));
        this.setContentView(main);

        float rate = XSystem.windowScale;
        // For example, a windowScale of 1.5 gives 26 × 1.5 = 39 pixels.
        marginHeight = (int) (26 * rate);

        //导航
        UI.Nav nav = new UI.Nav(this, "添加银行卡", (int) (120 * rate));
        nav.setId(View.generateViewId());
        main.addView(nav);
        nav.leftIcon("icon-arrow-left", (int) (48 * rate), (int) (48 * rate), (int) (marginHeight / 1.2), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        }, null);

        // Before each capture, resets every row except the reserved phone and hides expiry and CVV
        // again, so values from an earlier card don't carry over to the new photo.
        nav.rightIcon("icon-camera", (int) (48 * rate), (int) (48 * rate), marginHeight, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空
                for(UI.Line line :Lines){
                    if (line.getTitle().getText() != "预留手机"){
                        line.resetValue();
                    }

                    if(line.getTitle().getText() == "有效期(月年)" || line.getTitle().getText() == "CVV码"){
                        line.setAlpha(0);
                    }
                }

                Intent scanIntent = new Intent(activity, CardIOActivity.class);

                //是否隐藏商标，true不显示
                scanIntent.putExtra("io.card.payment.hideLogo", true);
                //true 不执行扫描
                scanIntent.putExtra("io.card.payment.suppressScan", true);
                //true 禁止用户手动录入信用卡信息界面
                scanIntent.putExtra("io.card.payment.suppressManual", true);
                //禁止显示确认页面
                scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
                //是否抓取照片
                scanIntent.putExtra("io.card.payment.capturedCardImage", true);
                //是否返回图片
                scanIntent.putExtra("io.card.payment.returnCardImage", true);
                // Request code 1 is the only one onActivityResult handles; with scanning
                // suppressed, the result normally comes back as RESULT_SCAN_SUPPRESSED carrying
                // just the captured image.
                startActivityForResult(scanIntent, 1);

            }
        }, null);

        //内容
        ScrollView scroll = new ScrollView(this);
        scroll.setVerticalScrollBarEnabled(false);
        RelativeLayout.LayoutParams scrollConstraint = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchors the scroll area below the nav bar so content starts under it rather than behind
        // it.
        scrollConstraint.addRule(RelativeLayout.BELOW, nav.getId());
        scroll.setLayoutParams(scrollConstraint);
        main.addView(scroll);

        RelativeLayout body = new RelativeLayout(this);
        body.setId(RelativeLayout.generateViewId());
        body.setPadding(0, marginHeight, 0, 0);
        body.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        scroll.addView(body);

        cardImage = new ImageView(this);
        cardImage.setId(View.generateViewId());
        RelativeLayout.LayoutParams cardImageConstraint = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardImage.setLayoutParams(cardImageConstraint);
        body.addView(cardImage);

        LinearLayout layout = new LinearLayout(this);
        layout.setId(LinearLayout.generateViewId());
        layout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutConstraint = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutConstraint);
        // The row list sits below the card image, so a photo set later pushes the rows down.
        layoutConstraint.addRule(RelativeLayout.BELOW, cardImage.getId());
        body.addView(layout);
        // This order fixes the indexes used through Lines everywhere else.
        String[] titles = {"卡号", "银行", "预留手机", "有效期(月年)", "CVV码",};

        // Fetches the user profile; its callback writes the phone number into row 2, which the
        // loop below creates.
        Common.api(this, "/app/user/userMessage", null, new CallBack.Net() {
            @Override
            public void onSuccess(Object body) {
                try {
                    JSONObject data =((JSONObject)body).getJSONObject("data");
                    XSystem.print(data);
                    Lines.get(2).setValue(data.getString("phone"),16,XSystem.colorIntWithHexString("#0095F9"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Object body) {
                XSystem.print(body);
            }
        });

        for (int i = 0; i < titles.length; i++) {
            UI.Line line = new UI.Line(this, (int) (120 * rate), XSystem.colorIntWithHexString("#ffffff"));
            layout.addView(line);
            line.setText(titles[i], 16, XSystem.colorIntWithHexString("#4e4e4e"));
            // Only rows 0, 3 and 4 get the right icon and a single-line value; bank and phone are
            // filled from server responses.
            if (i != 1 && i != 2) {
                line.setRightEnableIcon(true);
                line.getValue().setSingleLine();
            }
            Lines.add(line);

            //隐藏有效期CVV
            if (i > 2) {
                line.setAlpha(0);
            }

            // Separator after each row: a gap of marginHeight after the bank row, a 1-pixel line
            // after the others.
            UI.Line block;
            if (i == 1) {
                block = new UI.Line(this, marginHeight, XSystem.colorIntWithHexString("#f1f1f1"));
            } else {
                block = new UI.Line(this, 1, XSystem.colorIntWithHexString("#f1f1f1"));
            }
            layout.addView(block);

            //卡号事件
            if (titles[i] == "卡号") {
                // Callback registered through setValueBlur on the card-number row. It sends the
                // typed number to queryCardInfoByCardNo and shows "name - type" in row 1. A type
                // of 贷记卡 reveals and clears expiry and CVV; any other type hides them.
                line.setValueBlur(new CallBack.Default() {
                    @Override
                    public void run() {
                        String cardNo = line.getValue().getText().toString();
                        HashMap<String, Object> paramMap = new HashMap<>();
                        paramMap.put("cardNo", cardNo);
                        Common.api(AddBankCardActivity.this, "/app/user/queryCardInfoByCardNo", paramMap, new CallBack.Net() {
                            @Override
                            public void onSuccess(Object body) {
                                try {
                                    JSONObject data = ((JSONObject) body).getJSONObject("data");
                                    Lines.get(1).setValue(data.getString("name") + " - " + data.getString("type"), 16, XSystem.colorIntWithHexString("#0095F9"));
                                    if (data.getString("type").equals("贷记卡")) {
                                        Lines.get(3).setAlpha(1);
                                        Lines.get(4).setAlpha(1);

                                        Lines.get(3).setValue("", 16, XSystem.colorIntWithHexString("#0095F9"));
                                        Lines.get(4).setValue("", 16, XSystem.colorIntWithHexString("#0095F9"));
                                    } else {
                                        Lines.get(3).setAlpha(0);
                                        Lines.get(4).setAlpha(0);
                                    }
                                    XSystem.print(data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Object body) {
                                XSystem.print(body);
                            }
                        });
                    }
                });
            }
        }

        //确定添加按钮
        TextView button = new TextView(this);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is raw pixels: 40 × windowScale.
        button.setTextSize(0, 40 * rate);
        button.setText("确认添加");
        button.setTextColor(XSystem.colorIntWithHexString("#FFFFFF"));
        button.setBackgroundResource(R.drawable.button0095f9);

        button.setPadding(marginHeight, 0, marginHeight, 0);
        button.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams buttonConstraint = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (120 * rate));
        buttonConstraint.addRule(RelativeLayout.BELOW, layout.getId());

        // The button takes three spacing units above and below it and one on each side.
        buttonConstraint.topMargin = marginHeight * 3;
        buttonConstraint.bottomMargin = marginHeight * 3;
        buttonConstraint.leftMargin = marginHeight;
        buttonConstraint.rightMargin = marginHeight;

        button.setLayoutParams(buttonConstraint);
        //添加按钮效果
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Press feedback: grey for 100 ms, then back to blue. This runs regardless of how
                // the request turns out.
                v.setBackgroundResource(R.drawable.buttoncccccc);
                XSystem.delay(100, new CallBack.Default() {
                    @Override
                    public void run() {
                        v.setBackgroundResource(R.drawable.button0095f9);
                    }
                });
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("card_no", Lines.get(0).getValue().getText().toString());
                paramMap.put("mobile", Lines.get(2).getValue().getText().toString());
                // Stays null unless a photo came back through the suppressed-scan path.
                paramMap.put("card_pic", cardImageBase64);

                // Visibility decides inclusion: a card not shown as 贷记卡 sends no valid_date or
                // cvv2.
                if(Lines.get(3).getAlpha()==1){
                    paramMap.put("valid_date", Lines.get(3).getValue().getText().toString());
                }

                if(Lines.get(4).getAlpha()==1){
                    paramMap.put("cvv2", Lines.get(4).getValue().getText().toString());
                }

                Common.api(AddBankCardActivity.this, "/app/user/addCard", paramMap, new CallBack.Net() {
                    @Override
                    public void onSuccess(Object body) {
                        try {
                            JSONObject data =((JSONObject)body).getJSONObject("data");
                            XSystem.print(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // setResult and finish come after the try/catch, so a successful request
                        // closes the screen even if "data" can't be parsed. onError only prints
                        // and leaves the screen open.
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    }


                    @Override
                    public void onError(Object body) {
                        XSystem.print(body);
                    }
                });
            }
        });
        body.addView(button);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request 1 with non-null data. A scanResult extra means card.io read the
        // number itself, so row 0 is filled and the photo is shown. Otherwise, a
        // RESULT_SCAN_SUPPRESSED result uploads the photo for server-side recognition.
        super.onActivityResult(requestCode, resultCode, data);
        // 识别信用卡
        if (requestCode == 1 && data != null) {
            if (data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
                Lines.get(0).setValue(scanResult.cardNumber, 16, XSystem.colorIntWithHexString("#0095F9"));
                Bitmap returnBitmap = CardIOActivity.getCapturedCardImage(data);
                cardImage.setImageBitmap(returnBitmap);
                RelativeLayout.LayoutParams cardConstraint = (RelativeLayout.LayoutParams) cardImage.getLayoutParams();
                // Adds spacing under the image once it has content; the params object is changed
                // in place.
                cardConstraint.bottomMargin = marginHeight;
            } else if (resultCode == CardIOActivity.RESULT_SCAN_SUPPRESSED) {
                //抓取识别的照片
                Bitmap returnBitmap = CardIOActivity.getCapturedCardImage(data);
                //上传照片
                HashMap<String, Object> param = new HashMap<>();

                // JPEG data-URL prefix plus the encoded bytes. This same string is later sent on
                // submit.
                this.cardImageBase64 = "data:image/jpeg;base64," + bitmapToBase64(returnBitmap);
                XSystem.print(cardImageBase64);
                param.put("bank_pic", cardImageBase64);


                Common.api(AddBankCardActivity.this, "/app/user/bankCardPic", param, new CallBack.Net() {
                    @Override
                    public void onSuccess(Object body) {
                        try {
                            JSONObject data = ((JSONObject) body).getJSONObject("data");
                            XSystem.print(data);
                            // Both the number and the bank name must be present; if either is
                            // null, only an error dialog appears and the rows stay as they are.
                            if (!data.isNull("bank_card_number") && !data.isNull("bank_name")) {
                                // Spaces are stripped, e.g. "6222 0000 1111" becomes
                                // "622200001111".
                                Lines.get(0).setValue(data.getString("bank_card_number").replace(" ", ""), 16, XSystem.colorIntWithHexString("#0095F9"));
                                String bankName = "";
                                // "0" marks a recognition error and also shows a dialog, "1" means
                                // debit, "2" means credit. Any other value leaves bankName empty,
                                // so row 1 reads "name - ".
                                switch (data.getString("bank_card_type")) {
                                    case "0":
                                        bankName = "识别异常";
                                        Common.dialog(AddBankCardActivity.this, "卡号异常", "请重新识别或者手动输入", null);
                                        break;
                                    case "1":
                                        bankName = "借记卡";
                                        break;
                                    case "2":
                                        bankName = "贷记卡";
                                        break;
                                    default:
                                        break;
                                }
                                Lines.get(1).setValue(data.getString("bank_name") + " - " + bankName, 16, XSystem.colorIntWithHexString("#0095F9"));
                                // Same reveal/clear or hide rule as the card-number handler, keyed
                                // on the mapped label.
                                if (bankName.equals("贷记卡")) {
                                    Lines.get(3).setAlpha(1);
                                    Lines.get(4).setAlpha(1);

                                    Lines.get(3).setValue("", 16, XSystem.colorIntWithHexString("#0095F9"));
                                    Lines.get(4).setValue("", 16, XSystem.colorIntWithHexString("#0095F9"));
                                } else {
                                    Lines.get(3).setAlpha(0);
                                    Lines.get(4).setAlpha(0);
                                }

                                // After recognition, the card number and rows 3 onward become
                                // editable so the user can correct them; rows 1 and 2 are left as
                                // they are.
                                Lines.get(0).setValueEditEnable(true);
                                for(int i = 3;i < Lines.size();i++) {
                                    Lines.get(i).setValueEditEnable(true);
                                }
                            } else {
                                Common.dialog(AddBankCardActivity.this, "银行卡识别错误", "请重新再试！或直接手动输入", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                    @Override
                    public void onError(Object body) {
                        XSystem.print(body);
                    }
                });
                // The photo is shown at once, before the upload response arrives.
                cardImage.setImageBitmap(returnBitmap);
                RelativeLayout.LayoutParams cardConstraint = (RelativeLayout.LayoutParams) cardImage.getLayoutParams();
                cardConstraint.bottomMargin = marginHeight;
            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and Base64-encodes it without line breaks.
     * Every "+" is then replaced by the text "%2B", e.g. "ab+c" becomes "ab%2Bc".
     */
    public String bitmapToBase64(Bitmap bitmap){
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP).replaceAll("\\+", "%2B");
    }
}
