/*
 * Keeps a local SQLite copy of the server channel list and shows it filtered by the chosen
 * category. onCreateView shows a progress dialog and starts ChannelsInitRunnable. updateChannels
 * either starts a download through cargarCanales or reports SUCCESS at once when the server and
 * stored versions match. Both paths answer TabChannelsHandler with message 0. readChannels and
 * refreshList rebuild the list from the database, and refreshList queues missing logos for
 * ImageDownloadTask. TabFavorites opens the same database name, so both tabs share the
 * favoriteChannels table.
 */
package com.quarino.tvplayer;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;

/**
 * Channels tab: downloads the channel feed when its version changed, keeps it in SQLite and lists
 * the channels of the selected category with their logos and favorite stars.
 */
public final class TabChannels extends SherlockFragment {

	/**
	 * Shared with TabFavorites, so both tabs open the same channels and favoriteChannels tables.
	 */
	static final String DATABASE_NAME = "TVPlayer.db";
	/**
	 * Joined with HOSTED_PATH to form the folder holding canales.xml and logos/<channelImg>.png.
	 */
	static final String SERVER_URL = "https://dl.dropboxusercontent.com/u/10000001/";
	static final String HOSTED_PATH = "TVPlayer/TVPlayer/";

	//Variables globales
	static boolean favoritesChanged;
	/**
	 * Rows of the selected category, replaced by readChannels' result and shown by refreshList.
	 */
	ArrayList<Channel> channelList = new ArrayList<Channel>();
	/**
	 * Pairs of logo URL and channelImg name for logos not yet on disk; refreshList replaces the
	 * list before starting ImageDownloadTask.
	 */
	ArrayList<NameValuePair> logoList = new ArrayList<NameValuePair>();
	ChannelListAdapter adapter;
	/**
	 * App-specific pictures folder on external storage, where each logo is looked up as
	 * <channelImg>.png.
	 */
	File logoDir;
	String baseUrl = SERVER_URL;
	String channelsPath = HOSTED_PATH;
	ProgressDialog progressDialog;
	private TabChannelsHandler handler;
	private ChannelDatabaseHelper database;
	private ListView listView;
	private Button categoryButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_channels, container, false);
		listView = (ListView) view.findViewById(R.id.list_channels);
		listView.setOnItemClickListener(new ChannelItemClickListener(this));
		categoryButton = (Button) view.findViewById(R.id.btn_category);
		categoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getSherlockActivity())
					.setTitle("Categoría")
					.setMessage("Mostrando: " + UtilsActivity.getSelectedCategory(getSherlockActivity()))
					.setPositiveButton("Preferencias", new PreferencesClickListener(TabChannels.this))
					.setNegativeButton("Cancelar", null)
					.create().show();
			}
		});
		logoDir = getSherlockActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		database = new ChannelDatabaseHelper(getSherlockActivity(), DATABASE_NAME);
		handler = new TabChannelsHandler(this);
		// The dialog opens before the worker thread starts, so it is already on screen when the
		// thread reports back.
		progressDialog = ProgressDialog.show(getSherlockActivity(), "", "Cargando canales...");
		new Thread(new ChannelsInitRunnable(this)).start();
		return view;
	}

	//Método que descarga los canales solo si cambió su versión
	final void updateChannels() {
		Bundle extras = getSherlockActivity().getIntent().getExtras();
		// Compares the server version with the stored one, both read from the activity extras,
		// where a missing key reads as 0. Example: server 5 and stored 4 start a download, while 5
		// and 5 report SUCCESS without touching the database.
		if (extras.getInt("channelsVersion") != extras.getInt("mChannelsVersion")) {
			new Thread(new ChannelsLoaderRunnable(this)).start();
		} else {
			handler.sendMessage(handler.obtainMessage(0, "SUCCESS"));
		}
	}

	//Método que descarga la lista de canales y la guarda en la base de datos
	final void cargarCanales() {
		String result = "SUCCESS";
		try {
			// Parsing finishes before the transaction opens, so a parse failure leaves the table
			// untouched.
			List parsed = new ChannelParser(baseUrl + channelsPath + "canales.xml").parseChannels();
			SQLiteDatabase db = database.getWritableDatabase();
			// The delete and all inserts share one transaction. Unless setTransactionSuccessful is
			// reached, endTransaction rolls back and the previous channel rows stay.
			db.beginTransaction();
			try {
				db.delete("channels", null, null);
				for (Object item : parsed) {
					Channel channel = (Channel) item;
					ContentValues values = new ContentValues();
					values.put("channelName", channel.channelName);
					values.put("channelPath", channel.channelPath);
					values.put("channelImg", channel.channelImg);
					values.put("channelCategory", channel.channelCategory);
					values.put("hostedChannel", channel.hostedChannel);
					db.insert("channels", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Both UI callbacks are posted only after the rows are committed; when an exception is
			// caught, neither runs.
			getSherlockActivity().runOnUiThread(new ChannelsUpdatedRunnable(this));
			getSherlockActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new ChangelogTask(TabChannels.this).execute();
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
			result = "FAIL";
		}
		handler.sendMessage(handler.obtainMessage(0, result));
	}

	//Método que lee los canales de la categoría seleccionada, marcando los favoritos
	final ArrayList<Channel> readChannels() {
		String category = UtilsActivity.getSelectedCategory(getSherlockActivity());
		ArrayList<Channel> channels = new ArrayList<Channel>();
		Cursor cursor = database.getReadableDatabase().rawQuery(
				"SELECT channelName, channelPath, channelImg, channelCategory, hostedChannel,"
				+ " channelName IN (SELECT channelName FROM favoriteChannels) FROM channels"
				+ " WHERE ? = 'Todos' OR channelCategory LIKE ? ORDER BY _id",
				new String[] { category, "%" + category + "%" });
		while (cursor.moveToNext()) {
			channels.add(new Channel(cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getInt(5) == 1));
		}
		cursor.close();
		return channels;
	}

	//Método que muestra la lista y descarga los logos que faltan
	final void refreshList() {
		categoryButton.setText("Categoría: " + UtilsActivity.getSelectedCategory(getSherlockActivity()));
		adapter = new ChannelListAdapter(this, getSherlockActivity(), channelList);
		listView.setAdapter(adapter);
		logoList = new ArrayList<NameValuePair>();
		for (Channel channel : channelList) {
			// Only logos missing from logoDir are queued, and the download task starts only when
			// at least one is queued.
			if (!new File(logoDir, channel.channelImg + ".png").exists()) {
				logoList.add(new NameValuePair(baseUrl + channelsPath + "logos/" + channel.channelImg + ".png", channel.channelImg));
			}
		}
		if (!logoList.isEmpty()) new ImageDownloadTask(this).execute();
	}

	/**
	 * Stores the version through the same helper LoaderActivity uses to seed it, so the next start
	 * compares against this value.
	 */
	final void updateChannelsVersion(int version) {
		UtilsActivity.saveChannelVersion(getSherlockActivity(), version);
	}

	final void addFavorite(String channelName) {
		ContentValues values = new ContentValues();
		values.put("channelName", channelName);
		database.getWritableDatabase().insert("favoriteChannels", null, values);
	}

	final void removeFavorite(String channelName) {
		// Removes every favoriteChannels row with that name.
		database.getWritableDatabase().delete("favoriteChannels", "channelName = ?", new String[] { channelName });
	}

	//La pantalla de preferencias (código 1) vuelve con la categoría guardada
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 rereads the category and rebuilds the list whatever the result code is.
		if (requestCode == 1) {
			channelList = readChannels();
			refreshList();
		}
	}
}
