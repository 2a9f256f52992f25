/*
 * Shows a web page under a title passed in the launching intent. When the intent's URL is
 * non-empty, it is turned into a full page address, the stored login user id and access token are
 * appended as query parameters, and it is loaded into the layout's WebView. Links clicked inside
 * the page load in the same view, and load errors appear as short toasts.
 */
package com.nortalio.lawboardandroid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.nortalio.lawboardandroid.utils.LUtils;
import com.nortalio.lawboardandroid.utils.NortalioStore;

public class WebViewActivity extends AppCompatActivity {


    String acTitle;
    String acUrl ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);


        acTitle = getIntent().getStringExtra("acTitle").toString();
        acUrl = getIntent().getStringExtra("acUrl").toString();
        setTitle(acTitle);

        // With an empty URL, nothing is loaded and the screen shows only the title and an empty
        // view.
        if(!acUrl.isEmpty()){
            NortalioStore store = NortalioStore.getInstance(this);
            String loginUserId = store.getApiData(store.KEY_API_LOGIN_USER_ID);
            String accessToken = store.getApiData(store.KEY_API_ACCESS_TOKEN);

            WebView wv = findViewById(R.id.wv);
            // The query names the user with _i, the token with _t and the client with _v. The
            // values come from NortalioStore.
            wv.loadUrl( LUtils.getPageUrl(acUrl) + "?_i="+loginUserId+"&_t="+accessToken+"&_v=android-1.0");
            wv.setWebViewClient(new WebViewClient() {

                // Loading the URL in the same view and returning true keeps navigation inside this
                // WebView rather than handing the link to another app.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                // This four-argument error callback shows the reported description in a short
                // toast.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(WebViewActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

}
