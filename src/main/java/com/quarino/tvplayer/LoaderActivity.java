/*
 * Runs the start-up checks in stages. onCreate starts SettingsLoaderRunnable on a background
 * thread. loadSettings parses the downloaded name=value settings into the fields below and starts
 * ChannelListLoaderRunnable on another thread. loadChannelList reads the stored channel version,
 * then moves to the UI thread to check Flash and show the next dialog. These fields are shared
 * state that showNextStep reads, so the settings have to be parsed before that dialog is built.
 * canLoad replaces all of this with an exit-only dialog when the server cannot be reached.
 */
package com.quarino.tvplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.holoeverywhere.app.AlertDialog;

/**
 * Launcher screen: checks the server, downloads the settings, detects Flash and then offers a
 * required update or goes on to the tabs or the no-Flash screen.
 */
public class LoaderActivity extends UtilsActivity {

	//Variables globales
	LoaderHandler handler;
	android.widget.TextView statusText;
	String setFlash;
	/**
	 * channelsVersion is the server's channel list version and mChannelsVersion is the one stored
	 * on the device. versionCode and minVersionCode keep Java's default of 0 while the settings do
	 * not set them.
	 */
	int channelsVersion, mChannelsVersion, versionCode, minVersionCode;
	boolean promoAppEnabled;
	String promoAppTracking, promoAppName, promoAppIcon, promoAppLink, promoAppPackage, promoAppMainActivity, promoChannelsFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loader);
		statusText = (android.widget.TextView) findViewById(R.id.statusText);
		statusText.setText("Conectando con el servidor...");
		// Created before the thread starts, because canLoad sends messages to it.
		handler = new LoaderHandler(this);
		new Thread(new SettingsLoaderRunnable(this)).start();
	}

	//Método que verifica la conexión antes de cargar; sin conexión avisa y no carga
	final boolean canLoad() {
		if (canReachServer()) return true;
		// The dialog work is posted with runOnUiThread, so canLoad can be called from a background
		// thread while the views are still touched only on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Message 0 goes to LoaderHandler before the dialog opens. The dialog cannot be
				// cancelled, so Salir, which calls finish, is the only way out.
				handler.sendEmptyMessage(0);
				new AlertDialog.Builder(LoaderActivity.this)
					.setTitle("Sin conexión")
					.setMessage("No se pudo conectar con el servidor de TV Player. Comprueba tu conexión e inténtalo de nuevo.")
					.setCancelable(false)
					.setPositiveButton("Salir", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.create().show();
			}
		});
		return false;
	}

	//Método que descarga y lee la configuración, y luego carga la lista de canales
	final String loadSettings() {
		String data = downloadChannelData();
		// Entries are split on semicolons, and limit 2 keeps any further '=' inside the value. An
		// entry with no '=' is skipped, and an empty download yields one empty entry that is
		// skipped too. Example: "versionCode=12;promoAppLink=a=b;junk" sets versionCode to 12 and
		// promoAppLink to "a=b", and ignores "junk".
		for (String entry : data.split(";")) {
			String[] pair = entry.split("=", 2);
			if (pair.length == 2) readSetting(pair[0].trim(), pair[1].trim());
		}
		// The channel list loader starts even after an empty download, so a dialog still appears;
		// with versionCode left at 0, showNextStep then asks for an update.
		new Thread(new ChannelListLoaderRunnable(this)).start();
		return data.isEmpty() ? "FAIL" : "SUCCESS";
	}

	/**
	 * Unknown names are ignored, and a name given twice keeps its last value. The numeric settings
	 * go through Integer.parseInt, so a non-numeric value throws NumberFormatException out of
	 * loadSettings.
	 */
	private void readSetting(String name, String value) {
		if (name.equals("channelsVersion")) channelsVersion = Integer.parseInt(value);
		else if (name.equals("versionCode")) versionCode = Integer.parseInt(value);
		else if (name.equals("minVersionCode")) minVersionCode = Integer.parseInt(value);
		else if (name.equals("promoAppEnabled")) promoAppEnabled = Boolean.parseBoolean(value);
		else if (name.equals("promoAppTracking")) promoAppTracking = value;
		else if (name.equals("promoAppName")) promoAppName = value;
		else if (name.equals("promoAppIcon")) promoAppIcon = value;
		else if (name.equals("promoAppLink")) promoAppLink = value;
		else if (name.equals("promoAppPackage")) promoAppPackage = value;
		else if (name.equals("promoAppMainActivity")) promoAppMainActivity = value;
		else if (name.equals("promoChannelsFile")) promoChannelsFile = value;
	}

	//Método que lee la versión guardada de los canales, detecta Flash y muestra el siguiente paso
	final String loadChannelList() {
		android.content.SharedPreferences preferences = getSharedPreferences("otherConfig", Context.MODE_PRIVATE);
		// Seeds 0 on the first run, so a fresh install reads as channel version 0 here and in
		// TabChannels' version comparison.
		if (!preferences.contains("channelVersion")) saveChannelVersion(this, 0);
		mChannelsVersion = preferences.getInt("channelVersion", 0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// checkFlash fills flashStatus, so it must run before the value is copied into
				// setFlash, which showNextStep reads.
				checkFlash(LoaderActivity.this);
				setFlash = flashStatus;
				showNextStep();
			}
		});
		return "SUCCESS";
	}

	/**
	 * Returns 0 when the package cannot be found, which is below any positive minVersionCode.
	 */
	static int installedVersionCode(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private void showNextStep() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user can leave only through one of the button listeners.
		builder.setCancelable(false);
		if (versionCode == 0) {
			// Settings this version can't read: only a newer version of the app can go on
			builder.setTitle("Actualización requerida")
				.setMessage("No se pudo leer la configuración de TV Player. Actualiza la aplicación para continuar.")
				.setPositiveButton("Actualizar", new PlayStoreUpdateFallbackListener(this));
		} else if (installedVersionCode(this) < minVersionCode) {
			builder.setTitle("Actualización requerida")
				.setMessage("Esta versión de TV Player ya no es compatible. Actualiza la aplicación para continuar.")
				.setPositiveButton("Actualizar", new PlayStoreUpdateListener(this))
				.setNeutralButton("Ver en Google Play", new MarketOpenListener(this));
		} else {
			// Only the exact value "si" counts as Flash found; any other flashStatus gets the
			// not-found message.
			builder.setTitle("TV Player")
				.setMessage(setFlash.equals("si") ? "Todo listo para ver la TV." : "No se encontró Flash Player en tu dispositivo.")
				.setPositiveButton("Continuar", new FlashCheckListener(this));
		}
		builder.create().show();
	}
}
