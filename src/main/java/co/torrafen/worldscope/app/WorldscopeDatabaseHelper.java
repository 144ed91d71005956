/*
 * Opens the app's SQLite database through one shared helper, creates the favorites, groups and
 * recordings tables, and migrates older schemas one version step at a time. Static nested helpers
 * take an already open SQLiteDatabase and do the reads and writes. FavoritesHelper keeps both
 * favorites and a browsing history in the favorites table, telling them apart by favgroup (9999
 * for history). It orders and steps through rows by sortorder, and exports groups to an XML file
 * or rebuilds them from one, fetching each non-custom webcam from the remote webcam service during
 * the import. FavgroupsHelper upserts group titles and RecordingsHelper upserts recording
 * schedules and removes their image folders.
 */
package co.torrafen.worldscope.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Xml;

import co.torrafen.worldscope.app.api.WindyAdapter;
import co.torrafen.worldscope.app.api.WindyApi;
import co.torrafen.worldscope.app.api.lookr.model.Response;
import co.torrafen.worldscope.app.lib.Database;
import co.torrafen.worldscope.app.lib.Util.Globals;
import co.torrafen.worldscope.app.lib.Util.Util;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * The SQLiteOpenHelper base runs onCreate or onUpgrade the first time a database is requested,
 * then hands out that same connection.
 */
public class WorldscopeDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used by onCreate, insertDefaultFavgroups and ubaciStare for string resources, preferences
     * and the content resolver.
     */
    private final Context context;
    private static final String DB_NAME = "worldscope";
    /**
     * onUpgrade has steps for old versions 1 through 9, so raising this number means adding a
     * matching case at the end of its switch.
     */
    private static final int DB_VERSION = 10;

    private static WorldscopeDatabaseHelper instance;
    /**
     * synchronized so two threads can't each build a helper. Only the context from the first call
     * is stored; contexts passed later are not used.
     */
    public static synchronized WorldscopeDatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new WorldscopeDatabaseHelper(context);
        return instance;
    }

    /**
     * A null cursor factory makes the framework use its default cursors.
     */
    private WorldscopeDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * getReadableDatabase opens, and if needed creates or upgrades, the database first, so the
     * source file exists before it is copied. The copy is named DB_NAME inside the folder
     * copyPathTo.
     */
    public void copyDatabaseTo(String copyPathTo) throws IOException {
        File src = new File(this.getReadableDatabase().getPath());
        File dst = new File(copyPathTo, DB_NAME);
        Util.copyFile(src, dst);
    }

    /**
     * Runs only when no database file exists yet, inside the framework's transaction, which
     * commits when this method returns normally.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // This column list must match the favorites table rebuilt in upgrade steps 5 and 6, or new
        // installs and upgraded ones end up with different schemas. Favorites and history rows
        // share this table and differ only in favgroup.
        String sql = ""+
            "create table favorites ("+
                " _id integer primary key autoincrement," +
                " webcamid integer default -1," +
                " title text not null," +
                " country text," +
                " city text," +
                " url text," +
                " recordmodified integer," +
                " recordcreated integer," +
                " sortorder integer," +
                " favgroup text," +
                " longitude real," +
                " latitude real," +
                " timezone_offset integer default 0," +
                " url_original text," +
                " url_direct text," +
                " direct_interval integer default -1," +
                " custom_webcam integer default 0," +
                " recording integer default 0," +
                " url_video text," +
                " url_timelapse text" +
                " );";
        db.execSQL(sql);

        // The groups table must exist before insertDefaultFavgroups writes its header rows into
        // "groups".
        sql = Database.Favgroups.CREATE_TABLE;
        db.execSQL(sql);

        sql = Database.Recordings.CREATE_TABLE;
        db.execSQL(sql);

        //create default favgroup headers
        try {
            // Exceptions here are only printed, so the empty tables above still commit even when
            // the default groups or imported images end up missing.
            insertDefaultFavgroups(db);
            // Needs the favorites table created above, since it inserts the imported images as
            // favorite rows.
            ubaciStare(db);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // create default favgroup headers
    private void insertDefaultFavgroups(SQLiteDatabase db) {
        WorldscopePreferences wp = WorldscopePreferences.getInstance(context);
        ContentValues cv = new ContentValues();
        // The history header goes in first with its fixed id. The loop then adds ids 1 to 10,
        // titled with default names 0 to 9 (for example i = 0 gives _id 1 with
        // getFavgroupDefaultName(0)).
        cv.put("_id", Database.Favgroups.FAVGROUP_HISTORY_ID);
        cv.put("title", context.getString(R.string.msgBrowsingHistory));
        // SQLiteDatabase.insert returns -1 instead of throwing when a row with that _id already
        // exists, so calling this again during an upgrade does not abort it.
        db.insert("groups", null, cv);
        for (int i = 0; i < 10; i++) {
            // The same ContentValues is reused; each put replaces the previous _id and title.
            cv.put("_id", i+1);
            cv.put("title", wp.getFavgroupDefaultName(i));
            db.insert("groups", null, cv);
        }
    }

    // upgrade steps fall through from the old version up; any failure stops the upgrade
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Computed once for the whole switch and used by steps 7 and 8.
        String savedImagesFolder = Environment.getExternalStorageDirectory() + "/Android/data/co.torrafen.worldscope.app/files";
        // The cases fall through on purpose, so a database at version N runs every step from N up
        // to the current version in order. A failed step throws, so the whole upgrade rolls back,
        // the old version stays and the upgrade runs again at the next open. The steps must stay
        // in ascending order.
        switch (oldVersion) {
            // The history table made here is dropped again in step 9.
            case 1:
                try {
                    //napravi tablicu history
                    String sqlHistory = "create table history (_id integer primary key not null " +
                            ", webcamid integer not null" +
                            ", title text not null" +
                            ", country text not null" +
                            ", city text not null" +
                            ", latitude real" +
                            ", longitude real" +
                            ", sortorder integer " +
                            "); ";
                    db.execSQL(sqlHistory);
                } catch (Exception ex) {
                    throw ex;
                }
            case 2:
                try {
                    // Existing rows take the column default, so every old favorite gets offset 0.
                    db.execSQL("alter table favorites add column timezone_offset integer default 0 ");
                } catch (Exception ex) {
                    throw ex;
                }
            case 3:
                try {
                    // execSQL runs only one statement, so the statements are joined with ';' and
                    // executeSqlScript splits them. The final update builds url_original with
                    // SQLite's || concatenation as the fixed prefix, then webcamid, then '.jpg'.
                    String sql = "alter table favorites add column url_original text;" +
                    "alter table favorites add column url_direct text;" +
                    "alter table favorites add column custom_webcam integer default 0;" +
                    "alter table favorites add column recording integer default 0;" +
                    "alter table favorites add column direct_interval integer default -1;" +
                    "alter table favorites add column url_video text;" +
                    "alter table favorites add column url_timelapse text;" +
                    "update favorites set url_original='http://images.webcams.travel/original/YOUR_API_KEY/' || webcamid || '.jpg' ";

                    // Its transaction nests inside the upgrade's, so a failing statement here also
                    // fails the surrounding upgrade.
                    executeSqlScript(db, sql);
                } catch (Exception ex) {
                    throw ex;
                }
            case 4:
                // The groups table has to be created before insertDefaultFavgroups fills it in
                // this same step.
                try {
                    //napravi tablicu fav_groups
                    db.execSQL(Database.Favgroups.CREATE_TABLE);

                    //obrisi stari favgroup history
                    db.execSQL("delete from history where _id>=25");

                    //insertOrUpdate default favgroups
                    insertDefaultFavgroups(db);
                } catch (Exception ex) {
                    throw ex;
                }
            case 5:
                try {
                    // SQLite here can't change columns in place, so the table is renamed,
                    // recreated with the full schema, copied back and the old copy dropped.
                    // Selecting NULL for _id gives every copied row a new autoincrement id, and
                    // custom_webcam is set to 0 on all copied rows.
                    String sql = "ALTER TABLE favorites RENAME TO favorites_temp;"+
                    "create table favorites ( _id integer primary key autoincrement, webcamid integer default -1, title text not null, country text, city text, url text, recordmodified integer, recordcreated integer, sortorder integer, favgroup text, longitude real, latitude real, timezone_offset integer default 0, url_original text, url_direct text, direct_interval integer default -1, custom_webcam integer default 0, recording integer default 0, url_video text, url_timelapse text );"+
                    "INSERT INTO  favorites (_id, webcamid, title, country, city, url, recordmodified, recordcreated, sortorder, favgroup, longitude, latitude, timezone_offset, url_original, url_direct, direct_interval, custom_webcam, recording, url_video, url_timelapse)  "+
                            "SELECT NULL, webcamid, title, country, city, url, recordmodified, recordcreated, sortorder, favgroup, longitude, latitude, timezone_offset, url_original, url_direct, direct_interval, 0 as custom_webcam, recording, url_video, url_timelapse "+
                            "FROM favorites_temp;"+
                            "DROP TABLE favorites_temp;";

                    executeSqlScript(db, sql);

                    // Runs after the table rebuild; failures on single files are logged inside
                    // deleteImageFolder and do not stop the upgrade.
                    deleteImageFolder();
                } catch (Exception ex) {
                    throw ex;
                }
            case 6:
                try {
                    // Same rebuild as step 5, so a database coming from version 5 or 6 gets its
                    // _id values reassigned and custom_webcam set to 0 here as well.
                    String sql = "ALTER TABLE favorites RENAME TO favorites_temp;"+
                    "create table favorites ( _id integer primary key autoincrement, webcamid integer default -1, title text not null, country text, city text, url text, recordmodified integer, recordcreated integer, sortorder integer, favgroup text, longitude real, latitude real, timezone_offset integer default 0, url_original text, url_direct text, direct_interval integer default -1, custom_webcam integer default 0, recording integer default 0, url_video text, url_timelapse text );"+
                    "INSERT INTO  favorites (_id, webcamid, title, country, city, url, recordmodified, recordcreated, sortorder, favgroup, longitude, latitude, timezone_offset, url_original, url_direct, direct_interval, custom_webcam, recording, url_video, url_timelapse)  "+
                            "SELECT NULL, webcamid, title, country, city, url, recordmodified, recordcreated, sortorder, favgroup, longitude, latitude, timezone_offset, url_original, url_direct, direct_interval, 0 as custom_webcam, recording, url_video, url_timelapse "+
                            "FROM favorites_temp;"+
                            "DROP TABLE favorites_temp;";

                    executeSqlScript(db, sql);
                } catch (Exception ex) {
                    throw ex;
                }

            case 7:
                try {
                    //preime u /.images
                    final String path = savedImagesFolder + "/images";
                    final String hiddenPath = savedImagesFolder + "/.images";
                    try {
                        File src = new File(path);
                        File target = new File(hiddenPath);
                        // renameTo returns false rather than throwing when the folder is missing
                        // or can't be moved, so this step never stops the upgrade; the inner catch
                        // only logs other errors.
                        src.renameTo(target);
                    } catch (Exception ex) {
                        Log.e("WorldScope", getClass().getSimpleName() + ": " + ex.getMessage());
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            case 8:
                //prebaci sve nefavorite lokalne spremljene slike, s imenima _199, u normalne, dakle 199
                try {
                    final String path = savedImagesFolder;
                    // The renames run on a new thread that the upgrade does not wait for. They sit
                    // outside the database transaction and still happen if a later step fails and
                    // rolls back.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File f = new File(path);
                            File[] files = f.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    // dir is the folder being listed, which is a directory, so the
                                    // test reduces to the leading underscore; for example
                                    // "_199.jpg" becomes "199.jpg" in the same folder.
                                    return (dir.isDirectory()) && (filename.startsWith("_"));
                                }
                            });
                            // listFiles returns null when the folder doesn't exist, and then
                            // nothing is renamed.
                            if (files != null) {
                                for (File file : files)
                                    file.renameTo(new File(file.getParent() + "/" + file.getName().substring(1)));
                            }
                        }
                    }).start();
                } catch (Exception ex) {
                    throw ex;
                }
            case 9:
                //add new tables
                try {
                    // Recordings table for databases created before it existed; fresh installs get
                    // it in onCreate.
                    db.execSQL(Database.Recordings.CREATE_TABLE);
                    // History moved into favorites under group 9999, so the separate history table
                    // is removed and its group header is added.
                    db.execSQL("drop table if exists history ");

                    //create default favgroup headers
                    ContentValues cv = new ContentValues();
                    cv.put("_id", Database.Favgroups.FAVGROUP_HISTORY_ID);
                    cv.put("title", context.getString(R.string.msgBrowsingHistory));
                    // Adds only the history header, because steps from 4 on already inserted the
                    // ten default groups.
                    db.insert("groups", null, cv);
                } catch (Exception ex) {
                    throw ex;
                }
        }
    }

    /**
     * Clears the old image folder left from before the step-5 rebuild.
     */
    private void deleteImageFolder() {
        String path = Environment.getExternalStorageDirectory() + "/torrafen.WorldScope.Images";
        File folder = new File(path);
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The folder being listed is always a directory, so this filter accepts every
                // entry, not only .jpg files, and the logged count covers them all.
                return (filename.endsWith(".jpg")) || dir.isDirectory();
            }
        });
        Log.d("WorldScope", String.format("deleting %d jpg images from /torrafen.WorldScope.Images", files == null ? 0 : files.length));
        if (files != null) {
            for (File file : files) {
                // File.delete returns false instead of throwing when it can't remove an entry,
                // such as a non-empty subfolder, so the catch only sees unchecked errors.
                try { file.delete(); }
                catch (Exception ex) { Log.e("WorldScope", "error deleting thumbnail " + file.getPath());}
            }
        }
        // Removes the folder itself; this only succeeds when everything inside it was deleted.
        folder.delete();
    }

    /**
     * Runs a ';'-separated script as one transaction. A statement that contains ';' inside a
     * string literal would be cut apart, so scripts passed here must not do that.
     */
    private boolean executeSqlScript(SQLiteDatabase db, String scriptsql) {
        String[] queries = scriptsql.split(";");
        db.beginTransaction();
        try {
            for(String sql : queries) {
                // Blank pieces are skipped; for example "a; ;b" splits into "a", " " and "b", and
                // only "a" and "b" run.
                if (!sql.trim().equalsIgnoreCase(""))
                    db.execSQL(sql);
            }
            // If any statement throws, this is never reached, endTransaction rolls back and the
            // exception goes to the caller, so the method only returns true.
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Turns older webcam images saved in the shared media store into favorites. It finds images
     * with the fixed media title, oldest first, stores each picture as a file under the old images
     * folder, adds a favorite row and deletes the media entry.
     */
    public void ubaciStare(SQLiteDatabase db) throws IOException {
        // move old webcam images from the media store into favorites
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.TITLE + "=?",
                new String[]{"Svjetozor webcam"}, MediaStore.Images.Media.DATE_ADDED);

        try {
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // The media description column holds the webcam id, which becomes both webcamid
                // and the file name.
                long wcid = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION));
                // Display names were stored URL-encoded, so decoding gives back the readable
                // title.
                String title = URLDecoder.decode(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
                double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));

                ContentValues cv = new ContentValues();
                cv.put("title", title);
                cv.put("webcamid", wcid);
                cv.put("country", "");
                cv.put("city", "");
                cv.put("url", "");
                cv.put("timezone_offset", "0");

                String fileName = Environment.getExternalStorageDirectory() + "/torrafen.WorldScope.Images/" + wcid +".jpg";

                long now = new Date().getTime();
                cv.put("recordcreated", now);
                cv.put("recordmodified", now);
                // sortorder uses the creation time, like insertOrUpdateFavorite, so imported rows
                // sort after older favorites in ascending order.
                cv.put("sortorder", now);
                // Group 0 is not among the groups insertDefaultFavgroups creates, which uses ids 1
                // to 10 and the history id.
                cv.put("favgroup", 0);
                cv.put("longitude", longitude);
                cv.put("latitude", latitude);

                FileOutputStream out = null;
                ByteArrayOutputStream baos = null;
                try {
                    Bitmap bmp;
                    try (InputStream in = context.getContentResolver().openInputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + _id))) {
                        bmp = BitmapFactory.decodeStream(in);
                    }
                    baos = new ByteArrayOutputStream();
                    // PNG is lossless, so Bitmap.compress ignores the quality 75, and the file
                    // gets PNG bytes even though its name ends in .jpg.
                    bmp.compress(Bitmap.CompressFormat.PNG, 75, baos);
                    byte[] ba = baos.toByteArray(); //save this output to file
                    out = new FileOutputStream(fileName);
                    out.write(ba);
                    // The row is inserted and the media entry deleted only after the file was
                    // written. If decoding yields null or any step throws, the exception is
                    // dropped and that image stays in the media store.
                    db.insert("favorites", null, cv);
                    context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String [] { "" + _id });
                } catch (Exception e) {
                    //ignore
                } finally {
                    // An IOException from close leaves ubaciStare; when called from onCreate it is
                    // caught and printed there.
                    if (out != null)
                        out.close();
                    if (baos != null)
                        baos.close();
                }

            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Favorite and history queries on the favorites table; every method takes an open database
     * from the caller.
     */
    public static class FavoritesHelper {
        public static int getFavoritesCount(SQLiteDatabase db) {
            // Counts every row, history entries included, since no favgroup filter is applied.
            Cursor crs = db.query(true, "favorites", new String[]{"_id"}, null, null, null, null, null, null);
            int num = crs.getCount();
            crs.close();
            return num;
        }

        /**
         * Records a visit in the history group, capped at 25 entries. sortorder is minus the
         * current time, so newer visits get smaller values; for example a visit at t=1000 stores
         * -1000 and one at t=2000 stores -2000.
         */
        public static boolean insertOrUpdateHistory(Context context, SQLiteDatabase db, WebcamExtended wc) {
            long wcid = wc.getWebcamId();
            // Custom webcams are never put into history.
            if (wc.getIsCustom()) return false;
            long affected = 0;
            ContentValues cv = new ContentValues();
            PreferenceManager.getDefaultSharedPreferences(context);
            cv.put("sortorder", -1 * new Date().getTime());
            Cursor crs = null;
            try {
                // An existing history row for this webcam only gets its sortorder refreshed.
                affected = db.update("favorites", cv, "webcamid="+wcid+" and favgroup=9999", null);
                if (affected == 0) {
                    cv.put("webcamid", wcid);
                    cv.put("title", wc.getTitle());

                    // In descending order the least negative sortorder comes first, which is the
                    // oldest visit; with -1000 and -2000, the -1000 row is the one overwritten.
                    crs = db.query("favorites", new String[]{"_id"}, "favgroup=9999", null, null, null, "sortorder DESC");
                    if (crs.getCount() < 25) {
                        cv.put("favgroup", Database.Favgroups.FAVGROUP_HISTORY_ID);
                        affected = db.insert("favorites", null, cv);
                    } else {
                        //overwrite the oldest record
                        crs.moveToFirst();
                        // The overwrite changes only webcamid, title and sortorder; the row stays
                        // in the history group and keeps its other columns, such as country and
                        // coordinates, from the old entry.
                        affected = db.update("favorites", cv, "_id=" + crs.getLong(crs.getColumnIndex("_id")), null);
                    }
                }
            } finally {
                if (crs != null)
                    crs.close();
            }
            // insert returns the new row id or -1 and update returns the row count, so any
            // positive value means success.
            return affected > 0;
        }

        /**
         * Upserts keyed by the pair (webcamid, favgroup), so one webcam can sit once in each of
         * several groups. The caller's ContentValues is changed: timestamps are added and, on
         * update, some are removed again.
         */
        public static boolean insertOrUpdateFavorite(SQLiteDatabase db, long wcid, int favgroup, boolean loadingFromXml, ContentValues cv) throws IOException {
            if (!db.isOpen()) return false;
            long affected = 0;
            long now = new Date().getTime();

            //update if exists already
            cv.put("recordmodified", now);
            cv.put("recordcreated", now);
            cv.put("sortorder", now);

            Cursor crs = null;
            try {
                crs = db.query("favorites", new String[]{"webcamid", "_id"}, "webcamid=? and favgroup=?", new String[]{wcid + "", favgroup + ""}, null, null, null);
                // An existing row keeps its recordcreated. It also keeps its sortorder, and so its
                // position, unless the row comes from an XML import, where the fresh time lets the
                // file order decide.
                if (crs.moveToFirst()) {
                    cv.remove("recordcreated");
                    if (!loadingFromXml)
                        cv.remove("sortorder");
                    affected = db.update("favorites", cv, "_id=" + crs.getLong(crs.getColumnIndex("_id")), null);
                    if (affected <= 0) return false;
                } else {
                    affected = db.insert("favorites", null, cv);
                    // insert returns -1 on failure, for example when title is null, because the
                    // column is not null.
                    if (affected <= -1) return false;
                }
            } finally {
                if (crs != null)
                    crs.close();
            }

            return true;
        }

        /**
         * Maps the webcam fields onto columns and always marks the row as a non-custom webcam; the
         * timezone string goes into the integer timezone_offset column.
         */
        private static boolean insertOrUpdateFavoriteValues(SQLiteDatabase db, int favgroup, boolean loadingFromXml, String title, long wcid, String country, String cityName, String url_html_view, String timezone, String url_direct, int direct_interval, String url_original, String url_video, String url_timelapse, double longitude, double latitude) throws IOException {
            ContentValues cv = new ContentValues();
            cv.put("title", title);
            cv.put("webcamid", wcid);
            cv.put("country", country);
            cv.put("city", cityName);
            cv.put("url", url_html_view);
            cv.put("timezone_offset", timezone);
            cv.put("url_direct", url_direct);
            cv.put("direct_interval", direct_interval);
            cv.put("url_original", url_original);
            cv.put("url_video", url_video);
            cv.put("url_timelapse", url_timelapse);
            cv.put("custom_webcam", 0);
            cv.put("favgroup", favgroup);
            cv.put("longitude", longitude);
            cv.put("latitude", latitude);

            return insertOrUpdateFavorite(db, wcid, favgroup, loadingFromXml, cv);
        }

        /**
         * Only webcamid and favgroup are set. Because title is not null in the schema, an insert
         * through here returns false, and it can only refresh recordmodified on an existing row.
         */
        public static boolean insertOrUpdateFavorite(SQLiteDatabase db, long wcid, int favgroup, long sortorder) throws IOException {
            ContentValues cv = new ContentValues();
            cv.put("webcamid", wcid);
            cv.put("favgroup", favgroup);
            return insertOrUpdateFavorite(db, wcid, favgroup, false, cv);
        }

        /**
         * Column mapping: country code goes to country, the mjpeg image URL goes to url_video and
         * the mp4 format URL goes to url_timelapse.
         */
        public static boolean insertOrUpdateFavorite(SQLiteDatabase db, WebcamExtended wce, int favgroup, boolean loadingFromXml) throws IOException {
            return insertOrUpdateFavoriteValues(db, favgroup, loadingFromXml, wce.getTitle(), wce.getWebcamId(), wce.getCountryCode(), wce.getCity(), wce.getUrl(), wce.getTimezone(), wce.getDirect_url(), wce.getDirect_interval(), wce.getOriginalSizeImage_url(), wce.getImage_mjpeg(), wce.getFormat_mp4(), wce.getLongitude(), wce.getLatitude());
        }

        public static boolean insertCustomFavorite(SQLiteDatabase db, String url, String title, int favgroup, boolean loadingFromXml) throws IOException {
            ContentValues cv = new ContentValues();
            // Custom webcams have no service id, so a nanoTime value is used as webcamid; the
            // (webcamid, favgroup) lookup then normally finds nothing and a new row is inserted.
            long wcid = System.nanoTime();
            cv.put("webcamid", wcid);
            cv.put("favgroup", favgroup);
            cv.put("url", url);
            // The single user-given URL fills url, url_direct and url_original, so viewers reading
            // any of these columns get the same address.
            cv.put("url_direct", url);
            cv.put("url_original", url);
            cv.put("custom_webcam", 1);
            cv.put("title", title);
            return insertOrUpdateFavorite(db, wcid, favgroup, false, cv);
        }

        /**
         * Returns true even when no row has this _id; false only comes from an exception thrown by
         * update.
         */
        public static boolean rename(SQLiteDatabase db, long id, String newTitle) {
            ContentValues cv = new ContentValues();
            cv.put("title", newTitle);
            try {
                db.update("favorites", cv, "_id=" + id, null);
            } catch(Exception e) {
                return false;
            }
            return true;
        }

        /**
         * Moves a favorite one position up or down by swapping its sortorder with the neighbouring item.
         *
         * @param id id of image to move
         * @param move_up true == up, false == down
         * @return true if the items were swapped
         */
        public static boolean moveFavorite(SQLiteDatabase db, int favgroup, long id, boolean move_up) {
            //current sortorder
            long sortorder1 = 0;
            String sql;
            // The moved item's own favgroup is not checked; the neighbour is searched in the
            // favgroup the caller passes.
            Cursor crs = db.query("favorites", new String[] { "sortorder" }, "_id=?", new String[] { ""+id }, null, null, null);
            if (crs.moveToFirst()) {
                sortorder1 = crs.getLong(0);
                crs.close();
                //find the neighbouring item in the group
                sql = String.format("select %s, %s from %s where %s=? and %s%s? order by %s %s limit 1", "_id", "sortorder", "favorites", "favgroup", "sortorder", move_up ? "<" : ">", "sortorder", move_up ? "desc" : "asc");
                crs = db.rawQuery(sql, new String[] { ""+favgroup, ""+sortorder1});
                String id2 = null;
                long sortorder2 = 0;
                if (crs.moveToFirst()) {
                    id2 = crs.getString(0);
                    sortorder2 = crs.getLong(1);
                }
                crs.close();
                // No neighbour means the item is already first or last. A neighbour whose
                // sortorder is 0 is also not swapped, and false is returned.
                if (id2 != null && sortorder2!=0) {
                    ContentValues cv = new ContentValues();
                    cv.put("sortorder", sortorder2);
                    ContentValues cv2 = new ContentValues();
                    cv2.put("sortorder", sortorder1);
                    //perform the swap
                    db.beginTransaction();
                    try {
                        db.update("favorites", cv, "_id=?", new String[] { "" + id });
                        db.update("favorites", cv2, "_id=?", new String[] { "" + id2 });
                        db.setTransactionSuccessful();
                    } catch (Exception ex) {
                        // The finally block still runs and ends the transaction without success,
                        // which rolls back both updates.
                        return false;
                    }
                    finally {
                        db.endTransaction();
                    }
                } else return false;
            } else {
                crs.close();
                return false;
            }
            return true;
        }

        /**
         * Deletes by row _id, not webcamid, so only that one entry in its group is removed.
         */
        public static boolean deleteFavorite(SQLiteDatabase db, long rowid) {
            //delete and return result
            return (db.delete("favorites", "_id=?", new String[]{""+rowid}) > 0);
        }

        //navigate pictures downwards to next
        public static long getNextRowIdRound(SQLiteDatabase db, int favgroup, long rowid, boolean... descending_asc) {
            Cursor crs = null;
            Cursor crs_prev = null;
            long nextRowId = -1;

            boolean descending = false;
            if (descending_asc.length > 0) descending = descending_asc[0];

            try {
                //sortorder of the currently selected item (_id)
                crs_prev = db.query("favorites", new String[] {"sortorder"}, "_id=?", new String[] {""+rowid}, null, null, null);
                if (crs_prev.moveToFirst()) {
                    long sortOrder = crs_prev.getLong(0);

                    //retrieve next rowid based on sortorder which is >
                    //query = select _id from table45 where favgroup=42 and sortorder>123456 order by sortorder limit 1
                    String query = MessageFormat.format("select {0} from {1} where {2}={3} and {4}{7}{5} order by {6} {8} limit 1",
                            "_id", "favorites", "favgroup", Integer.toString(favgroup), "sortorder", Long.toString(sortOrder), "sortorder", descending?"<":">", descending?" desc ":"");
                    crs = db.rawQuery(query, null);
                    if (crs.moveToFirst()) {
                        nextRowId = crs.getLong(0);
                    }
                    crs.close();
                }

                crs_prev.close();

                // if pointer is at the end, set the pointers to the first
                if (nextRowId == -1) {
                    //retrieve first rowid
                    crs = db.query("favorites", new String[]{"_id"}, "favgroup=?", new String[]{"" + favgroup}, null, null, "sortorder" + (descending?" DESC ":""));
                    if (crs.moveToFirst())
                        nextRowId = crs.getLong(0);
                    crs.close();
                }
            } finally {
                if (crs != null)
                    crs.close();
                if (crs_prev != null)
                    crs_prev.close();
            }


            return nextRowId;
        }

        /**
         * Reads the row at the cursor's current position. The query must select every column named
         * here, since getColumnIndex returns -1 for a missing column and the getter then fails.
         */
        public static WebcamExtended getFromCursor(Cursor crs) {
            long wcid = crs.getLong(crs.getColumnIndex("webcamid"));
            long rowid = crs.getLong(crs.getColumnIndex("_id"));

            WebcamExtended wc = new WebcamExtended(-1,
                    wcid,
                    crs.getString(crs.getColumnIndex("title")),
                    crs.getString(crs.getColumnIndex("country")),
                    crs.getString(crs.getColumnIndex("city")),
                    crs.getDouble(crs.getColumnIndex("latitude")),
                    crs.getDouble(crs.getColumnIndex("longitude")),
                    crs.getString(crs.getColumnIndex("url")),
                    crs.getString(crs.getColumnIndex("url_original")),
                    crs.getString(crs.getColumnIndex("url_direct")),
                    crs.getInt(crs.getColumnIndex("direct_interval")),
                    0,
                    crs.getString(crs.getColumnIndex("timezone_offset")),
                    crs.getString(crs.getColumnIndex("url_video")),
                    crs.getString(crs.getColumnIndex("url_timelapse")));

            wc.setRowid(rowid);

            int iscustom = crs.getInt(crs.getColumnIndex("custom_webcam"));
            // Any custom_webcam value above 0 counts as custom, matching the 1 written by
            // insertCustomFavorite.
            wc.setIsCustom(iscustom > 0);

            // url_original serves as both the original and the standard-size image URL.
            wc.setStandardSizeImage_url(crs.getString(crs.getColumnIndex("url_original")));
            return wc;
        }

        /**
         * Replaces every non-history favorite and group with the contents of an XML file:
         * <favorites> holding <favgroup fgid fgname> elements with <webcam> children, either by
         * wcid or, with an empty wcid, as a custom webcam with URL-encoded wct title and wcurl
         * address. All of it runs in one transaction, so any exception rolls back and the old
         * favorites remain.
         */
        public static boolean loadAllFromXml(SQLiteDatabase db, String filePath) throws Exception {
            int currentGroup = -1; //-1 not initialized, must never be 9999 (history)
            InputStream istream = null;
            try {
                db.beginTransaction();
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();

                istream=new FileInputStream(filePath);
                xpp.setInput(istream, null);
                // Moves from START_DOCUMENT to the root element so its name can be checked before
                // anything is deleted.
                xpp.next();

                String tag = xpp.getName();
                if (tag==null || !tag.equalsIgnoreCase("favorites")) {
                    throw new XmlPullParserException("Wrong XML, root tag is missing");
                }
                // The loop starts at the root START_TAG; its name matches neither branch, so it is
                // passed over.
                int eventType = xpp.getEventType();

                //obrisi sve osim history grupe
                db.execSQL(String.format("delete from %s where favgroup <> %d", "favorites", Database.Favgroups.FAVGROUP_HISTORY_ID));
                db.execSQL(String.format("delete from %s where _id <> %d", "groups", Database.Favgroups.FAVGROUP_HISTORY_ID));

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    tag = xpp.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        if (tag.equalsIgnoreCase("webcam")) {
                            boolean custom_webcam = false;
                            String sWcid = xpp.getAttributeValue(null, "wcid");
                            WindyApi service = new WindyAdapter().getService();

                            if (sWcid==null || sWcid.equalsIgnoreCase("")) {
                                custom_webcam = true;
                            }

                            //fill the grid, insertOrUpdate the favorite record
                            if (!custom_webcam) {
                                try {
                                    // Each non-custom webcam is fetched from the remote service by
                                    // its id, so an import needs network access. A failed call
                                    // aborts the whole import, and an empty result just skips that
                                    // webcam.
                                    Response response = service.getMultiple("webcam="+sWcid, "limit=1,0");
                                    WebcamExtended wce = (response.getResult().webcams.size() > 0) ? response.getResult().webcams.get(0).toOldWebcam() : null;
                                    if (wce != null) {
                                        // loadingFromXml is true, so each imported favorite gets a
                                        // fresh sortorder and the groups keep the file's order.
                                        insertOrUpdateFavorite(db, wce, currentGroup, true);
                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                    throw e;
                                }
                            } else {
                                String wcurl = xpp.getAttributeValue(null, "wcurl");
                                if (wcurl != null) {
                                    wcurl = URLDecoder.decode(wcurl, "UTF-8");
                                }

                                String wct = xpp.getAttributeValue(null, "wct");
                                if (wct != null) {
                                    wct = URLDecoder.decode(wct, "UTF-8");
                                } else wct = "";

                                // Custom webcams are inserted with new nanoTime ids; a missing
                                // wcurl leaves their URL columns null.
                                insertCustomFavorite(db, wcurl, wct, currentGroup, true);
                            }
                        } else if (tag.equalsIgnoreCase("favgroup")) {
                            String fgid = xpp.getAttributeValue(null, "fgid");
                            String fgname = xpp.getAttributeValue(null, "fgname");
                            // A missing or non-numeric fgid makes parseInt throw, which rolls back
                            // the whole import.
                            currentGroup = Integer.parseInt(fgid);
                            FavgroupsHelper.insertOrUpdate(db, currentGroup, fgname);
                            Log.v("WorldScope", "favgroup_id " + fgid);
                        }
                    }
                    eventType = xpp.next();
                }
                db.setTransactionSuccessful();
                return true;
            } catch (Exception ex) {
                throw ex;
            } finally {
                // Without setTransactionSuccessful having run, ending the transaction rolls back
                // the deletes and inserts above.
                db.endTransaction();
                if (istream != null)
                    istream.close();
            }
        }

        // SAVE currently saved favgroups and their webcams
        public static boolean saveAllAsXml(SQLiteDatabase db, String filePath) throws IOException {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("groups INNER JOIN favorites ON (groups._id=favorites.favgroup)");
            // Expands to: select favorites.webcamid, groups._id, groups.title as groups_title,
            // favorites.title as webcam_title, favorites.url_direct, favorites.custom_webcam from
            // groups left join favorites on favorites.favgroup=groups._id order by favgroup,
            // sortorder. The left join keeps groups that have no favorites, with null webcam
            // columns.
            String sql = String.format("select %1$s.%7$s, %2$s.%5$s, %2$s.%3$s as groups_title, %1$s.%3$s as webcam_title, %1$s.%8$s, %1$s.%9$s from %2$s left join %1$s ON (%1$s.%4$s=%2$s.%5$s) order by %6$s",
                    "favorites", "groups", "title", "favgroup", "_id", "favgroup,sortorder",
                    "webcamid", "url_direct", "custom_webcam", "title");
            Cursor crs = db.rawQuery(sql, null);

            int currentFgId = -1;

            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument(null, null);

            xmlSerializer.startTag(null, "favorites");
            while (crs.moveToNext()) {
                // Only groups._id is selected, so "_id" here is the group id, never a favorite row
                // id.
                int fgid = crs.getInt(crs.getColumnIndex("_id"));
                if (fgid==Database.Favgroups.FAVGROUP_HISTORY_ID)
                    continue;
                // Rows arrive sorted by group, so a new group id closes the previous favgroup
                // element and opens the next one; for example ids 1, 1, 2 produce two elements,
                // with two rows in the first.
                if (fgid != currentFgId) {
                    if (currentFgId != -1) {
                        xmlSerializer.endTag(null, "favgroup");
                    }
                    String fgName = crs.getString(crs.getColumnIndex("groups_title"));
                    xmlSerializer.startTag(null, "favgroup");
                    xmlSerializer.attribute(null, "fgid", ""+fgid);
                    xmlSerializer.attribute(null, "fgname", fgName);
                }
                currentFgId = fgid;

                String wcId = crs.getString(crs.getColumnIndex("webcamid"));
                // Empty groups from the left join have a null webcamid and are written as a
                // favgroup element with no webcam children.
                if (wcId != null) {
                    boolean isCustom = (1 == crs.getInt(crs.getColumnIndex("custom_webcam")));
                    xmlSerializer.startTag(null, "webcam");
                    // Custom webcams get an empty wcid, which is what loadAllFromXml uses to tell
                    // them apart; their title and URL are URL-encoded here and decoded on import.
                    xmlSerializer.attribute(null, "wcid", isCustom ? "" : wcId);
                    if (isCustom) {
                        String wcurl = URLEncoder.encode(crs.getString(crs.getColumnIndex("url_direct")), "UTF-8");
                        String wct = URLEncoder.encode(crs.getString(crs.getColumnIndex("webcam_title")), "UTF-8");

                        xmlSerializer.attribute(null, "wct", wct);
                        xmlSerializer.attribute(null, "wcurl", wcurl);
                    }
                    xmlSerializer.endTag(null, "webcam");
                }
            }
            crs.close();

            // No favgroup element is open when history was the only group.
            if (currentFgId != -1)
                xmlSerializer.endTag(null, "favgroup");
            xmlSerializer.endTag(null, "favorites");
            xmlSerializer.endDocument();

            // The document is built in memory and written to the file in one go only after the
            // cursor is closed.
            FileWriter fw = new FileWriter(filePath);
            fw.write(writer.toString());
            fw.close();

            return true;
        }
    }

    /**
     * Upserts and looks up rows of the groups table by their _id.
     */
    public static class FavgroupsHelper {
        public static boolean insertOrUpdate(SQLiteDatabase db, long folderid, String title) {
            if (!db.isOpen()) return false;
            ContentValues cv = new ContentValues();
            long affected = 0;
            cv.put("title", title);

            // Tries an update first and only inserts, with the given id, when no row matched, so
            // group ids stay as the caller chose them.
            affected = db.update("groups", cv, "_id=" + folderid, null);
            if (affected == 0) {
                cv.put("_id", folderid);
                affected = db.insert("groups", null, cv);
            }
            return affected > 0;
        }

        /**
         * Returns an empty string when no group has this id.
         */
        public static String getFavgroupName(SQLiteDatabase db, int fgid) {
            Cursor crs = db.query(true, "groups", new String[] { "_id", "title" }, "_id="+fgid, null, null, null, null, null);
            String fgname = "";
            if (crs.moveToFirst())
                fgname = crs.getString(crs.getColumnIndex("title"));
            crs.close();
            return fgname;
        }
    }

    public static class RecordingsHelper {
        /**
         * Upserts the recording row for a webcam, keyed by webcamid. active is set to 1 when
         * is_custom_webcam is true. update_time and last_recorded are reset to 0 on every call,
         * including updates of an existing row.
         */
        public static boolean insertOrUpdate(Context context, SQLiteDatabase db, long webcamid, String title, String image_url, Boolean is_custom_webcam, long update_interval) {
            long affected = 0;
            ContentValues cv = new ContentValues();

            cv.put("webcamid", webcamid);
            cv.put("title", title);
            cv.put("url", image_url);
            cv.put("active", is_custom_webcam?1:0);
            cv.put("interval", update_interval);
            cv.put("update_time", 0);
            cv.put("last_recorded", 0);

            affected = db.update("recordings", cv, "webcamid="+webcamid, null);
            if (affected == 0) {
                affected = db.insert("recordings", null, cv);
            }

            return affected > 0;
        }

        public static boolean updateInterval(Context context, SQLiteDatabase db, long webcamid, long update_interval, boolean is_active) {
            long affected = 0;
            ContentValues cv = new ContentValues();
            cv.put("interval", update_interval);
            // ContentValues binds the Boolean as 1 or 0. Only existing rows change; false means no
            // recording exists for this webcam.
            cv.put("active", is_active);

            affected = db.update("recordings", cv, "webcamid="+webcamid, null);
            return affected > 0;
        }

        public static int delete(SQLiteDatabase db, long webcamId) {
            // The webcam's image folder under the recordings folder is removed before the row and
            // even when no row exists; the return value is the number of rows deleted.
            Util.DeleteRecursive(new File(Globals.RECORDINGS_IMAGE_FOLDER + "/" + webcamId));
            return db.delete("recordings", "webcamid=?", new String [] { ""+webcamId });
        }
    }

    public static class HeadersHelper {
    }
}
