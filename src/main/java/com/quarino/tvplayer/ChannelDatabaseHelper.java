/*
 * Creates the SQLite schema for channel data: a channels table holding name, path, image, category
 * and hosted flag, and a favoriteChannels table keyed by channel name.
 */
package com.quarino.tvplayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ChannelDatabaseHelper extends SQLiteOpenHelper {

	public ChannelDatabaseHelper(Context context, String name) {
		// Schema version 1 with a null cursor factory, which uses the default cursors.
		super(context, name, null, 1);
	}

	/**
	 * hostedChannel is stored as text defaulting to 'true', and existsImg is an integer flag
	 * defaulting to 0.
	 */
	private String channelsTableSql = "CREATE TABLE IF NOT EXISTS channels(_id INTEGER PRIMARY KEY, channelName TEXT, channelPath TEXT, channelImg TEXT, existsImg INTEGER DEFAULT 0, channelCategory TEXT, hostedChannel TEXT DEFAULT 'true')";
	private String favoritesTableSql = "CREATE TABLE IF NOT EXISTS favoriteChannels(_id INTEGER PRIMARY KEY, channelName TEXT)";

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps these statements from failing when a table is already there.
		db.execSQL(this.channelsTableSql);
		db.execSQL(this.favoritesTableSql);

	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
