/*
 * Opens the SQLite file smartmedic.db in the app's private files directory, and closes cursors and
 * databases while ignoring null and any exception thrown by close.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public abstract class DbHelper {
  public static SQLiteDatabase openDatabase(Context paramContext) {
    // The path is the files directory plus "/smartmedic.db". Flags 0 opens the file read-write
    // without the create flag, so opening fails if the file does not exist yet.
    return SQLiteDatabase.openDatabase(new File(new StringBuilder().insert(0, paramContext.getFilesDir().getAbsolutePath()).append("/smartmedic.db").toString()).getAbsolutePath(), null, 0);
  }
  
  public static void closeCursorQuietly(Cursor paramCursor)
  {
    // Passing null does nothing, so a caller can hand over a cursor that was never assigned, for
    // example after its query threw.
    if (paramCursor != null) {
      try {
        paramCursor.close();
        return;
      }
      catch (Exception localException) {}
    }
  }
  
  public static void closeDatabaseQuietly(SQLiteDatabase paramSQLiteDatabase)
  {
    // Relies on closeDatabase for the null check and for swallowing close failures.
    closeDatabase(paramSQLiteDatabase);
  }
  
  public static void closeCursor(Cursor paramCursor) {
    closeCursorQuietly(paramCursor);
  }
  
  public static void closeDatabase(SQLiteDatabase paramSQLiteDatabase)
  {
    if (paramSQLiteDatabase != null) {
      try {
        paramSQLiteDatabase.close();
        return;
      }
      catch (Exception localException) {}
    }
  }
}
