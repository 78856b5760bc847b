/*
 * Provides the game database by copying a prebuilt file from assets into the app's database
 * folder. Initialize must run first, because it sets the static paths that isInitialized and the
 * copy read. It then copies only when the existing file cannot be opened or its version differs
 * from DB_VERSION_GAME. DbAdapter later opens the copied file through this helper under the same
 * name.
 */
package com.garbevan.guesswordfr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLhelper extends SQLiteOpenHelper {
    private final static String LOG_TAG = SQLhelper.class.getCanonicalName();

    /**
     * Both stay empty until Initialize fills them. The asset and the database use the same file
     * name.
     */
    private static String DB_FOLDER = "";
    private static String DB_PATH_GAME = "";

    private static final String DB_ASSETS_PATH_GAME = "com.facebook.katana.jar";
    private static final String DB_NAME_GAME = "com.facebook.katana.jar";
    private static final int DB_VERSION_GAME = 1;

    private static final int DB_FILES_COPY_BUFFER_SIZE = 8192;

    public SQLhelper(Context context) {
        super(context, DB_NAME_GAME, null, DB_VERSION_GAME);
    }

    public static void Initialize() {
        // getDatabasePath gives the full file path; its parent is the folder, and the file path is
        // rebuilt from it below.
        DB_FOLDER = App.getInstance().getApplicationContext().getDatabasePath(DB_NAME_GAME).getParent();

        DB_PATH_GAME = DB_FOLDER + "/" + DB_NAME_GAME;

        if (!isInitialized()) {
            copyInialDBfromAssets();
        }
    }

    private static void copyInialDBfromAssets() {
        final Context ctx = App.getInstance().getApplicationContext();


        InputStream dbInFile = null;
        OutputStream dbOutFile = null;

        try {
            dbInFile = new BufferedInputStream(ctx.getAssets().open(
                    DB_ASSETS_PATH_GAME), DB_FILES_COPY_BUFFER_SIZE);

            File d = new File(DB_FOLDER);
            if (!d.exists()) {
                // mkdir creates only this last folder level.
                d.mkdir();
            }

            dbOutFile = new BufferedOutputStream(new FileOutputStream(DB_PATH_GAME), DB_FILES_COPY_BUFFER_SIZE);

            byte[] buffer = new byte[DB_FILES_COPY_BUFFER_SIZE];
            int length;
            // Copies in 8192-byte chunks; read returns -1 at end of stream, which stops the loop.
            while ((length = dbInFile.read(buffer)) > 0) {
                dbOutFile.write(buffer, 0, length);
            }

            dbOutFile.flush();
        } catch (IOException e) {
            // A partial copy is removed, so the next start copies again.
            Log.e(LOG_TAG, "Copying the database failed", e);
            new File(DB_PATH_GAME).delete();
        } finally {
            try {
                if (dbOutFile != null) dbOutFile.close();
            } catch (IOException e) {
            }
            try {
                if (dbInFile != null) dbInFile.close();
            } catch (IOException e) {
            }
        }
    }

    private static boolean isInitialized() {
        SQLiteDatabase checkDB = null;
        // Stays false when opening fails, so a missing or unreadable file leads to a fresh copy.
        Boolean correctVersion = false;

        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH_GAME, null, SQLiteDatabase.OPEN_READONLY);
            // The version is read before the close in finally. A prebuilt asset whose version is
            // not 1 is therefore copied again on every start.
            correctVersion = (checkDB.getVersion() == DB_VERSION_GAME);
        } catch (SQLiteException e) {
            Log.w(LOG_TAG, e.getMessage());
        } finally {
            if (checkDB != null) {
                checkDB.close();
            }
        }

        return checkDB != null && correctVersion;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The copied file already has version 1, so SQLiteOpenHelper calls neither callback. If
        // the file were missing or had version 0, getWritableDatabase would reach this onCreate
        // and throw.
        throw new SQLiteException("This method should never be called.");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        throw new SQLiteException("This method should never be called.");

    }

}
