/*
 * Adapts a list of Interests to list rows inflated from the layout resource given to the
 * constructor. Each new row stores its name TextView and ImageView in a ListItemView tag, and
 * recycled rows reuse them. A row shows the interest's name and the same placeholder image for
 * every item. The adapter keeps the caller's list object, so later changes to that list appear
 * once the list view refreshes.
 */
package com.nortalio.lawboardandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortalio.lawboardandroid.R;
import com.nortalio.lawboardandroid.models.Interests;

import java.util.ArrayList;

public class InterestListViewAdapter extends BaseAdapter {
	
    private LayoutInflater listContainer;   
    private Context context;    //运行上下文  
    private int itemViewResource;   
    private ArrayList<Interests> interestsArrayList = null;
    
    public InterestListViewAdapter(Context context, ArrayList<Interests> interest, int itemViewResource) {

        this.context = context;
        this.listContainer = LayoutInflater.from(context);  
        this.itemViewResource = itemViewResource;
        interestsArrayList = interest;

    }

	@Override
	public int getCount() {
		return interestsArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return interestsArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the interest's own id, widened to long.
		return interestsArrayList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null; 
		
		// Only new rows are inflated and searched for views. A recycled convertView gets its
		// cached holder back from the tag.
		if (convertView == null) {
			//获取list_item布局文件的视图  
            convertView = listContainer.inflate(this.itemViewResource, null);
            
            listItemView = new ListItemView();
            //获取控件对象  
            
            listItemView.name = convertView.findViewById(R.id.tv_interest_name);  
            listItemView.image= convertView.findViewById(R.id.iv_interest_image);  
            
            convertView.setTag(listItemView);
		}else {  
            listItemView = (ListItemView)convertView.getTag();  
        } 
		
		Interests interest = interestsArrayList.get(position);
		listItemView.name.setText(interest.getName());
		// The image does not depend on the interest; every row gets the same mipmap picture.
		listItemView.image.setImageResource(R.mipmap.pic_guidepage_1);
		
		return convertView;
	}
	
	/**
	 * Holds a row's views so getView does not call findViewById again when a row is recycled.
	 */
	static class ListItemView{
		//自定义控件集合  
	   public TextView name;
       public ImageView image;
	    
		static class MediaItemView {
		    //自定义控件集合  
		   public TextView name;
	       public ImageView image;
			    
		}
	}

}
