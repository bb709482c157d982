/*
 * Stores one row per tracked app in a SQLite table reached through one shared helper instance.
 * Callers get the helper from getInstance. They then read rows as lists of string maps, add rows
 * with insertRecord, and prune rows whose packages are gone with removeUninstalled, which deletes
 * through deleteRecord. Every read and write goes through getDatabase, which also keeps the handle
 * that closeDatabase closes. All SQL text and map keys are decoded strings, and values are joined
 * into statements by concatenation.
 */
package app.notify;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.nativeloader.DebugLog;
import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RecordDatabase extends SQLiteOpenHelper {

    // -- フィールド変数 --
    private static String tag = "";

    /**
     * Process-wide singleton, set by the first getInstance call and never reset here.
     */
    private static RecordDatabase instance;
    /**
     * Last handle from getWritableDatabase; it stays null until getDatabase first runs, so
     * closeDatabase does nothing before then.
     */
    private SQLiteDatabase database;

    // -- コンストラクタ --
    private RecordDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // -- 内部処理 --
    private synchronized SQLiteDatabase getDatabase() {
        // getWritableDatabase opens the file on first use, running onCreate or onUpgrade as
        // needed. On later calls it returns the same handle while that handle stays open.
        database = getWritableDatabase();
        return database;
    }

    // -- メソッド --
    public static synchronized RecordDatabase getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Only the first call's context, name, factory and version take effect; later calls get
        // the existing helper whatever they pass.
        if (instance == null) {
            instance = new RecordDatabase(context, name, factory, version);
        }
        return instance;
    }

    /**
     * Each row becomes a HashMap of its first six columns, read as strings under decoded keys. If
     * an exception occurs mid-scan, it is printed and the rows read so far are still returned. The
     * close sits after the catch, so the cursor is closed in both cases.
     */
    public ArrayList loadAllRecords() {
        DebugLog.log(tag, PrefStore.unmask(""));

        ArrayList result = new ArrayList();
        String query = StringDecoder.decode("");
        Cursor cursor = getDatabase().rawQuery(query, null);

        // クエリーの実行
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Map item = new HashMap();
                    item.put(PrefStore.unmask(""), cursor.getString(0));
                    item.put(StringDecoder.decode(""), cursor.getString(1));
                    item.put(PrefStore.unmask(""), cursor.getString(2));
                    item.put(StringDecoder.decode(""), cursor.getString(3));
                    item.put(PrefStore.unmask(""), cursor.getString(4));
                    item.put(StringDecoder.decode(""), cursor.getString(5));

                    DebugLog.log(tag, PrefStore.unmask("") + cursor.getString(2) + StringDecoder.decode("") + cursor.getString(3));
                    
                    // -- 必要アイテムリストに追加 --
                    result.add(item);
                    // Without this step isAfterLast would never become true and the loop would not
                    // end.
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        DebugLog.log(tag, PrefStore.unmask("") + result.size());
        return result;
    }

    public ArrayList loadRecordsByType(final int rType) {
        DebugLog.log(tag, StringDecoder.decode(""));
        ArrayList result = new ArrayList();

        // The type number is spliced between two decoded fragments to form the query text.
        String query = PrefStore.unmask("") + rType + StringDecoder.decode("");
        Cursor cursor = getDatabase().rawQuery(query, null);

        // クエリーの実行
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Map item = new HashMap();
                    item.put(PrefStore.unmask(""), cursor.getString(0));
                    item.put(StringDecoder.decode(""), cursor.getString(1));
                    item.put(PrefStore.unmask(""), cursor.getString(2));
                    item.put(StringDecoder.decode(""), cursor.getString(3));
                    item.put(PrefStore.unmask(""), cursor.getString(4));

                    DebugLog.log(tag, StringDecoder.decode("") + cursor.getString(2) + PrefStore.unmask("") + cursor.getString(3));
                    // -- 必要アイテムリストに追加 --
                    result.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        DebugLog.log(tag, StringDecoder.decode("") + result.size());
        return result;
    }

    /**
     * mode is 0 by default, 1 when the label contains the first marker, and 2 when it contains the
     * second. The first test wins if both are present, and only in the mode 2 case is a fragment
     * stripped from the label at this point.
     */
    public void insertRecord(String aid, final String packageName, String labelName, String currentStatus) {
        int mode = 0;
        if (labelName.contains(PrefStore.unmask(""))) {
            mode = 1;
        } else if (labelName.contains(StringDecoder.decode(""))) {
            labelName = labelName.replace(PrefStore.unmask(""), "");
            mode = 2;
        }

        // SQLiteDatabaseインスタンス生成
        SQLiteDatabase db = getDatabase();

        // A second strip runs for any label containing the checked fragment, whatever mode was
        // chosen.
        String fixedLabelName = labelName.contains(StringDecoder.decode("")) ? labelName.replace(PrefStore.unmask(""), "") : labelName;
        
        // SQL文の生成と実行
        String sql = StringDecoder.decode("") + aid + PrefStore.unmask("") + packageName + StringDecoder.decode("") + fixedLabelName + PrefStore.unmask("") + currentStatus + StringDecoder.decode("") + mode + PrefStore.unmask("");

        db.execSQL(sql);
    }
    
    /**
     * Mutates and returns the same list that was passed in. getPackageInfo throws
     * NameNotFoundException for an uninstalled package, and a null result is turned into an
     * exception. Either way the row is deleted by its aid and the entry is dropped from the list.
     */
    public ArrayList removeUninstalled(final PackageManager packageManager, ArrayList existsDatas) {
        DebugLog.log(tag, StringDecoder.decode(""));

        Map pickupData = new HashMap();
        for (int i = 0; i < existsDatas.size(); i++) {
            Map data = (Map) existsDatas.get(i);
            String packageName = (String) data.get(PrefStore.unmask(""));
            DebugLog.log(tag, StringDecoder.decode("") + packageName);

            try {
                // データベースの各アプリがインストールされているかチェックする
                if (packageManager.getPackageInfo(packageName, 0) == null) {
                    throw new Exception();
                }
            } catch (Exception e) {
                String targetAid = (String) data.get(PrefStore.unmask(""));
                deleteRecord(targetAid);
                // remove(Object) drops the first entry equal to this map. Example: with [A, B, C]
                // and B missing at i = 1, C shifts to index 1, i drops to 0, and the loop's i++
                // checks C next.
                existsDatas.remove(existsDatas.get(i));
                // 削除で詰まった次の要素を飛ばさない
                i--;
            }
        }
        return existsDatas;
    }

    /**
     * Reads every row the query returns and compares column 2 with the package name in Java,
     * stopping at the first match. Returns false when there are no rows or an exception is caught.
     */
    public boolean hasRecord(final String packageName) {
        boolean result = false;
        String query = PrefStore.unmask("");
        Cursor cursor = getDatabase().rawQuery(query, null);

        // クエリーの実行
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (packageName.equals(cursor.getString(2)) || cursor.getString(2).equals(packageName)) {
                        result = true;
                        break;
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return result;
    }

    /**
     * Closes only the handle cached by getDatabase; a later getDatabase call reopens the database
     * through getWritableDatabase.
     */
    public synchronized void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    // データベースが無い場合に実行される(必ずテーブル作成が必要)
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper calls this only when the database file has no schema yet; it runs one decoded
        // statement.
        db.execSQL(PrefStore.unmask(""));
    }

    // 上位互換バージョンが発行された場合に実行される
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs one decoded statement and then onCreate again; oldVersion and newVersion are not
        // consulted.
        db.execSQL(StringDecoder.decode(""));
        onCreate(db);
    }

    public void clearRecords() {
        String sql = StringDecoder.decode("");
        getDatabase().execSQL(sql);
    }

    /**
     * The aid sits between two decoded fragments; removeUninstalled depends on this method to drop
     * rows.
     */
    public void deleteRecord(String targetAid) {
        String sql = StringDecoder.decode("") + targetAid + PrefStore.unmask("");
        getDatabase().execSQL(sql);
    }

    /**
     * Maps six columns per row, like loadAllRecords, but reads them from its own decoded query.
     */
    public ArrayList loadAllRecordsDetailed() {
        DebugLog.log(tag, PrefStore.unmask(""));

        ArrayList result = new ArrayList();
        String query = StringDecoder.decode("");
        Cursor cursor = getDatabase().rawQuery(query, null);

        // クエリーの実行
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Map item = new HashMap();
                    item.put(PrefStore.unmask(""), cursor.getString(0));
                    item.put(StringDecoder.decode(""), cursor.getString(1));
                    item.put(PrefStore.unmask(""), cursor.getString(2));
                    item.put(StringDecoder.decode(""), cursor.getString(3));
                    item.put(PrefStore.unmask(""), cursor.getString(4));
                    item.put(StringDecoder.decode(""), cursor.getString(5));

                    DebugLog.log(tag, PrefStore.unmask("") + cursor.getString(2) + StringDecoder.decode("") + cursor.getString(3));

                    // -- 必要アイテムリストに追加 --
                    result.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        DebugLog.log(tag, PrefStore.unmask("") + result.size());
        return result;
    }

    public ArrayList loadRecordsByGroup(int rGroup) {
        DebugLog.log(tag, StringDecoder.decode(""));
        ArrayList result = new ArrayList();

        // The group number is spliced in the same way loadRecordsByType splices the type, and each
        // row maps to the same five columns.
        String query = PrefStore.unmask("") + rGroup + StringDecoder.decode("");
        Cursor cursor = getDatabase().rawQuery(query, null);

        // クエリーの実行
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Map item = new HashMap();
                    item.put(PrefStore.unmask(""), cursor.getString(0));
                    item.put(StringDecoder.decode(""), cursor.getString(1));
                    item.put(PrefStore.unmask(""), cursor.getString(2));
                    item.put(StringDecoder.decode(""), cursor.getString(3));
                    item.put(PrefStore.unmask(""), cursor.getString(4));

                    DebugLog.log(tag, StringDecoder.decode("") + cursor.getString(2) + PrefStore.unmask("") + cursor.getString(3));
                    // -- 必要アイテムリストに追加 --
                    result.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        DebugLog.log(tag, StringDecoder.decode("") + result.size());
        return result;
    }

}
