/*
 * Looks up one row by key through LegacyDbHelper and returns two of its columns in a new HashMap,
 * or null when nothing matches. Only the first matching row is read. Exceptions are printed and
 * rethrown, and the cursor and database are closed in every case.
 */
package com.solrelia.smartmedic.core;

import crypto.rsa.StringResolver;
import crypto.rsa.XorStringDecoderB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public final class DbRecordReader {
	public Map queryRecord(Context context, String key){
		 SQLiteDatabase database = null;
		 Cursor cursor = null;
		try
		{
			database = LegacyDbHelper.openDatabase( context );
			String query = XorStringDecoderB.decode("");
			// The key is bound as a query argument rather than concatenated into the SQL.
			cursor = database.rawQuery( query, new String[]{ key } );
			if ( cursor.moveToNext() )
			{

				Map result = new HashMap();
				result.put(StringResolver.resolve(""), cursor.getString(cursor.getColumnIndex(XorStringDecoderB.decode(""))));
				result.put(StringResolver.resolve(""), cursor.getString(cursor.getColumnIndex(XorStringDecoderB.decode(""))));

				return result;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			LegacyDbHelper.closeCursor( cursor );
			LegacyDbHelper.closeDatabaseQuietly( database );
		}

		return null;
	}
}
