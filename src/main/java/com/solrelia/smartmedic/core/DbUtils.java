/*
 * Opens the app's smartmedic1.db under the files directory and closes databases and cursors
 * without letting close errors escape. openDb never creates the file: when it is absent it only
 * logs the path and returns null, so callers must check for null.
 */
package com.solrelia.smartmedic.core;

import crypto.rsa.DerReader;

import app.nativeloader.DebugLog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public abstract class DbUtils {
	public static SQLiteDatabase openDb( Context context )
	{
        SQLiteDatabase database = null;
        
        String finalPath = context.getFilesDir().getAbsolutePath()+"/smartmedic1.db";
        
        File dbFile = new File( finalPath );
        if( dbFile.exists() == true )
        {
        	// Opened read-write because ConfigStore.saveProperty writes through this same helper.
        	database = SQLiteDatabase.openDatabase( dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE );
        }
        else
        {
        	DebugLog.log( "mvaccine", finalPath+ DerReader.decode("") );
        }
        
        return database;
	}
	
	/**
	 * Both close wrappers accept null and swallow any exception thrown by close.
	 */
	public static void closeDb( SQLiteDatabase db )
	{
		closeDbQuietly( db );
	}
	
	public static void closeCursor( Cursor cursor )
	{
		closeCursorQuietly( cursor );
	}

	public static void closeDbQuietly( SQLiteDatabase db )
	{
		if( db != null )
		{
			try
			{
				db.close();
			}
			catch( Exception ignore )
			{
				//No.Do nothing!!!!!
			}
		}
	}

	public static void closeCursorQuietly( Cursor cursor )
	{
		if( cursor != null )
		{
			try
			{
				cursor.close();
			}
			catch( Exception ignore )
			{
				//No.Do nothing!!!!!
			}
		}
	}
}
