/*
 * Shows the interest list fetched from the server and leads on to the main screen. onCreate binds
 * the list and hint views, then asks NortalioHttpApi for the interests. The list is filled only
 * when that asynchronous call succeeds; a failure is only logged and leaves the list empty. The
 * done button starts MainActivity and finishes this screen, so Back from the main screen does not
 * come back here.
 */
package com.nortalio.lawboardandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortalio.lawboardandroid.adapters.InterestListViewAdapter;
import com.nortalio.lawboardandroid.models.Interests;
import com.nortalio.lawboardandroid.utils.NortalioHttpApi;
import com.nortalio.lawboardandroid.utils.listeners.NortalioApiCallback;

import java.util.ArrayList;

public class InterestActivity extends AppCompatActivity {

    private ListView interestsListView;
    private TextView selectInfoTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);

        this.interestsListView = findViewById(R.id.lv_interests);
        this.selectInfoTextView = findViewById(R.id.tv_selectinfo);

        // 提示信息
        this.selectInfoTextView.setText("请选择至少2个兴趣");

        // Nothing is set on the list before the response arrives, so until then it stays blank.
        NortalioHttpApi.getInstance(this).getInterestList(new NortalioApiCallback.SuccessListener<ArrayList<Interests>>() {
            @Override
            public void onSuccess(ArrayList<Interests> data) {
                // 加载适配器
                final InterestListViewAdapter interestListViewAdapter = new InterestListViewAdapter(InterestActivity.this,
                        data,
                        R.layout.listitem_interest);

                interestsListView.setAdapter(interestListViewAdapter);
            }

        },new NortalioApiCallback.FailListener(){
            @Override
            public void onFail(String errorMsg) {
                Log.v("fail", errorMsg);
            }
        });

        Button selectDoneBtn = findViewById(R.id.btn_select_interest_done);
        selectDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // MainActivity clears its first-use flag before sending the user here, so starting
                // it again shows the tabs instead of looping back to this screen.
                Intent intent = new Intent(InterestActivity.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        });

    }
}
