/*
 * Binds PrizeResults items to rows showing an image, a name and a value, caching the views in a
 * ListItemView tag. The image is downloaded in the background by LoadImagesTask from the URL that
 * LUtils.getImageUrl builds from the item's image name. The row's holder keeps its current
 * download task, so when a row is recycled the earlier download is cancelled first and cannot
 * place an old picture on the new item.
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
import com.nortalio.lawboardandroid.models.PrizeResults;
import com.nortalio.lawboardandroid.utils.LUtils;
import com.nortalio.lawboardandroid.utils.LoadImagesTask;

import java.util.List;

public class PrizeResultsListViewAdapter extends BaseAdapter {
	
    private LayoutInflater listContainer;   
    private Context context;    //运行上下文  
    private int itemViewResource;   
    private List<PrizeResults> prizeResultsList = null;
    
    public PrizeResultsListViewAdapter(Context context, List<PrizeResults> data, int itemViewResource) {

        this.context = context;
        this.listContainer = LayoutInflater.from(context);  
        this.itemViewResource = itemViewResource;
        prizeResultsList = data;

    }

	@Override
	public int getCount() {
		return prizeResultsList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position; row data is read straight from prizeResultsList in
		// getView.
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
		
		if (convertView == null) {
			//获取list_item布局文件的视图  
            convertView = listContainer.inflate(this.itemViewResource, null);
            
            listItemView = new ListItemView();
            //获取控件对象  
            
            listItemView.image = convertView.findViewById(R.id.img_prize);
            listItemView.name= convertView.findViewById(R.id.tv_prize_name);
            listItemView.value= convertView.findViewById(R.id.tv_prize_value);

            
            convertView.setTag(listItemView);
		}else {  
            listItemView = (ListItemView)convertView.getTag();  
        } 
		
		PrizeResults item = prizeResultsList.get(position);
		// 复用的行先取消上一项还在下载的图片
		if (listItemView.imageTask != null) {
			listItemView.imageTask.cancel(true);
		}
		// The task is stored in the holder before it starts, so the next bind of this row can find
		// it and cancel it.
		listItemView.imageTask = new LoadImagesTask(listItemView.image);
		listItemView.imageTask.execute(LUtils.getImageUrl(item.getImage()));
		
		listItemView.name.setText(item.getName());
		listItemView.value.setText(item.getValue());
				
		return convertView;
	}
	
	static class ListItemView{
		//自定义控件集合  
	   public ImageView image;
       public TextView name;
       public TextView value;
       /**
        * This is null on a freshly inflated row, so the first bind skips the cancel step.
        */
       public LoadImagesTask imageTask;
	}

}
