/*
 * Handles phone verification in two modes chosen by the isBind extra: binding a phone to the
 * current account, or logging in by phone. The user first requests an SMS code, which starts a
 * 60-second countdown that blocks repeat requests, and then submits phone and code. Bind mode then
 * goes to the prize records and login mode to the main screen. The timer is created once in
 * onCreate and cancelled in onDestroy.
 */
package com.nortalio.lawboardandroid;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortalio.lawboardandroid.utils.LUtils;
import com.nortalio.lawboardandroid.utils.NortalioHttpApi;
import com.nortalio.lawboardandroid.utils.listeners.NortalioApiCallback;

public class RegisterActivity extends AppCompatActivity {

    EditText et_phone;
    EditText et_code;

    NortalioHttpApi api;

    /**
     * Defaults to bind mode when the caller passes no isBind extra. The field chooses the submit
     * label, the SMS purpose and which API bindPhone calls.
     */
    public boolean isBind = true;
    public String pageTitle = "手机绑定";

    Button sendSmsCodeBtn;
    CountDownTimer timer;

    /**
     * True while the countdown runs; sendSmsCode returns early as long as it is set.
     */
    boolean smsCodeTiming = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        isBind = getIntent().getBooleanExtra("isBind", true);
        // The pageTitle extra must be present, since toString is called on it.
        pageTitle = getIntent().getStringExtra("pageTitle").toString();
        setTitle(pageTitle);

        Button btnSubmit = findViewById(R.id.btn_submit);
        sendSmsCodeBtn = findViewById(R.id.btn_send_smscode);

        if(isBind) {
            btnSubmit.setText("绑定手机号");
        } else {
            btnSubmit.setText("登录");
        }


        et_phone = findViewById(R.id.et_user_phone);
        et_code = findViewById(R.id.et_user_code);
        api = NortalioHttpApi.getInstance(this);

        // Counts down 60 s in 1 s steps; for example, with 45000 ms left the button reads 45s. The
        // flag is set on each tick rather than at start, so it becomes true with the first tick.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 正在倒数计时
                smsCodeTiming = true;
                sendSmsCodeBtn.setText((millisUntilFinished/1000) + "s");
            }

            @Override
            public void onFinish() {
                // 计时结束
                smsCodeTiming = false;
                sendSmsCodeBtn.setText("发送验证码");
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面关闭时停止倒数计时
        timer.cancel();
    }


    public void sendSmsCode(View view) {
        if(smsCodeTiming) {
            return;
        }
        String phone = et_phone.getText().toString();
        // The phone must be non-empty and pass LUtils.checkPhoneNumber before any request is sent.
        if(phone.isEmpty() || !LUtils.checkPhoneNumber(phone)) {
            Toast.makeText(this, "请填写正确的手机号!", Toast.LENGTH_SHORT).show();

        } else {
            // The SMS purpose is register in bind mode and login otherwise. The countdown starts
            // only after the server accepts, so a failed send can be retried at once.
            NortalioHttpApi.getInstance(this).sendCodeSms(isBind ? "register" : "login" , phone, new NortalioApiCallback.SuccessListener<String>() {
                @Override
                public void onSuccess(String data) {

                    Toast.makeText(RegisterActivity.this, data, Toast.LENGTH_SHORT).show();
                    timer.start();
                }

            },new NortalioApiCallback.FailListener(){
                @Override
                public void onFail(String errorMsg) {
                    Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void bindPhone(View view) {
        String phone = et_phone.getText().toString();
        if(phone.isEmpty() || !LUtils.checkPhoneNumber(phone)) {
            Toast.makeText(this, "请填写正确的手机号!", Toast.LENGTH_SHORT).show();
        } else {
            String code = et_code.getText().toString();
            // Only emptiness is checked here; the server decides whether the code is right.
            if(code.isEmpty()) {
                Toast.makeText(this, "请填写验证码!", Toast.LENGTH_SHORT).show();
            } else {
                if(isBind) {
                    // On a successful bind a new MyPrizeResultActivity opens and this screen
                    // finishes, so Back does not return to the form.
                    api.userBind("phone", phone, code, new NortalioApiCallback.SuccessListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            // 跳转到抽奖记录
                            Intent intent = new Intent(RegisterActivity.this, MyPrizeResultActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    },new NortalioApiCallback.FailListener(){
                        @Override
                        public void onFail(String errorMsg) {
                            Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // A successful phone login goes straight to MainActivity and closes this
                    // screen; a failure only shows the server's message.
                    api.userLogin("phone", phone, code, new NortalioApiCallback.SuccessListener() {
                        @Override
                        public void onSuccess(Object data) {
                            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    },new NortalioApiCallback.FailListener(){
                        @Override
                        public void onFail(String errorMsg) {
                            Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }
    }
}
