/*
 * Shows one prize's details from three string extras supplied by MyPrizeResultActivity. The name
 * becomes the title. The image name is turned into a URL and loaded in the background by
 * LoadImagesTask. The HTML content is rendered into an EditText.
 */
package com.nortalio.lawboardandroid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.EditText;
import android.widget.ImageView;

import com.nortalio.lawboardandroid.utils.LUtils;
import com.nortalio.lawboardandroid.utils.LoadImagesTask;

public class PrizeInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_info);

        ImageView prizeImageView = findViewById(R.id.iv_prize_image);
        EditText prizeContentView = findViewById(R.id.et_prize_content);

        // All three extras must be present, since toString is called on each result.
        String prizeName = getIntent().getStringExtra("prizeName").toString();
        String prizeImageName = getIntent().getStringExtra("prizeImageName").toString();
        String prizeContent = getIntent().getStringExtra("prizeContent").toString();

        setTitle(prizeName);

        // 设置图片
        new LoadImagesTask(prizeImageView).execute(LUtils.getImageUrl(prizeImageName));
        // 设置文字
        prizeContentView.setText(Html.fromHtml(prizeContent));

    }
}
