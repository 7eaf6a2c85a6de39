package com.quarino.tvplayer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * An {@link FragmentPagerAdapter} that returns a fragment corresponding to one
 * of the primary sections of the app.
 */
public final class TabsPagerAdapter extends FragmentPagerAdapter {
   
   //Variables globales
   final int count;

   //Constructor
   public TabsPagerAdapter(final FragmentManager fm) {
      super(fm);
      count = 2;
   }


   @Override
   public Fragment getItem(final int i) {

      Fragment fragment = null;
      // The order must match the action bar tabs and the page indexes in PageChangeListener: 0 is
      // channels, 1 is favorites. Any other index returns null.
      switch (i) {
         case 0:
            fragment = new TabChannels();
            break;

         case 1:
            fragment = new TabFavorites();
            break;
      }
      return (fragment);
   }


   @Override
   public int getCount() {

      return count;
   }
}
