/*
 * Lists favorite channels by matching favoriteChannels against the channels table that TabChannels
 * fills, and shows them with FavoriteListAdapter. onCreateView starts FavoritesExtrasLoader on a
 * thread, and cargarFavoritos reports to FavoritesHandler. reloadFavorites starts
 * FavoritesRefreshRunnable only when TabChannels has flagged a change. The long-press context menu
 * removes the entry at selectedPosition and redraws the list from the database.
 */
package com.quarino.tvplayer;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

/**
 * Favorites tab: lists the favorite channels, plays one on a tap and removes one through the
 * context menu of a long press.
 */
public final class TabFavorites extends SherlockFragment {

	private static final int MENU_REMOVE = 1;

	//Variables globales
	ArrayList<Channel> favoriteChannels = new ArrayList<Channel>();
	ListView listView;
	/**
	 * Index into favoriteChannels used by the context menu and the removal; it has to be set
	 * before the menu opens, or both act on another row.
	 */
	int selectedPosition;
	String baseUrl = TabChannels.SERVER_URL;
	String playerPath = TabChannels.HOSTED_PATH;
	String setFlash;
	int channelsVersion, mChannelsVersion;
	ProgressDialog progressDialog;
	private FavoritesHandler handler;
	private ChannelDatabaseHelper database;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (ListView) inflater.inflate(R.layout.tab_favorites, container, false);
		listView.setOnItemClickListener(new FavoriteItemClickListener(this));
		listView.setOnItemLongClickListener(new FavoriteItemLongClickListener(this));
		registerForContextMenu(listView);
		database = new ChannelDatabaseHelper(getSherlockActivity(), TabChannels.DATABASE_NAME);
		handler = new FavoritesHandler(this);
		new Thread(new FavoritesExtrasLoader(this)).start();
		return listView;
	}

	final void cargarFavoritos() {
		// Loads nothing itself: it only sends SUCCESS as message 0 to FavoritesHandler.
		handler.sendMessage(handler.obtainMessage(0, "SUCCESS"));
	}

	final ArrayList<Channel> getFavorites() {
		ArrayList<Channel> favorites = new ArrayList<Channel>();
		// A favorite whose name is not in channels is not listed. Rows are sorted by name, and
		// each one is flagged as a favorite.
		Cursor cursor = database.getReadableDatabase().rawQuery(
				"SELECT channelName, channelPath, channelImg, channelCategory, hostedChannel FROM channels"
				+ " WHERE channelName IN (SELECT channelName FROM favoriteChannels) ORDER BY channelName", null);
		while (cursor.moveToNext()) {
			favorites.add(new Channel(cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), true));
		}
		cursor.close();
		return favorites;
	}

	final void showFavorites() {
		listView.setAdapter(new FavoriteListAdapter(this, getSherlockActivity(), favoriteChannels));
	}

	//Método que recarga los favoritos cuando cambiaron en la pestaña de canales
	final void reloadFavorites() {
		// Reloads only when TabChannels.favoritesChanged is set; this method does not clear the
		// flag.
		if (TabChannels.favoritesChanged) {
			progressDialog = ProgressDialog.show(getSherlockActivity(), "", "Cargando favoritos...");
			new Thread(new FavoritesRefreshRunnable(this)).start();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(favoriteChannels.get(selectedPosition).channelName);
		menu.add(0, MENU_REMOVE, 0, "Eliminar de favoritos");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != MENU_REMOVE) return super.onContextItemSelected(item);
		// Deletes by name, then rereads the whole list so the positions match the new adapter.
		database.getWritableDatabase().delete("favoriteChannels", "channelName = ?",
				new String[] { favoriteChannels.get(selectedPosition).channelName });
		favoriteChannels = getFavorites();
		showFavorites();
		return true;
	}
}
