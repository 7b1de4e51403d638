/*
 * Opens the SQLite database named irunaClient at schema version 1 and creates the five-column
 * shortcut_tbl table when the database is first made. onUpgrade is empty, so a later version
 * number leaves the existing table untouched.
 */
package com.galnenia.iruna_alpha.skill;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ShortcutDatabase extends SQLiteOpenHelper
{
	public ShortcutDatabase(final Context context)
	{
		super(context, "irunaClient", null, 1);
	}
	
	@Override
	public final void onCreate(final SQLiteDatabase sqLiteDatabase)
	{
		try
		{
			// An SQLException here is swallowed, so creation reports no error and the table may be
			// absent.
			sqLiteDatabase.execSQL("create table shortcut_tbl(paleteIndex integer ,avateruuid Integer,type Integer,skillid Integer,skillLv Integer);");
		}
		catch (SQLException ex) {}
	}
	
	@Override
	public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion)
	{
	}
}
