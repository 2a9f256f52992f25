/*
 * Runs a prize wheel game with one button that works first as start and then as stop, driven by
 * playStatus. The first tap asks the server through canPlayWheel whether this wheel type may be
 * played; on success the button image spins with no visible end. The second tap asks getWheelPrize
 * for the prize and cancels the spin. It then turns the image to an angle set by the prize id,
 * waits one second and opens WheelResultActivity with the prize JSON. Every failure path returns
 * playStatus to 0 so the player can start again. The wheel type from the intent also picks the
 * background image.
 */
package com.nortalio.lawboardandroid;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortalio.lawboardandroid.utils.LUtils;
import com.nortalio.lawboardandroid.utils.NortalioHttpApi;
import com.nortalio.lawboardandroid.utils.LoadBackgroundImagesTask;
import com.nortalio.lawboardandroid.utils.listeners.NortalioApiCallback;
import com.nortalio.lawboardandroid.utils.views.MyLinearLayout;

import org.json.JSONObject;

public class WheelActivity extends AppCompatActivity {


    NortalioHttpApi api;

    String type = "normal";
    String acTitle = "大转盘";
    /**
     * Value 1 is set while the canPlayWheel request is pending, and 3 while the prize request is
     * pending. A tap in either of these states matches neither branch of onStartWheel and is
     * ignored.
     */
    int playStatus = 0; //0未玩，1 可玩，2、播放中 3、等结果

    MyLinearLayout wheel_backgroud;
    ImageView startbtn;
    TextView tv_startbtn;


    public ObjectAnimator startAnimator,stopAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel);


        wheel_backgroud = findViewById(R.id.wheel_background);
        tv_startbtn = findViewById(R.id.tv_center_btn);
        startbtn = findViewById(R.id.start_wheel_btn);

        TextView gameRule = findViewById(R.id.tv_game_rule);
        gameRule.setText(Html.fromHtml("<u>游戏规则</u>"));


        type = getIntent().getStringExtra("type").toString();
        acTitle = getIntent().getStringExtra("acTitle").toString();
        setTitle(acTitle);



        api = NortalioHttpApi.getInstance(this);


        // The image key is built from the type, so type "normal" loads the image named
        // "wheel-background-normal".
        new LoadBackgroundImagesTask(wheel_backgroud).execute(LUtils.getImageUrl("wheel-background-" + type));



    }


    /**
     * Opens the rules page through WebViewActivity, which turns the relative path into a full URL
     * and adds the login parameters.
     */
    public void gotoGameRule(View view)
    {
        Intent intent = new Intent(WheelActivity.this, WebViewActivity.class);


        intent.putExtra("acTitle", "游戏规则");
        intent.putExtra("acUrl", "/page/wheelrule");

        startActivity(intent);
    }

    /**
     * The two checks run one after the other on each tap. Since the first branch leaves playStatus
     * at 1 until its callback arrives, a tap from state 0 normally only asks to play.
     */
    public void onStartWheel(View view) {

        if(playStatus == 0){
            // Setting 1 before the request starts stops repeated taps from sending a second
            // canPlayWheel call.
            playStatus = 1;

            api.canPlayWheel(type, new NortalioApiCallback.SuccessListener() {
                @Override
                public void onSuccess(Object id) {
                    playStatus = 2; //播放中动画


                    tv_startbtn.setText("停止");

                    startAnimator = ObjectAnimator.ofFloat(startbtn, "rotation",0f,360f);
                    startAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // A linear interpolator keeps the turning speed even across each 0 to 360
                    // degree turn, so the repeats join with no slowdown.
                    startAnimator.setInterpolator(new LinearInterpolator());
                    // 100000 repeats of 1000 ms come to about 27.8 hours. In practice the spin
                    // lasts until it is cancelled in the stop branch or in stopSpin.
                    startAnimator.setRepeatCount(100000);
                    startAnimator.setDuration(1000);
                    startAnimator.start();




                }
            },new NortalioApiCallback.FailListener(){

                @Override
                public void onFail(String errorMsg){
                    // Going back to 0 lets the next tap ask to play again.
                    playStatus = 0;
                    LUtils.alertDialog(WheelActivity.this, errorMsg);


                }
            });
        }

        if(playStatus == 2){
            // State 3 blocks further taps until the prize request succeeds or fails.
            playStatus = 3;

            api.getWheelPrize(type, new NortalioApiCallback.SuccessListener<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject data) {

                    //解析json
                    try{
                        int id = data.getInt("id");
                        String name = data.getString("name");
                        int win = data.getInt("win");
                        String info = data.getString("info");
                        String give_user_image_name = data.getString("give_user_image_name");
                        String prize_image_name = data.getString("prize_image_name");
                        int phone_valid = data.getInt("phone_valid");
                        int wechat_valid = data.getInt("wechat_valid");
                        int prize_type_count =data.getInt("prize_type_count");

                        // Each prize slot covers 360 / prize_type_count degrees, and one extra
                        // full turn is added. For example, with 8 prizes and id 3 the result is 45
                        // * 2 + 360 = 450 degrees, while id 1 gives exactly 360.
                        float rotate = 360f / prize_type_count * ( id - 1 ) + 360;

                        startAnimator.cancel();
                        // The stop animation runs from 0 degrees to the target over 2000 ms, using
                        // the default interpolator.
                        stopAnimator = ObjectAnimator.ofFloat(startbtn, "rotation",0f,rotate);
                        stopAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                // A single 1000 ms countdown gives a one-second pause on the
                                // landing position. After it, the state and label reset and the
                                // result screen opens.
                                new CountDownTimer(1000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        //action to perform when clock is finished
                                        playStatus = 0;
                                        tv_startbtn.setText("开始");

                                        //跳转结果页面
                                        Intent intent = new Intent(WheelActivity.this, WheelResultActivity.class);

                                        // The whole response is passed on as a string, and
                                        // WheelResultActivity parses it again.
                                        intent.putExtra("prizeData",data.toString());

                                        startActivity(intent);
                                    }
                                }.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        stopAnimator.setDuration(2000);
                        stopAnimator.start();
                    }catch(Exception e){
                        stopSpin();
                        Toast.makeText(WheelActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }, new NortalioApiCallback.FailListener() {
                @Override
                public void onFail(String errorMsg) {
                    stopSpin();
                    LUtils.alertDialog(WheelActivity.this, errorMsg);
                }
            });
        }



    }

    // 没有拿到奖品时停止转动，可以重新开始
    private void stopSpin() {
        // This path is only reached from state 2, where canPlayWheel succeeded and startAnimator
        // was created.
        startAnimator.cancel();
        playStatus = 0;
        tv_startbtn.setText("开始");
    }

}
