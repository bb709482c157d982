/*
 * Mirrors a key/value table from the app's SQLite file into one shared static Properties object.
 * loadProperties clears that object and refills it from every row a query returns. saveProperty
 * runs a statement bound to value then key, and copies the pair into the cache only when the
 * database opened. Both print and rethrow any exception, and close what they opened.
 */
package com.solrelia.smartmedic.core;

import crypto.rsa.XorStringDecoderA;
import crypto.rsa.XorStringDecoderC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Properties;

public final class ConfigStore {
	public static Properties cachedProperties = new Properties();

	public Properties loadProperties( Context context ) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		Properties properties = cachedProperties;
		// Clearing first drops keys that are no longer in the table. If the database file is
		// missing, the cache is returned empty.
		properties.clear();

		try {
			String query = XorStringDecoderC.decode("");
			database = DbUtils.openDb(context);
			if (database != null) {
				cursor = database.rawQuery(query, null);
				while (cursor.moveToNext()) {
					String value = cursor.getString(cursor.getColumnIndex(XorStringDecoderA.decode("")));
					// A null column becomes an empty string because Properties.setProperty rejects
					// null values with a NullPointerException.
					if (value == null) {
						value = "";
					}

					String key = cursor.getString(cursor.getColumnIndex(XorStringDecoderC.decode("")));
					properties.setProperty(key, value);
				}
			}
        } catch( Exception e )
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
			DbUtils.closeCursor( cursor );
			DbUtils.closeDb( database );
        }
        return cachedProperties;
	}

	public void saveProperty( Context context, String key, String value ) {
		SQLiteDatabase database = null;
		try {
			String str = XorStringDecoderA.decode("");
			database = DbUtils.openDb(context);
			if (database != null) {
				database.execSQL (str, new Object[] { value, key });
				// The cache is updated only after execSQL returns, so a failed write leaves the
				// cached value unchanged.
				cachedProperties.setProperty(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			DbUtils.closeDb( database );
		}
	}
}
