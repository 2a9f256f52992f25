/*
 * Shows the new-user gift screen that MainActivity opens when the gift is unclaimed. It has an
 * underlined promotional line and two ways onward: WheelActivity for the gift itself and a web
 * page with details.
 */
package com.nortalio.lawboardandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class NewUserGoldRadishActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_gold_radish);
        setTitle("新人礼");

        TextView info = findViewById(R.id.tv_newuserradish_info);
        // Html.fromHtml turns the u tag into an underline span instead of showing the tag as text.
        info.setText(Html.fromHtml("<u>挖\"金萝卜\"参与终极争霸赛，故事霸王可获高达50万人民币版权费！</u>"));
    }

    public void gotoWheel(View view) {
        Intent intent = new Intent(this, WheelActivity.class);
        // The type extra tells WheelActivity that it is running the newuser flow.
        intent.putExtra("type", "newuser");
        intent.putExtra("acTitle", "新人礼");
        startActivity(intent);
    }

    public void gotoMoreDetail(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("acTitle", "查看详情");
        intent.putExtra("acUrl", "/page/radishdetail");
        startActivity(intent);
    }
}
