/*
 * Reads the launch extras into static fields and builds the two tabs over a ViewPager.
 * PageChangeListener and TabSelectListener keep the pager and the action bar tabs in step. On
 * start it may show two dialogs: an update offer when the server versionCode is above the
 * installed one, and a promotion for another app. offerPromotion records whether the promotion was
 * enabled, so the next start can tell a newly enabled one.
 */
package com.quarino.tvplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.holoeverywhere.app.AlertDialog;

/**
 * Hosts the Channels and Favorites tabs in a pager, and offers the promoted app and a newer
 * version of this one.
 */
public class TabsManagerActivity extends SherlockFragmentActivity {

	//Variables globales
	static String setFlash;
	/**
	 * Static, so other classes can read them without an instance; each onCreate overwrites them.
	 */
	static int channelsVersion;
	static String apkFileName = "TVPlayer.apk";
	/**
	 * External storage root filled in onCreate. Together with apkFileName and downloadUrl it
	 * matches the inputs UpdateThread takes.
	 */
	static String sdCard;
	static String downloadUrl = "https://dl.dropboxusercontent.com/u/10000001/TVPlayer/TVPlayer/TVPlayer.apk";
	ActionBar actionBar;
	ViewPager viewPager;
	int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_manager);
		final Bundle extras = getIntent().getExtras();
		setFlash = extras.getString("setFlash");
		channelsVersion = extras.getInt("channelsVersion");
		sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new PageChangeListener(this));

		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		TabSelectListener tabListener = new TabSelectListener(this);
		actionBar.addTab(actionBar.newTab().setText("Canales").setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText("Favoritos").setTabListener(tabListener));

		// Example: server versionCode 14 with installed 12 shows the offer, while a missing key
		// reads as 0 and never does.
		if (extras.getInt("versionCode") > LoaderActivity.installedVersionCode(this)) {
			new AlertDialog.Builder(this)
				.setTitle("Nueva versión disponible")
				.setMessage("Hay una nueva versión de TV Player. ¿Quieres descargarla ahora?")
				.setPositiveButton("Actualizar", new UpdateClickListener(this))
				.setNegativeButton("Más tarde", null)
				.create().show();
		}
		offerPromotion(extras);
	}

	//Método que ofrece la aplicación promocionada si no está instalada ni pospuesta
	private void offerPromotion(final Bundle extras) {
		boolean enabled = extras.getBoolean("promoAppEnabled");
		// A promotion that was just enabled shows at once, even if an earlier one was postponed
		if (enabled && !UtilsActivity.isAppInstalled(this, extras.getString("promoAppPackage"), extras.getString("promoAppMainActivity"))
				&& (!UtilsActivity.isLastPromoEnabled(this) || UtilsActivity.isPromoPostponeExpired(this))) {
			new AlertDialog.Builder(this)
				.setTitle(extras.getString("promoAppName"))
				.setMessage("¿Ya conoces " + extras.getString("promoAppName") + "? Descárgala gratis.")
				.setPositiveButton("Descargar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("promoAppLink"))));
					}
				})
				.setNegativeButton("Más tarde", new PostponeClickListener(this))
				.create().show();
		}
		// Saved after the check, so the check above compares against the state left by the
		// previous start.
		UtilsActivity.saveLastPromoState(this, enabled);
	}
}
