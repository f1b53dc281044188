package com.beltaren.gp.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class LayoutPagerAdapter extends PagerAdapter
{
  private ArrayList<LinearLayout> pages = new ArrayList();
  
  public LayoutPagerAdapter(Activity paramActivity) {}
  
  public void addPage(LinearLayout paramLinearLayout)
  {
    pages.add(paramLinearLayout);
  }
  
  /**
   * The page stays in the list after removal, so it can be attached again later.
   */
  public void destroyItem(View paramView, int paramInt, Object paramObject)
  {
    ((ViewPager)paramView).removeView((LinearLayout)paramObject);
  }
  
  public void finishUpdate(View paramView) {}
  
  public int getCount()
  {
    return pages.size();
  }
  
  /**
   * Returns the page view itself as the key object, which is why isViewFromObject can compare by
   * identity. A page must have no parent when it is added.
   */
  public Object instantiateItem(View paramView, int paramInt)
  {
    LinearLayout localLinearLayout = (LinearLayout)pages.get(paramInt);
    ((ViewPager)paramView).addView(localLinearLayout);
    return localLinearLayout;
  }
  
  public boolean isViewFromObject(View paramView, Object paramObject)
  {
    return paramView == paramObject;
  }
  
  public void restoreState(Parcelable paramParcelable, ClassLoader paramClassLoader) {}
  
  public Parcelable saveState()
  {
    return null;
  }
  
  public void startUpdate(View paramView) {}
}
