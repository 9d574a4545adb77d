/*
 * Receives a WeChat login result: onCreate hands the launching intent to the SDK with this
 * activity as its handler, and onResp turns a successful authorization code into an access-token
 * request URL built with credentials from XSystem.data; any other result closes the activity.
 */
package com.solveza.android.xframe.tencent.wxapi;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solveza.android.xframe.Init;
import com.solveza.android.xframe.XSystem;

public class WXEntryActivity extends Init implements IWXAPIEventHandler {

	private IWXAPI iwxapi;
	
	private String openid;
	private String unionid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//微信Api
		iwxapi = WXAPIFactory.createWXAPI(this, (String) XSystem.data.get("WX_APP_ID"), false);
		iwxapi.handleIntent(getIntent(), this); 
		XSystem.print(1111);
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		XSystem.print(1111);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The cast assumes a successful response came from a SendAuth request; any other
			// response type would throw ClassCastException here.
			String code = ((SendAuth.Resp) resp).code;
			getAccessToken(code);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED://权限错误
			finish();
			break;
		default:
			finish();
			break;
		}
	}
	
	/**
	 * 拼接获取AccessToken的请求地址
	 */
	private void getAccessToken(String code){
		
		StringBuffer loginUrl = new StringBuffer();
		// The query string uses WeChat's authorization_code grant, so the one-time code from
		// onResp is exchanged together with the app id and secret.
		loginUrl.append("https://api.weixin.qq.com/sns/oauth2/access_token");
		loginUrl.append("?appid=");
		loginUrl.append(XSystem.data.get("WX_APP_ID"));
		loginUrl.append("&secret=");
		loginUrl.append(XSystem.data.get("WX_APP_SECRET"));
		loginUrl.append("&code=");
		loginUrl.append(code);
		loginUrl.append("&grant_type=authorization_code");
		
		// 日志中隐藏密钥
		XSystem.print(loginUrl.toString().replace("&secret=" + XSystem.data.get("WX_APP_SECRET"), "&secret=***"));
		
	}
	
}
