/*
 * Keeps the view pager in step with the action bar tabs. Selecting a tab moves the pager to that
 * tab's position. Unselect and reselect do nothing. PageChangeListener covers the other direction,
 * setting the tab when a page is swiped.
 */
package com.quarino.tvplayer;

import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

final class TabSelectListener implements ActionBar.TabListener {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabsManagerActivity activity;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   TabSelectListener(final TabsManagerActivity activity) {
      super();
      this.activity = activity;
   }


   @Override
   public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction transaction) {
      // The tab position equals the page index, as TabsPagerAdapter gives page 0 to channels and
      // page 1 to favorites.
      activity.viewPager.setCurrentItem(tab.getPosition());
   }


   @Override
   public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction transaction) {
   }


   @Override
   public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction transaction) {
   }
}
