/*
 * Lists the JPG files in one webcam's recordings folder as rows of a temporary SQLite table and
 * returns a cursor over them, newest first. Each load empties the table and refills it from the
 * folder. A row stores the full path and the file name without its four-character extension as the
 * update value. The column constants give the positions in that table.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.loader.content.AsyncTaskLoader;

import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;
import co.torrafen.worldscope.app.lib.Util.Globals;

import java.io.File;
import java.io.FilenameFilter;

public class RecordingsTableLoader extends AsyncTaskLoader<Cursor> {

    public final static String DATABASE_TABLE = "recordingitems";
    /**
     * These indices match the creation order _id, path, updated, because the query requests all
     * columns.
     */
    public final static int colId = 0, colPath = 1, colUpdated = 2;
    private final long webcamId;
    public RecordingsTableLoader(Context context, long webcamId) {
        super(context);
        this.webcamId = webcamId;
    }

    @Override
    public Cursor loadInBackground() {
        SQLiteDatabase db = WorldscopeDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        // A TEMP table exists only for this database connection, and IF NOT EXISTS lets repeated
        // loads reuse it.
        db.execSQL("CREATE TEMP TABLE  IF NOT EXISTS "
                + DATABASE_TABLE + " ( "
                + "_id integer primary key autoincrement, "
                + "path TEXT, "
                + "updated INTEGER)");
        // Removes rows from the previous load so only files present now are listed.
        db.delete(DATABASE_TABLE,null,null);
        File dir = new File(Globals.RECORDINGS_IMAGE_FOLDER + "/" + webcamId);
        if (dir.exists() && dir.isDirectory()) {
            String[] files = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The match ignores case, so "12345.jpg" is accepted and the substring below
                    // yields "12345".
                    return name.toUpperCase().endsWith("JPG");
                }
            });
            ContentValues item = new ContentValues();
            for(String name : files) {
                item.clear();
                item.put("path", dir.getPath() + "/" + name);
                // Because the column has INTEGER affinity, numeric names are stored as numbers and
                // sort numerically.
                item.put("updated",name.substring(0,name.length()-4));
                db.insert(DATABASE_TABLE,null,item);
            }
        }

        // A missing folder still yields a cursor, just an empty one.
        return db.query(
                DATABASE_TABLE,
                null,
                null,
                null,
                null,
                null,
                "updated desc");
    }
}
