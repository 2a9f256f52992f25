/*
 * Receives WeChat SDK results: onCreate and onNewIntent pass the incoming intent to the SDK, which
 * calls back onReq or onResp on this activity. A successful auth response starts a chain of calls
 * on NortalioHttpApi, in which each call starts only from the success callback of the one before
 * it. The chain exchanges the code for a token, fetches the user's info, then logs in or binds
 * depending on the response state, saves that info, opens MainActivity and finishes. Any failure
 * along the way shows its message in a toast and leaves this activity open. Cancel, denial and
 * unsupported results close the activity, and other errors only show a toast.
 */
package com.nortalio.lawboardandroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.nortalio.lawboardandroid.MainActivity;
import com.nortalio.lawboardandroid.utils.NortalioHttpApi;
import com.nortalio.lawboardandroid.utils.listeners.NortalioApiCallback;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
	private Button gotoBtn, regBtn, launchBtn,checkBtn, scanBtn;
    private NortalioHttpApi boahApi;
    /**
     * Filled with the fetched user info before the login or bind call, so the infoSet call nested
     * inside that call's callback can send it.
     */
    private JSONObject userData;
    private static final int TIMELINE_SUPPORTED_VERSION = Build.TIMELINE_SUPPORTED_SDK_INT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		try{
			// Exceptions thrown while the SDK handles the launching intent are printed and then
			// ignored, so the activity stays open.
			api.handleIntent(getIntent(), this);
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes getIntent return the newest one, and the SDK then dispatches
		// this intent to onReq or onResp again.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	// 微信发送请求到第三方应用时，会回调到该方法
	public void onReq(BaseReq req) {
		// No request type is handled, so requests sent from WeChat are ignored.
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法

	public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // ERR_OK is treated as a login result, so the cast requires resp to be a
                // SendAuth.Resp; state picks the branch below.
                String code = ((SendAuth.Resp) resp).code;
                String state = ((SendAuth.Resp) resp).state;
                Toast.makeText(this,"登录成功",Toast.LENGTH_SHORT).show();
                boahApi = NortalioHttpApi.getInstance(this);
                // The token response is not used here; the next call takes no arguments.
                boahApi.wechatGetAccessToken(code, new NortalioApiCallback.SuccessListener() {
                    @Override
                    public void onSuccess(Object data) {
                        boahApi.wechatLoginByRequestForUserInfo(new NortalioApiCallback.SuccessListener<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                userData = data;
                                // If state matches neither case, nothing further happens after the
                                // user info is fetched, and the activity stays open.
                                switch (state){
                                    case "cn.helloboard.android.session":
                                        // Login path: after the login succeeds, the user info is
                                        // saved, a confirmation toast appears, MainActivity opens,
                                        // and this activity finishes.
                                        boahApi.userLogin("wechat","","", new NortalioApiCallback.SuccessListener() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                boahApi.infoSet(userData, new NortalioApiCallback.SuccessListener() {
                                                    @Override
                                                    public void onSuccess(Object data) {
                                                        Toast.makeText(WXEntryActivity.this, "保存成功",Toast.LENGTH_SHORT).show();
                                                        Intent intent = new Intent(WXEntryActivity.this,MainActivity.class);
                                                        startActivity(intent);
                                                        WXEntryActivity.this.finish();

                                                    }
                                                }, new NortalioApiCallback.FailListener() {
                                                    @Override
                                                    public void onFail(String errorMsg) {
                                                        Toast.makeText(WXEntryActivity.this, errorMsg,Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }, new NortalioApiCallback.FailListener() {
                                            @Override
                                            public void onFail(String errorMsg) {
                                                Toast.makeText(WXEntryActivity.this,errorMsg,Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        break;
                                    case "cn.helloboard.android.bind":
                                        // Bind path: the same as the login path except that it
                                        // calls userBind and shows no confirmation toast before
                                        // opening MainActivity.
                                        boahApi.userBind("wechat","","", new NortalioApiCallback.SuccessListener() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                boahApi.infoSet(userData, new NortalioApiCallback.SuccessListener() {
                                                    @Override
                                                    public void onSuccess(Object data) {
                                                        Intent intent = new Intent(WXEntryActivity.this,MainActivity.class);
                                                        startActivity(intent);
                                                        WXEntryActivity.this.finish();

                                                    }
                                                }, new NortalioApiCallback.FailListener() {
                                                    @Override
                                                    public void onFail(String errorMsg) {
                                                        Toast.makeText(WXEntryActivity.this, errorMsg,Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }, new NortalioApiCallback.FailListener() {
                                            @Override
                                            public void onFail(String errorMsg) {
                                                Toast.makeText(WXEntryActivity.this, errorMsg,Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        break;
                                }
                            }
                        }, new NortalioApiCallback.FailListener() {
                            @Override
                            public void onFail(String errorMsg) {
                                Toast.makeText(WXEntryActivity.this, errorMsg,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, new NortalioApiCallback.FailListener() {
                    @Override
                    public void onFail(String errorMsg) {
                        Toast.makeText(WXEntryActivity.this, errorMsg,Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // Cancel, denial and unsupported results all close the activity without a message.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                finish();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                // Here and in the branches below, the error text is shown but the activity is not
                // finished.
                Toast.makeText(this,"一般错误："+ resp.errStr,Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Toast.makeText(this,"发送失败："+ resp.errStr,Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_BAN:
                Toast.makeText(this,"被屏蔽所有操作，可能由于签名不正确或无权限："+ resp.errStr,Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this,"异常"+ resp.errStr,Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
