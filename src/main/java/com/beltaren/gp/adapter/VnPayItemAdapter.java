/*
 * Fills a list with purchase options from a VnPayData list, showing each entry's picture, its
 * amount text and a button labeled with money plus currency. Rows reuse recycled views through a
 * ViewHolder kept as the view tag, with layout and view ids looked up by name through MResource. A
 * tap on a row's button passes a fast-click guard and then starts a payment chosen by the
 * payMethod string given at construction. With "google" it builds a PayParam and hands it to
 * PlaySDK's googleplayV3, while "bank" and "wallet" open a MolPayDialog with the row's money
 * value. The context must be an Activity, since the click path casts it.
 */
package com.beltaren.gp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltaren.gp.PlaySDK;
import com.beltaren.gp.model.PayParam;
import com.beltaren.gp.model.VnPayData;
import com.beltaren.gp.ui.MolPayDialog;
import com.beltaren.gp.utils.ClickUtil;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.MResource;

public class VnPayItemAdapter extends BaseAdapter
{
  private Context context;
  private DisplayImageOptions displayOptions;
  private ImageLoader imageLoader;
  private VnPayData payData;
  private String roleId;
  private String sdkUserId;
  private String serverId;
  private String extraText;
  /**
   * Selects the payment path in the click listener; it must be non-null, and values other than
   * "google", "bank" and "wallet" make a tap do nothing.
   */
  private String payMethod;
  /**
   * Read only on the bank and wallet paths, where it is handed to MolPayDialog.
   */
  private String notifyUrl;
  
  public VnPayItemAdapter(Context context, String serverId, String roleId, String sdkUserId, String extraText, VnPayData payData, ImageLoader imageLoader, DisplayImageOptions displayOptions, String payMethod, String notifyUrl)
  {
    this.context = context;
    this.serverId = serverId;
    this.roleId = roleId;
    this.sdkUserId = sdkUserId;
    this.extraText = extraText;
    this.displayOptions = displayOptions;
    this.payData = payData;
    this.imageLoader = imageLoader;
    this.payMethod = payMethod;
    this.notifyUrl = notifyUrl;
  }
  
  /**
   * The row count and every lookup by position read payData.getList(), so list positions are used
   * directly as row indexes and ids.
   */
  public int getCount()
  {
    return this.payData.getList().size();
  }
  
  public Object getItem(int position)
  {
    return this.payData.getList().get(position);
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    // Only a freshly inflated row builds a holder; a recycled convertView already carries one in
    // its tag, which is read back below.
    if (convertView == null)
    {
      ViewHolder holder = new ViewHolder();
      convertView = LayoutInflater.from(this.context).inflate(MResource.getIdByName(this.context, "layout", "vnpay_list_item"), null);
      holder.icon = ((ImageView)convertView.findViewById(MResource.getIdByName(this.context, "id", "iv_item_src")));
      holder.title = ((TextView)convertView.findViewById(MResource.getIdByName(this.context, "id", "tv_item_txt")));
      holder.payButton = ((Button)convertView.findViewById(MResource.getIdByName(this.context, "id", "btn_item_pay")));
      convertView.setTag(holder);
    }
    ViewHolder holder = (ViewHolder)convertView.getTag();
    this.imageLoader.displayImage(this.payData.getList().get(position).getPic(), holder.icon, this.displayOptions);
    holder.title.setText(this.payData.getList().get(position).getAmount());
    holder.payButton.setText(this.payData.getList().get(position).getMoney() + " " + this.payData.getList().get(position).getCurrency());
    // A new listener is set on every bind, replacing the one left from the view's previous row, so
    // the captured position matches the row now shown.
    holder.payButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The guard is keyed on the button's view id; when it reports a repeat tap, the click is
        // dropped before any payment starts.
        if (ClickUtil.isFastClick(v.getId())) {
          return;
        }
        if (VnPayItemAdapter.this.payMethod.equals("google"))
        {
          PayParam payParam = new PayParam();
          payParam.serverId = VnPayItemAdapter.this.serverId;
          payParam.roleid = VnPayItemAdapter.this.roleId;
          payParam.sdkuid = VnPayItemAdapter.this.sdkUserId;
          // The client order id is generated from the role id on each tap.
          payParam.cpOrderId = GameUtil.getInstance().createOrderId(VnPayItemAdapter.this.roleId);
          
          // product takes the row's amount text, the same value shown as the title, while amount
          // takes its money value and googleSku its good id.
          payParam.product = VnPayItemAdapter.this.payData.getList().get(position).getAmount();
          payParam.amount = VnPayItemAdapter.this.payData.getList().get(position).getMoney();
          payParam.googleSku = VnPayItemAdapter.this.payData.getList().get(position).getGoodId();
          payParam.ctext = VnPayItemAdapter.this.extraText;
          PlaySDK.getInstance().googleplayV3((Activity)VnPayItemAdapter.this.context, payParam);
        } else if (VnPayItemAdapter.this.payMethod.equals("bank"))
        {
          // The dialog is constructed without being kept in a field; the bank and wallet paths
          // differ only in the method string passed.
          new MolPayDialog((Activity)VnPayItemAdapter.this.context, VnPayItemAdapter.this.serverId, VnPayItemAdapter.this.roleId, VnPayItemAdapter.this.sdkUserId, VnPayItemAdapter.this.extraText, "bank", VnPayItemAdapter.this.notifyUrl, VnPayItemAdapter.this.payData.getList().get(position).getMoney());
        } else if (VnPayItemAdapter.this.payMethod.equals("wallet"))
        {
          new MolPayDialog((Activity)VnPayItemAdapter.this.context, VnPayItemAdapter.this.serverId, VnPayItemAdapter.this.roleId, VnPayItemAdapter.this.sdkUserId, VnPayItemAdapter.this.extraText, "wallet", VnPayItemAdapter.this.notifyUrl, VnPayItemAdapter.this.payData.getList().get(position).getMoney());
        }
      }
    });
    return convertView;
  }
  
  /**
   * Holds the three row views so that binding a recycled row skips the findViewById lookups.
   */
  class ViewHolder
  {
    ImageView icon;
    TextView title;
    Button payButton;
    
    ViewHolder() {}
  }
}
