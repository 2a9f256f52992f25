/*
 * Shows the outcome of a wheel spin from the prizeData JSON string that WheelActivity passes in.
 * It loads the giver image, renders the info text as HTML and sets the single button according to
 * phone_valid. A value of 0 sends the user to bind a phone number in RegisterActivity; any other
 * value opens the prize list.
 */
package com.nortalio.lawboardandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortalio.lawboardandroid.utils.LUtils;
import com.nortalio.lawboardandroid.utils.LoadImagesTask;

import org.json.JSONObject;

public class WheelResultActivity extends AppCompatActivity {

    ImageView giveUserImage;
    TextView prizeInfo;
    Button gotoBtn;
    JSONObject prizeData = new JSONObject();
    /**
     * The default of 0 holds if parsing fails, so the button then leads to phone binding.
     */
    int phoneValid = 0;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_result);

        setTitle("转盘结果");
        // The views must be looked up before the try block, because that block writes into them.
        initViews();

        try
        {
            // If any key is missing, the rest of the block is skipped and the exception message is
            // toasted. The button then keeps its layout text.
            prizeData = new JSONObject(getIntent().getStringExtra("prizeData"));
            String info = prizeData.getString("info");
            String give_user_image_name = prizeData.getString("give_user_image_name");

            phoneValid = prizeData.getInt("phone_valid");

            new LoadImagesTask(giveUserImage).execute(LUtils.getImageUrl(give_user_image_name));
            prizeInfo.setText(Html.fromHtml(info));

            if(phoneValid == 0){
                gotoBtn.setText("绑定手机领取");
            }else{
                gotoBtn.setText("查看我的红包");
            }




        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    public void initViews()
    {
        giveUserImage= findViewById(R.id.iv_give_user_image);
        prizeInfo= findViewById(R.id.tv_prize_info);
        gotoBtn = findViewById(R.id.btn_goto);
    }

    /**
     * The action uses the phoneValid value read in onCreate. Binding opens RegisterActivity with
     * isBind set to true and a page title.
     */
    public void gotoRegister(View view)
    {
        if(phoneValid == 0){
            Intent intent = new Intent(WheelResultActivity.this, RegisterActivity.class);
            intent.putExtra("isBind" ,true);
            intent.putExtra("pageTitle" ,"手机绑定");
            startActivity(intent);
        }else{
            Intent intent = new Intent(WheelResultActivity.this, MyPrizeResultActivity.class);
            startActivity(intent);
        }
    }

}
