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
import com.beltaren.gp.model.VnPayItem;
import com.beltaren.gp.ui.MolPayDialog;
import com.beltaren.gp.utils.ClickUtil;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.MResource;

/**
 * Shows one row per item in payData; the context must be an Activity, since clicks cast it to
 * start the payment flows.
 */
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
  private String payMethod;
  private String notifyUrl;
  
  public VnPayItemAdapter(Context paramContext, String paramString1, String paramString2, String paramString3, String paramString4, VnPayData paramVnPayData, ImageLoader paramImageLoader, DisplayImageOptions paramDisplayImageOptions, String paramPayMethod, String paramNotifyUrl)
  {
    this.context = paramContext;
    this.serverId = paramString1;
    this.roleId = paramString2;
    this.sdkUserId = paramString3;
    this.extraText = paramString4;
    this.displayOptions = paramDisplayImageOptions;
    this.payData = paramVnPayData;
    this.imageLoader = paramImageLoader;
    this.payMethod = paramPayMethod;
    this.notifyUrl = paramNotifyUrl;
  }
  
  public int getCount()
  {
    return this.payData.getList().size();
  }
  
  public Object getItem(int paramInt)
  {
    return this.payData.getList().get(paramInt);
  }
  
  public long getItemId(int paramInt)
  {
    return paramInt;
  }
  
  /**
   * Rows are recycled through the ViewHolder tag, so every field and the click listener are set
   * again on each bind; otherwise a reused row would keep an older position.
   */
  public View getView(final int position, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null)
    {
      ViewHolder localViewHolder = new ViewHolder();
      paramView = LayoutInflater.from(this.context).inflate(MResource.getIdByName(this.context, "layout", "vnpay_list_item"), null);
      localViewHolder.icon = ((ImageView)paramView.findViewById(MResource.getIdByName(this.context, "id", "iv_item_src")));
      localViewHolder.title = ((TextView)paramView.findViewById(MResource.getIdByName(this.context, "id", "tv_item_txt")));
      localViewHolder.payButton = ((Button)paramView.findViewById(MResource.getIdByName(this.context, "id", "btn_item_pay")));
      paramView.setTag(localViewHolder);
    }
    ViewHolder localViewHolder = (ViewHolder)paramView.getTag();
    this.imageLoader.displayImage(((VnPayItem)this.payData.getList().get(position)).getPic(), localViewHolder.icon, this.displayOptions);
    localViewHolder.title.setText(((VnPayItem)this.payData.getList().get(position)).getAmount());
    // Money and currency are joined by one space, so "20000" and "VND" give "20000 VND".
    localViewHolder.payButton.setText(((VnPayItem)this.payData.getList().get(position)).getMoney() + " " + ((VnPayItem)this.payData.getList().get(position)).getCurrency());
    localViewHolder.payButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramView)
      {
        // Every row's button is inflated with the same id, so whatever isFastClick tracks per id
        // is shared across all rows.
        if (ClickUtil.isFastClick(paramView.getId())) {
          return;
        }
        // payMethod must not be null here; any value other than "google", "bank" or "wallet" makes
        // the tap do nothing.
        if (VnPayItemAdapter.this.payMethod.equals("google"))
        {
          PayParam localPayParam = new PayParam();
          localPayParam.serverId = VnPayItemAdapter.this.serverId;
          localPayParam.roleid = VnPayItemAdapter.this.roleId;
          localPayParam.sdkuid = VnPayItemAdapter.this.sdkUserId;
          // A new cpOrderId is made on every accepted tap, so each purchase attempt gets its own
          // order id.
          localPayParam.cpOrderId = GameUtil.getInstance().createOrderId(VnPayItemAdapter.this.roleId);
          
          localPayParam.product = ((VnPayItem)VnPayItemAdapter.this.payData.getList().get(position)).getAmount();
          localPayParam.amount = ((VnPayItem)VnPayItemAdapter.this.payData.getList().get(position)).getMoney();
          localPayParam.googleSku = ((VnPayItem)VnPayItemAdapter.this.payData.getList().get(position)).getGoodId();
          localPayParam.ctext = VnPayItemAdapter.this.extraText;
          PlaySDK.getInstance().googleplayV3((Activity)VnPayItemAdapter.this.context, localPayParam);
        } else if (VnPayItemAdapter.this.payMethod.equals("bank"))
        {
          // Bank and wallet differ only in the method string; both pass the row's money as the
          // amount.
          new MolPayDialog((Activity)VnPayItemAdapter.this.context, VnPayItemAdapter.this.serverId, VnPayItemAdapter.this.roleId, VnPayItemAdapter.this.sdkUserId, VnPayItemAdapter.this.extraText, "bank", VnPayItemAdapter.this.notifyUrl, ((VnPayItem)VnPayItemAdapter.this.payData.getList().get(position)).getMoney());
        } else if (VnPayItemAdapter.this.payMethod.equals("wallet"))
        {
          new MolPayDialog((Activity)VnPayItemAdapter.this.context, VnPayItemAdapter.this.serverId, VnPayItemAdapter.this.roleId, VnPayItemAdapter.this.sdkUserId, VnPayItemAdapter.this.extraText, "wallet", VnPayItemAdapter.this.notifyUrl, ((VnPayItem)VnPayItemAdapter.this.payData.getList().get(position)).getMoney());
        }
      }
    });
    return paramView;
  }
  
  class ViewHolder
  {
    ImageView icon;
    TextView title;
    Button payButton;
    
    ViewHolder() {}
  }
}
