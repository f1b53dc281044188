/*
 * Serves a fixed list of ready-made LinearLayout pages to a ViewPager. Pages are appended with
 * addPage, instantiateItem attaches the stored layout at a position and returns that same layout
 * as its key, and destroyItem detaches it again.
 */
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
  
  public LayoutPagerAdapter(Activity activity) {}
  
  public void addPage(LinearLayout page)
  {
    pages.add(page);
  }
  
  /**
   * Only detaches the page; the layout stays in the list, so a later instantiateItem reattaches
   * the same instance.
   */
  public void destroyItem(View container, int position, Object object)
  {
    ((ViewPager)container).removeView((LinearLayout)object);
  }
  
  public void finishUpdate(View container) {}
  
  public int getCount()
  {
    return pages.size();
  }
  
  public Object instantiateItem(View container, int position)
  {
    LinearLayout page = pages.get(position);
    ((ViewPager)container).addView(page);
    return page;
  }
  
  /**
   * An identity check is enough because instantiateItem returns the page view itself as the key
   * object.
   */
  public boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }
  
  public void restoreState(Parcelable state, ClassLoader loader) {}
  
  public Parcelable saveState()
  {
    return null;
  }
  
  public void startUpdate(View container) {}
}
