/*
 * A list adapter that shows one row per map in data. getView inflates item_like_gift once per
 * recycled row and keeps the four views in a ViewHolder set as the row's tag. Each bind then fills
 * the row from the map keys logo, title, comtent and complete, with the logo loaded by ImageLoader
 * using the options given to the constructor.
 */
package com.beltaren.gp.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltaren.gp.utils.MResource;

import java.util.HashMap;
import java.util.List;

/**
 * 点赞礼包列表：每项一行，显示title、logo、comtent和complete
 */
public class LikeListAdapter extends BaseAdapter
{
  private Activity activity;
  private List<HashMap<String, String>> data;
  private ImageLoader imageLoader;
  private DisplayImageOptions displayOptions;

  public LikeListAdapter(Activity activity, List<HashMap<String, String>> data, ImageLoader imageLoader, DisplayImageOptions displayOptions)
  {
    this.activity = activity;
    this.data = data;
    this.imageLoader = imageLoader;
    this.displayOptions = displayOptions;
  }

  public int getCount()
  {
    // The list passed in is used as it stands, so changes to it show only after the owner notifies
    // the adapter.
    return data.size();
  }

  public Object getItem(int position)
  {
    return data.get(position);
  }

  public long getItemId(int position)
  {
    // The position is the id, so ids are not stable across changes to the list.
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // A view is inflated and its children looked up only when nothing is recycled; a reused row
    // already carries its holder as its tag.
    if (convertView == null)
    {
      convertView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "item_like_gift"), parent, false);
      ViewHolder holder = new ViewHolder();
      holder.logo = (ImageView) convertView.findViewById(MResource.getIdByName(activity, "id", "like_item_logo"));
      holder.title = (TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "like_item_title"));
      holder.content = (TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "like_item_content"));
      holder.complete = (TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "like_item_complete"));
      convertView.setTag(holder);
    }
    ViewHolder holder = (ViewHolder) convertView.getTag();
    HashMap<String, String> item = data.get(position);
    // The "logo" value is handed to ImageLoader as the image address. Display goes through
    // ImageLoader even when a recycled row is rebound to a new item.
    imageLoader.displayImage(item.get("logo"), holder.logo, displayOptions);
    holder.title.setText(item.get("title"));
    // The key is spelled "comtent", and the data maps must use that spelling.
    holder.content.setText(item.get("comtent"));
    holder.complete.setText(item.get("complete"));
    return convertView;
  }

  class ViewHolder
  {
    ImageView logo;
    TextView title;
    TextView content;
    TextView complete;
  }
}
