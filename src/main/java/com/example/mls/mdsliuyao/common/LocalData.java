package com.example.mls.mdsliuyao.common;

import android.os.Environment;

import java.io.File;

/**
 * The app's files, kept in one folder on the external storage.
 */
public class LocalData {
    static final String FOLDER = "mdsliuyao";

    private File folder() {
        File dir = new File(Environment.getExternalStorageDirectory(), FOLDER);
        dir.mkdirs();
        return dir;
    }

    /** The collection database, which 转出 uploads. */
    public String getExportFilePath() {
        return new File(folder(), "collection.db").getPath();
    }

    /** Where 转入 downloads another phone's collection database. */
    public String getImportFilePath() {
        return new File(folder(), "collection_import.db").getPath();
    }

    /** Ends an import once its rows are merged: the downloaded file is removed. */
    public void applyImportedData() {
        new File(getImportFilePath()).delete();
    }
}
