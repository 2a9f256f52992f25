/*
 * Hosts the tabbed main screen and sends first-time users elsewhere first. onCreate consults
 * NortalioStore: on first use it marks the flag, hands over to InterestActivity and stops.
 * Otherwise it builds the ViewPager and TabLayout and asks the server whether the new-user gold
 * radish gift was already claimed, opening the gift screen when it was not. onLogout clears the
 * stored API and WeChat data and returns to the login screen.
 */
package com.nortalio.lawboardandroid;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.nortalio.lawboardandroid.adapters.BoardFragmentPagerAdapter;
import com.nortalio.lawboardandroid.utils.NortalioHttpApi;
import com.nortalio.lawboardandroid.utils.NortalioStore;
import com.nortalio.lawboardandroid.utils.listeners.NortalioApiCallback;

public class MainActivity extends FragmentActivity {

    private BoardFragmentPagerAdapter boardFragmentPagerAdapter;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TabLayout.Tab one;
    private TabLayout.Tab two;
    private TabLayout.Tab three;
    private TabLayout.Tab four;

    private static final int REQUEST_CODE = 0; // 请求码

    public int tabId = 1;

    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 第一次打开先选择兴趣
        NortalioStore store = NortalioStore.getInstance(this);
        // setFirstUse runs before leaving so the next launch skips the interest screen. The return
        // keeps the layout and the network call from running on an activity that is already
        // finishing.
        if(store.getFirstUse()) {
            store.setFirstUse();
            startActivity(new Intent(this, InterestActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        // 加载页面适配器
        initView();

        // 新用户还没领过金萝卜时，打开新人礼
        NortalioHttpApi.getInstance(this).isAlreadyGetNewUserGoldRadish(new NortalioApiCallback.SuccessListener<Integer>() {
            @Override
            public void onSuccess(Integer isAlreadyGet) {
                // The server reports 0 when the gift has not been taken; any other value leaves
                // the user on the tabs.
                if(isAlreadyGet == 0) {
                    startActivity(new Intent(MainActivity.this, NewUserGoldRadishActivity.class));
                }
            }
        }, new NortalioApiCallback.FailListener() {
            @Override
            public void onFail(String errorMsg) {
                Log.v("fail", errorMsg);
            }
        });

    }

    // 初始化页面适配器
    private void initView() {
        //从XML中获取ViewPage控件实例
        mViewPager = findViewById(R.id.vp_main_pager);
        //初始化适配器
        boardFragmentPagerAdapter = new BoardFragmentPagerAdapter(getSupportFragmentManager());
        //给ViewPage装入适配器
        mViewPager.setAdapter(boardFragmentPagerAdapter);
        //从XML中获取TabLayout控件实例
        mTabLayout = findViewById(R.id.tabLayout);
        //使用TabLayout和ViewPage相关联
        mTabLayout.setupWithViewPager(mViewPager);
        //这样使用后tabLayout上的Tab的位置和ViewPage中的内容是一一对应的
        one = mTabLayout.getTabAt(0);
        // setupWithViewPager creates one tab per adapter page, so getTabAt returns null for an
        // index beyond the adapter's page count.
        two = mTabLayout.getTabAt(1);
        three = mTabLayout.getTabAt(2);

    }

    public void onLogout(View view) {
        NortalioStore store = NortalioStore.getInstance(this);
        // Both stored data sets are removed before LoginActivity opens in login mode. finish drops
        // this screen so Back cannot return to the logged-out tabs.
        store.removeApiData();
        store.removeWechatData();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isBind", false);
        startActivity(intent);
        finish();
    }

}
