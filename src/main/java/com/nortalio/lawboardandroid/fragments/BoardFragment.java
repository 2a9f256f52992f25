/*
 * Shows one board as a ListView of news. The board number stored in the fragment arguments picks
 * which NortalioHttpApi list request runs. When that request succeeds, the list gets a
 * NewsListViewAdapter over the returned items and a click handler that opens NewsDetailActivity
 * with the tapped item's id. A failure is only logged, so the list then has no adapter and shows
 * nothing.
 */
package com.nortalio.lawboardandroid.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nortalio.lawboardandroid.NewsDetailActivity;
import com.nortalio.lawboardandroid.R;
import com.nortalio.lawboardandroid.adapters.NewsListViewAdapter;
import com.nortalio.lawboardandroid.models.News;
import com.nortalio.lawboardandroid.utils.NortalioHttpApi;
import com.nortalio.lawboardandroid.utils.listeners.NortalioApiCallback;

import java.util.ArrayList;

/**
 * 一个看板：0 新闻列表，1 收集的新闻，2 点赞的新闻
 */
public class BoardFragment extends Fragment {

    /**
     * The value is passed through the arguments Bundle, so it is still there when the system
     * recreates the fragment.
     */
    private static final String ARG_BOARD = "board";

    public static BoardFragment newInstance(int board) {
        BoardFragment fragment = new BoardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BOARD, board);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the layout's root is a ListView. The variable is final so the callbacks
        // below can use it.
        final ListView newsListView = (ListView) inflater.inflate(R.layout.fragment_board, container, false);

        NortalioApiCallback.SuccessListener<ArrayList<News>> successListener = new NortalioApiCallback.SuccessListener<ArrayList<News>>() {
            @Override
            public void onSuccess(final ArrayList<News> data) {
                // 加载适配器
                newsListView.setAdapter(new NewsListViewAdapter(newsListView.getContext(), data, R.layout.listitem_news));
                newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(newsListView.getContext(), NewsDetailActivity.class);
                        // position indexes the same data list the adapter was built from, so the
                        // id sent belongs to the tapped row. MainTest reads this same extra key.
                        intent.putExtra("com.nortalio.lawboardandroid.NEW_ID", data.get(position).getId());
                        startActivity(intent);
                    }
                });
            }
        };
        NortalioApiCallback.FailListener failListener = new NortalioApiCallback.FailListener() {
            @Override
            public void onFail(String errorMsg) {
                // The user sees no message, and the list keeps no adapter.
                Log.v("fail", errorMsg);
            }
        };

        NortalioHttpApi api = NortalioHttpApi.getInstance(newsListView.getContext());
        // Case 1 asks for followed news and case 2 for approved news. Case 0 and any unexpected
        // number fall through to the general feed.
        switch (getArguments().getInt(ARG_BOARD)) {
            case 1:
                api.getFollowNewList(successListener, failListener);
                break;
            case 2:
                api.getApproveNewList(successListener, failListener);
                break;
            default:
                api.getNewList(successListener, failListener);
                break;
        }
        return newsListView;
    }
}
