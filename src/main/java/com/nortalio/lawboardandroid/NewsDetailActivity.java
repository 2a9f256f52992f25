/*
 * Shows one news item whose id arrives as an intent extra. onCreate looks up the views, then
 * requests the item from NortalioHttpApi. On success it fills the author name, title, body and
 * creation time; a failure is only logged and leaves the views empty.
 */
package com.nortalio.lawboardandroid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortalio.lawboardandroid.models.News;
import com.nortalio.lawboardandroid.utils.NortalioHttpApi;
import com.nortalio.lawboardandroid.utils.listeners.NortalioApiCallback;

public class NewsDetailActivity extends AppCompatActivity {

    private int newId;

    private ImageView mediaImageView;
    private TextView mediaNameView;
    private TextView newTitleView;
    private TextView createtimeView;
    private ImageView newImageView;
    private WebView newContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // A missing extra yields id 0, which is still sent to the server as it is.
        this.newId = getIntent().getIntExtra ("com.nortalio.lawboardandroid.NEW_ID", 0);
        // The views must be looked up before the request, because the success callback writes to
        // these fields.
        initViews();

        NortalioHttpApi.getInstance(this).getNewItem(this.newId, new NortalioApiCallback.SuccessListener<News>() {
            @Override
            public void onSuccess(News data) {
                mediaNameView.setText(data.getUser_name());
                newTitleView.setText(data.getTitle());
                // The body goes straight into the WebView as markup, with an empty base URL, MIME
                // type, encoding and history URL.
                newContentView.loadDataWithBaseURL("",data.getContent(),"","","");
                createtimeView.setText(data.getCreate_time());
            }
        },new NortalioApiCallback.FailListener(){
            @Override
            public void onFail(String errorMsg) {
                Log.v("fail", errorMsg);
            }
        });
    }
    public void initViews() {
        this.mediaImageView = findViewById(R.id.iv_media_image);
        this.mediaNameView = findViewById(R.id.tv_media_name);
        this.createtimeView = findViewById(R.id.tv_create_time);
        this.newTitleView = findViewById(R.id.tv_new_title);
        this.newImageView = findViewById(R.id.iv_new_image);
        this.newContentView = findViewById(R.id.wv_new_content);
    }
}
