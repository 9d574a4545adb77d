/*
 * Replays a WeChat login reply through the SDK's MMessageActV2.send and starts WXEntryActivity
 * from the intent it records. It checks the logged token address and whether the screen finishes.
 * A successful reply keeps the screen open and logs the access-token address with the secret shown
 * as ***. A cancelled reply is expected to finish the screen.
 */
package com.solveza.android.xframe.tencent.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import cn.brilezo.phbj.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class WXEntryActivityTest extends AppTest {

    /** WeChat's reply as it sends it, to the name WeChat calls. */
    private WXEntryActivity reply(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = main.getPackageName();
        args.targetClassName = main.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = new Bundle();
        // The reply travels as a Bundle, the form the SDK passes between apps.
        resp.toBundle(args.bundle);
        MMessageActV2.send(main, args);
        // The started intent is read from the application's shadow, and the wx_token_key extra is
        // added to it before the activity is built.
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void aLoginReplyBuildsTheTokenAddressAndACancelCloses() {
        assertFalse(reply(BaseResp.ErrCode.ERR_OK, "abc").isFinishing());
        String secret = main.getString(cn.brilezo.phbj.R.string.wx_app_secret);
        // The logged address must hold the app id, the code and the grant type, with *** where the
        // secret goes.
        assertTrue(ShadowLog.getLogsForTag("XFRAME====>").stream().anyMatch(log -> log.msg.equals(
                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + main.getString(cn.brilezo.phbj.R.string.wx_app_id)
                        + "&secret=***&code=abc&grant_type=authorization_code")));
        assertFalse(ShadowLog.getLogsForTag("XFRAME====>").stream().anyMatch(log -> log.msg.contains(secret)));

        assertTrue(reply(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
    }
}
