/*
 * Lists the user's prize records and gold radish count from one server response and sends taps to
 * the matching follow-up screen. The success callback copies the phone and WeChat validation flags
 * and the radish count into fields, builds one PrizeResults per entry of prize_result_data, and
 * installs the adapter and click listener. It also shows the register button only when the phone
 * is not validated. The click listener is set only inside that callback and reads the same fields
 * and raw JSON array. Back always goes to the main screen rather than to the previous one.
 */
package com.nortalio.lawboardandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortalio.lawboardandroid.adapters.PrizeResultsListViewAdapter;
import com.nortalio.lawboardandroid.models.PrizeResults;
import com.nortalio.lawboardandroid.utils.NortalioHttpApi;
import com.nortalio.lawboardandroid.utils.listeners.NortalioApiCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPrizeResultActivity extends AppCompatActivity {

    private ListView prizeResultListView;

    private Button registerBtn;
    NortalioHttpApi api;

    /**
     * Static, so the last parsed list is shared across instances and outlives this activity
     * object; every successful load overwrites it.
     */
    private static ArrayList<PrizeResults> prizeResults;
    TextView radishCountView;

    /**
     * Filled from the response, and they stay 0 until it arrives; the checks below treat 1 as
     * validated and 0 as not.
     */
    int radishCount = 0;
    int isPhoneValid = 0;
    int iswechatValid = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_prize_result);
        setTitle("我的红包");

        this.prizeResultListView = findViewById(R.id.lv_prize_result);
        this.registerBtn = findViewById(R.id.btn_register);
        this.radishCountView = findViewById(R.id.tv_gold_radish_count);

        api = NortalioHttpApi.getInstance(this);

        api.getMyPrizeResult(new NortalioApiCallback.SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {

                try{
                    // getInt throws if a key is missing or not numeric, and the catch then skips
                    // every step after the failing line. For example, a missing prize_result_data
                    // leaves the count shown but sets no adapter and leaves the register button as
                    // it was.
                    MyPrizeResultActivity.this.isPhoneValid = data.getInt("phone_validated");
                    MyPrizeResultActivity.this.iswechatValid = data.getInt("wechat_validated");
                    MyPrizeResultActivity.this.radishCount = data.getInt("gold_radish_count");
                    MyPrizeResultActivity.this.radishCountView.setText(String.valueOf(MyPrizeResultActivity.this.radishCount));

                    JSONArray prizeData = data.getJSONArray("prize_result_data");
                    ArrayList<PrizeResults> results = new ArrayList<PrizeResults>();
                    for(int i = 0; i < prizeData.length(); i++) {
                        JSONObject item = prizeData.getJSONObject(i);
                        String image = item.getString("image");
                        String name = item.getString("name");
                        String value = item.getString("value");
                        // Each record also gets the two validation flags, copied as ints at this
                        // moment, so the rows reflect the state in this response.
                        PrizeResults result = new PrizeResults(
                                image,
                                name,
                                value,
                                isPhoneValid,
                                iswechatValid
                        );
                        results.add(result);
                    }
                    prizeResults = results;
                    // 加载适配器
                    final PrizeResultsListViewAdapter prizeResultsListViewAdapter = new PrizeResultsListViewAdapter(MyPrizeResultActivity.this,
                            results,
                            R.layout.listitem_prize_result);

                    prizeResultListView.setAdapter(prizeResultsListViewAdapter);
                    prizeResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // The list position is used directly as the JSON index. This holds
                                // because results were built from prizeData in the same order, one
                                // row per entry.
                                JSONObject item = prizeData.getJSONObject(position);
                                int type = item.getInt("type");
                                // Type 1 entries need a linked WeChat account: with one, the
                                // follow page opens; without one, LoginActivity opens in bind
                                // mode. Every other type shows its name, image and content in
                                // PrizeInfoActivity.
                                if(type == 1) {
                                    if(MyPrizeResultActivity.this.iswechatValid == 1) {
                                        // 已绑定微信
                                        Intent intent = new Intent(MyPrizeResultActivity.this, WebViewActivity.class);
                                        intent.putExtra("acTitle", "");
                                        intent.putExtra("acUrl", "/help/followmp");
                                        startActivity(intent);
                                    } else {
                                        // 启动微信登录窗口
                                        Intent intent = new Intent(MyPrizeResultActivity.this, LoginActivity.class);
                                        intent.putExtra("isBind", true);
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(MyPrizeResultActivity.this, PrizeInfoActivity.class);
                                    intent.putExtra("prizeName", item.getString("name"));
                                    intent.putExtra("prizeImageName", item.getString("image"));
                                    intent.putExtra("prizeContent", item.getString("content"));
                                    startActivity(intent);
                                }

                            }catch(Exception e) {
                                // A missing type, name, image or content key ends up here and is
                                // only shown as a toast.
                                Toast.makeText(MyPrizeResultActivity.this,  e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Only an unvalidated phone (0) shows the register button; GONE also frees the
                    // button's space in the layout.
                    if(MyPrizeResultActivity.this.isPhoneValid == 0) {
                        registerBtn.setVisibility(View.VISIBLE);
                    } else {
                        registerBtn.setVisibility(View.GONE);
                    }
                }catch (Exception e) {
                    Toast.makeText(MyPrizeResultActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

        },new NortalioApiCallback.FailListener(){
            @Override
            public void onFail(String errorMsg) {
                Toast.makeText(MyPrizeResultActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回主页
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity in the task to
            // the front and closes the screens above it, instead of stacking a new copy. The back
            // event is not passed to super.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    public void onGotoFinalPrize(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("acTitle", "终极故事霸王");
        intent.putExtra("acUrl", "/event/final");
        startActivity(intent);
    }

    public void onGotoRegister(View view) {

        // In bind mode RegisterActivity calls the bind API and, on success, opens a new
        // MyPrizeResultActivity.
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("pageTitle", "绑定手机");
        intent.putExtra("isBind", true);
        startActivity(intent);

    }
}
