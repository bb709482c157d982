package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Key wallet entries (title, content, description, date) in SQLite. Entries are returned as
 * "_id``title``content``desc``date" records.
 */
public class KeyManager extends SQLiteOpenHelper {

	private static final String TABLE = "key_wallet";

	private String[] cache;

	public KeyManager(Context context) {
		super(context, "key_wallet.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, description TEXT, date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static ContentValues values(String title, String content, String desc, String date) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content);
		values.put("description", desc);
		values.put("date", date);
		return values;
	}

	/** Returns the new row id, or -1 on failure. */
	public long insert(String title, String content, String desc, String date) {
		cache = null;
		return getWritableDatabase().insert(TABLE, null, values(title, content, desc, date));
	}

	/** Returns the number of rows changed. */
	public long update(String id, String title, String content, String desc, String date) {
		cache = null;
		return getWritableDatabase().update(TABLE, values(title, content, desc, date), "_id = ?", new String[]{id});
	}

	/** Returns the number of rows deleted. */
	public long delete(String id) {
		cache = null;
		return getWritableDatabase().delete(TABLE, "_id = ?", new String[]{id});
	}

	/** Every entry as "_id``title``content``desc``date", or null when there is none. */
	public String[] selectAll() {
		if (cache != null) {
			return cache;
		}
		ArrayList<String> list = new ArrayList<>();
		try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"_id", "title", "content", "description", "date"}, null, null, null, null, "_id")) {
			while (c.moveToNext()) {
				list.add(c.getString(0) + "``" + c.getString(1) + "``" + c.getString(2) + "``" + c.getString(3) + "``" + c.getString(4));
			}
		}
		cache = list.isEmpty() ? null : list.toArray(new String[0]);
		return cache;
	}

	/** Deletes every entry. */
	public void clear() {
		cache = null;
		getWritableDatabase().delete(TABLE, null, null);
	}

	public void setCache(String[] entries) {
		cache = entries;
	}
}
