package com.quarino.tvplayer;

import android.support.v4.view.ViewPager;

/**
 * Keeps the action bar tabs in step with swipes and refreshes the favorites when their page is
 * shown.
 */
final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabsManagerActivity activity;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   PageChangeListener(final TabsManagerActivity activity) {
      super();
      this.activity = activity;
   }


   @Override
   public void onPageSelected(final int position) {

      super.onPageSelected(position);
      // Select the correct action bar tab
      activity.actionBar.setSelectedNavigationItem(position);
      activity.currentPage = position;
      switch (position) {
         case 0:
            // Returning to the channels tab clears the flag, so later favorite changes are
            // detected from then on.
            TabChannels.favoritesChanged = false;
            break;
         case 1:
            // FragmentPagerAdapter tags pages "android:switcher:<pager id>:<position>".
            final TabFavorites frag =
                (TabFavorites) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":1");
            frag.reloadFavorites();

            break;
      }
   }
}
