package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the log-collection consent in a one-row table: 1 = agreed, 0 = not agreed.
 */
public class LogAgreeDb extends SQLiteOpenHelper {

	private static final String TABLE = "log_agree";

	public LogAgreeDb(Context context) {
		super(context, "log_agree.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, agree INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Returns the stored consent, or -1 when no row is stored yet. */
	public int getAgree() {
		try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"agree"}, null, null, null, null, "_id", "1")) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	/** Returns the new row id, or -1 on failure. */
	public long insertAgree(int agree) {
		ContentValues values = new ContentValues();
		values.put("agree", agree);
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/** Returns the number of rows changed. */
	public long updateAgree(int agree) {
		ContentValues values = new ContentValues();
		values.put("agree", agree);
		return getWritableDatabase().update(TABLE, values, null, null);
	}
}
