/*
 * Binds News items to list rows in the layout passed to the constructor, caching each row's ten
 * views in a ListItemView tag. Each bind fills the title, user name, time and HTML content. It
 * then builds a summary line from the approve and follow counts and attaches click handlers that
 * call NortalioHttpApi for that item's id. Approve and follow send requests and toast any failure
 * message.
 */
package com.nortalio.lawboardandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortalio.lawboardandroid.R;
import com.nortalio.lawboardandroid.models.News;
import com.nortalio.lawboardandroid.utils.NortalioHttpApi;
import com.nortalio.lawboardandroid.utils.listeners.NortalioApiCallback;

import java.util.List;

public class NewsListViewAdapter extends BaseAdapter {
	
    private LayoutInflater listContainer;   
    private Context context;    //运行上下文  
    private int itemViewResource;   
    private List<News> newsDataList = null;
    
    public NewsListViewAdapter(Context context, List<News> data, int itemViewResource) {

        this.context = context;
        this.listContainer = LayoutInflater.from(context);  
        this.itemViewResource = itemViewResource;
        newsDataList = data;

    }

	@Override
	public int getCount() {
		return newsDataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position; getView reads row data straight from newsDataList
		// instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null; 
		
		// New rows are inflated and their ten views looked up once. Recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			//获取list_item布局文件的视图  
            convertView = listContainer.inflate(this.itemViewResource, null);
            
            listItemView = new ListItemView();
            //获取控件对象  
            
            listItemView.title = convertView.findViewById(R.id.title);  
            listItemView.user_name= convertView.findViewById(R.id.media_name);
            listItemView.content= convertView.findViewById(R.id.content);
            listItemView.create_time= convertView.findViewById(R.id.create_time);
            listItemView.media_image= convertView.findViewById(R.id.media_image);
            listItemView.collect_info= convertView.findViewById(R.id.tv_collect_info);

            listItemView.approveBtnView= convertView.findViewById(R.id.btn_approve);
            listItemView.followBtnView= convertView.findViewById(R.id.btn_follow);
            listItemView.commentBtnView= convertView.findViewById(R.id.btn_comment);
            listItemView.shareBtnView= convertView.findViewById(R.id.btn_share);
            
            convertView.setTag(listItemView);
		}else {  
            listItemView = (ListItemView)convertView.getTag();  
        } 
		
		final News news = newsDataList.get(position);
		listItemView.title.setText(news.getTitle());
		listItemView.user_name.setText(news.getUser_name());
		listItemView.create_time.setText(news.getCreate_time());
		
		// The content string is rendered as markup in the row's WebView, with empty strings passed
		// for the base URL, MIME type, encoding and history URL.
		listItemView.content.loadDataWithBaseURL("", news.getContent(), "", "", "");
		
		
		// This is set on every bind, and no path in getView hides the image.
		listItemView.media_image.setVisibility(View.VISIBLE);

		
		// For example, 3 approvals and 2 follows give "3个赞·被收集了2次". With only 2 follows the text
		// is "被收集了2次". When both counts are 0 the empty string also clears text left by a recycled
		// row.
		String collect_info = "";
		
		int follow_count = news.getFollow_count();
		int approve_count = news.getApprove_count();
		
		
		if(approve_count>0)
		{
			collect_info += approve_count + "个赞";
		}
		
		// The separator is added only when both parts are present, so it never leads or trails.
		if(approve_count>0 && follow_count>0)
		{
			collect_info += "·";
		}
		
		if(follow_count>0)
		{
			collect_info += "被收集了" + follow_count + "次";
		}
		
		listItemView.collect_info.setText(collect_info);
		
		

		// The listener is replaced on every bind, so a recycled button always acts on the news
		// item captured for the current position.
		listItemView.approveBtnView.setOnClickListener(new View.OnClickListener() { 
		    @Override  
		    public void onClick(View v) {  
		    	NortalioHttpApi api= NortalioHttpApi.getInstance(context);
		    	
		    	// Only a fail listener is passed, so a successful approve changes nothing on
		    	// screen.
		    	api.approveNew(news.getId(),new NortalioApiCallback.FailListener(){
					@Override
					public void onFail(String errorMsg) {
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
				});
		    }
		});
		
		
		listItemView.followBtnView.setOnClickListener(new View.OnClickListener() { 
		    @Override  
		    public void onClick(View v) {  
		    	NortalioHttpApi api= NortalioHttpApi.getInstance(context);
		    	
		    	// Like approve, a follow only gives visible feedback when it fails.
		    	api.followNew(news.getId(),new NortalioApiCallback.FailListener(){
					@Override
					public void onFail(String errorMsg) {
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
				});
		    }
		});
		
		listItemView.shareBtnView.setOnClickListener(new View.OnClickListener() { 
		    @Override  
		    public void onClick(View v) {  
		    }
		});
		
		listItemView.commentBtnView.setOnClickListener(new View.OnClickListener() { 
		    @Override  
		    public void onClick(View v) {  
		    }
		});
		
		return convertView;
	}
	
	/**
	 * Cached views for one news row; the names match the layout ids looked up in getView.
	 */
	static class ListItemView{
		//自定义控件集合  
	   public TextView title;
       public TextView user_name;
       public WebView content;
       public ImageView media_image;
       public TextView collect_info;
       public TextView create_time;
       public Button approveBtnView;
       public Button commentBtnView;
       public Button followBtnView;
       public Button shareBtnView;
	}

}
