/*
 * Holds one SQLiteDatabase handle on the collection file. The constructor opens or creates the
 * file and its table, and each method returns null, 0 or false when the handle is null, whether
 * after a failed open or after close. ShowLiuYaoForm and the tests create one instance per
 * operation and close it afterwards. mergeImportedData reads the import file read-only and copies
 * rows column by column, using the COLUMNS order that both files share.
 */
package com.example.mls.mdsliuyao.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The saved readings, in the SQLite file at LocalData's export path.
 */
public class CollectionDb {
    /**
     * Positions in COLUMNS matter: mergeImportedData reads yao_data at index 2 and
     * qustion_save_time at index 10.
     */
    static final String TABLE = "collection";
    // In the order the collection list reads them. question_for holds "name#note".
    static final String COLUMNS = "id, question_for, yao_data, gua_name, changed_gua_name, "
            + "year, month, day, hour, minute, qustion_save_time";

    private SQLiteDatabase db = null;

    public CollectionDb() {
        try {
            db = SQLiteDatabase.openOrCreateDatabase(new LocalData().getExportFilePath(), null);
            db.execSQL("create table if not exists " + TABLE + " (id integer primary key autoincrement, "
                    + "question_for text, yao_data text, gua_name text, changed_gua_name text, "
                    + "year integer, month integer, day integer, hour integer, minute integer, "
                    + "qustion_save_time integer)");
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure after the open closes the handle, so isValid reports false and later calls
            // return their empty results.
            close();
        }
    }

    public boolean isValid() {
        return db != null;
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * One page, newest first. whereClause is empty or a whole "where ..." clause.
     */
    public Cursor queryPage(int pageIndex, int pageSize, String whereClause) {
        if (db == null) {
            return null;
        }
        // Example: pageIndex 2 with pageSize 20 binds limit 20 offset 40, which gives rows 41 to
        // 60 in newest-first order. whereClause is pasted into the SQL text, while the limit and
        // offset are bound arguments.
        return db.rawQuery("select " + COLUMNS + " from " + TABLE + " " + whereClause
                        + " order by qustion_save_time desc limit ? offset ?",
                new String[]{"" + pageSize, "" + pageIndex * pageSize});
    }

    public int delete(int id) {
        if (db == null) {
            return 0;
        }
        // Returns the number of rows removed, 0 when no row has that id; ShowLiuYaoForm treats a
        // value below 1 as failure.
        return db.delete(TABLE, "id=?", new String[]{"" + id});
    }

    public int updateName(String name, int id) {
        if (db == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        // Only question_for changes; the caller passes the name and note already joined.
        values.put("question_for", name);
        return db.update(TABLE, values, "id=?", new String[]{"" + id});
    }

    /**
     * Adds the rows of the downloaded database that this one lacks; a reading is known by its
     * lines and its save time. False when that file is missing or unreadable.
     */
    public boolean mergeImportedData() {
        File imported = new File(new LocalData().getImportFilePath());
        if (db == null || !imported.exists()) {
            return false;
        }
        SQLiteDatabase in = null;
        Cursor c = null;
        try {
            in = SQLiteDatabase.openDatabase(imported.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            c = in.rawQuery("select " + COLUMNS + " from " + TABLE, null);
            String[] names = c.getColumnNames();
            while (c.moveToNext()) {
                // A row counts as present when both yao_data and save time match, so a reading
                // moved out and back in is not doubled; two readings that share both values are
                // treated as one.
                Cursor same = db.rawQuery("select id from " + TABLE + " where yao_data=? and qustion_save_time=?",
                        new String[]{c.getString(2), c.getString(10)});
                boolean has = same.getCount() > 0;
                same.close();
                if (has) {
                    continue;
                }
                ContentValues values = new ContentValues();
                // Starting at 1 skips id, so the local table assigns a fresh key and imported ids
                // never clash with local ones; each value is fetched with getString.
                for (int i = 1; i < names.length; i++) {
                    values.put(names[i], c.getString(i));
                }
                db.insert(TABLE, null, values);
            }
            // True even when no row was new. False covers a null handle, a missing file and any
            // error during the read or inserts; rows inserted before an error stay.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }
}
