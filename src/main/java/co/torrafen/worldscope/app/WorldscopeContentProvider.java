/*
 * Exposes the app's SQLite data (favorite groups, favorites and recordings) to content resolvers,
 * routing each request by URI path to a fixed query or write. A static UriMatcher turns the path
 * into an integer code, and delete, getType, query and update each switch on that code. Every
 * operation gets its database from the shared WorldscopeDatabaseHelper instance, so it doesn't
 * depend on onCreate. Path ids are read from the second path segment and parsed as numbers before
 * being put into the SQL text. Deleting a favorite notifies observers of the favorites collection
 * URI.
 */
package co.torrafen.worldscope.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class WorldscopeContentProvider  extends ContentProvider {

    /**
     * MIME strings returned by getType, one for each matched code.
     */
    public static final String CONTENT_TYPE_FAVGROUPS = "vnd.android.cursor.dir/favgroups";
    public static final String CONTENT_TYPE_FAVGROUPS_NOT_EMPTY = "vnd.android.cursor.dir/favgroups_not_empty";
    public static final String CONTENT_TYPE_FAVORITES = "vnd.android.cursor.dir/favorites/#";
    public static final String CONTENT_TYPE_FAVORITE = "vnd.android.cursor.dir/favorite/#";
    public static final String CONTENT_TYPE_FAVGROUP = "vnd.android.cursor.dir/favgroup/#";
    public static final String CONTENT_TYPE_NEXTFAVORITE = "vnd.android.cursor.dir/nextfavorite/#";
    public static final String CONTENT_TYPE_RECORDINGS = "vnd.android.cursor.dir/recordings";
    public static final String CONTENT_TYPE_MININTERVAL = "vnd.android.cursor.dir/mininterval";

    /**
     * Maps incoming URIs to the integer codes the switch statements use; an unmatched URI yields
     * NO_MATCH, which reaches each switch's default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The same nine paths are registered under two authorities with identical codes, so both
        // authorities are routed the same way; "*" accepts any single segment, so a non-numeric id
        // passes the matcher and only fails later when parsed.
        uriMatcher.addURI("torrafen.WorldScope.contentprovider", "favgroups_not_empty", 7);
        uriMatcher.addURI("torrafen.WorldScope.contentprovider", "favgroups", 1);
        uriMatcher.addURI("torrafen.WorldScope.contentprovider", "favorites/*", 2);
        uriMatcher.addURI("torrafen.WorldScope.contentprovider", "favorite/*", 4);
        uriMatcher.addURI("torrafen.WorldScope.contentprovider", "history", 3);
        uriMatcher.addURI("torrafen.WorldScope.contentprovider", "favgroup/*", 5);
        uriMatcher.addURI("torrafen.WorldScope.contentprovider", "nextfavorite/*", 6);
        uriMatcher.addURI("torrafen.WorldScope.contentprovider", "recordings", 8);
        uriMatcher.addURI("torrafen.WorldScope.contentprovider", "mininterval", 9);

        // Second authority, mirroring the paths and codes above one for one.
        uriMatcher.addURI("co.torrafen.worldscope.app.pro.contentprovider", "favgroups_not_empty", 7);
        uriMatcher.addURI("co.torrafen.worldscope.app.pro.contentprovider", "favgroups", 1);
        uriMatcher.addURI("co.torrafen.worldscope.app.pro.contentprovider", "favorites/*", 2);
        uriMatcher.addURI("co.torrafen.worldscope.app.pro.contentprovider", "favorite/*", 4);
        uriMatcher.addURI("co.torrafen.worldscope.app.pro.contentprovider", "history", 3);
        uriMatcher.addURI("co.torrafen.worldscope.app.pro.contentprovider", "favgroup/*", 5);
        uriMatcher.addURI("co.torrafen.worldscope.app.pro.contentprovider", "nextfavorite/*", 6);
        uriMatcher.addURI("co.torrafen.worldscope.app.pro.contentprovider", "recordings", 8);
        uriMatcher.addURI("co.torrafen.worldscope.app.pro.contentprovider", "mininterval", 9);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Only code 4 is handled below; any other match, including NO_MATCH, leaves deleted at 0.
        int match = uriMatcher.match(uri);
        // The helper is a shared instance, so every provider call works against the same database
        // object.
        WorldscopeDatabaseHelper dbHelper = WorldscopeDatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleted = 0;

        switch(match) {

            case 4:
                // delete specified favorite row
                deleted = WorldscopeDatabaseHelper.FavoritesHelper.deleteFavorite(db, Long.parseLong(uri.getPathSegments().get(1))) ? 1 : 0;
                // notify of change
                Uri favoritesUri = Uri.parse("content://" + ((WorldscopeApplicationBase) getContext().getApplicationContext()).getAuthority() + "/favorites");
                // The collection URI is notified rather than the deleted row's own URI, so cursors
                // watching the favorites list learn of the removal.
                getContext().getContentResolver().notifyChange(favoritesUri, null);
                break;
        }

        return deleted;
    }

    @Override
    public String getType(Uri uri) {

        switch (uriMatcher.match(uri)) {

            // A URI with no case here, such as "history" or an unknown path, falls through to the
            // exception.
            case 7:
                return CONTENT_TYPE_FAVGROUPS_NOT_EMPTY;

            case 1:
                return CONTENT_TYPE_FAVGROUPS;

            case 2:
                return CONTENT_TYPE_FAVORITES;
            case 4:
                return CONTENT_TYPE_FAVORITE;
            case 5:
                return CONTENT_TYPE_FAVGROUP;
            case 6:
                return CONTENT_TYPE_NEXTFAVORITE;
            case 8:
                return CONTENT_TYPE_RECORDINGS;
            case 9:
                return CONTENT_TYPE_MININTERVAL;

            default:
                throw new IllegalArgumentException("Unknown or invalid Uri " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int match = uriMatcher.match(uri);
        WorldscopeDatabaseHelper dbHelper = WorldscopeDatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch(match) {

            // A path segment like "favorites/12" gives getPathSegments() = ["favorites", "12"], so
            // get(1) is always the id in the cases below.
            case 1:
                // return all readable favourite groups

                String cmdText = String.format(
                        "SELECT GROUPS._id AS %1$s, GROUPS.title, GROUPS.title || ' (' || COUNT(FAVORITES.favgroup) || ')' as %2$s, COUNT(FAVORITES.favgroup) as %3$s"
                        , BaseColumns._ID, "title_and_count", "favorites_count");

                // The LEFT OUTER JOIN keeps groups with no favorites; COUNT over
                // FAVORITES.favgroup skips the NULLs, so such a group reports 0, e.g. a group
                // titled "News" with three favorites gives title_and_count "News (3)".
                cmdText += " FROM GROUPS LEFT OUTER JOIN FAVORITES ON FAVORITES.favgroup = GROUPS._id ";
                // Group id 9999 is left out of both group listings.
                cmdText += " WHERE GROUPS._id<>9999";
                cmdText += " GROUP BY GROUPS._id, GROUPS.title";

                return db.rawQuery(cmdText, null);

            case 7:

                cmdText = String.format("SELECT GROUPS._id AS %1$s, GROUPS.title, GROUPS.title || ' (' || COUNT(FAVORITES.favgroup) || ')' as %2$s, COUNT(FAVORITES.favgroup) as %3$s"
                        , BaseColumns._ID, "title_and_count", "favorites_count");

                cmdText += " FROM GROUPS LEFT OUTER JOIN FAVORITES ON FAVORITES.favgroup = GROUPS._id ";
                cmdText += " WHERE GROUPS._id<>9999";
                cmdText += " GROUP BY GROUPS._id, GROUPS.title";
                // The only difference from code 1: groups whose favorite count is 0 are dropped.
                cmdText += " HAVING COUNT(FAVORITES.favgroup)>0";

                return db.rawQuery(cmdText, null);

            // Parsing the id with Integer.parseInt means only an integer reaches the SQL text; a
            // non-numeric segment throws NumberFormatException to the caller.
            case 2:
                // favorites of a group, ordered by sortorder

                return db.query("favorites", null,
                        "favgroup=" + Integer.parseInt(uri.getPathSegments().get(1)), null, null, null,
                        "sortorder");

            case 4:
                // return readable row
                long favoriteRowId = Integer.parseInt(uri.getPathSegments().get(1));

                // The id was parsed as an int and widened to long, so ids beyond int range throw
                // rather than match.
                return db.query("favorites", null, "_id=" + favoriteRowId, null, null, null, null);

            case 5:
                // return a row with columns: _id, title

                long favoriteGroupRowId = Integer.parseInt(uri.getPathSegments().get(1));
                return db.query("groups", new String[]{"_id", "title"}, "_id=" + favoriteGroupRowId, null, null,
                        null, null);


            // Two lookups: first the current favorite's group, then the next row id in that group
            // from the helper, and finally that row itself.
            case 6:

                // return next favorite (in same group, if exists ...)
                // return a row with columns: _id, url_direct, title

                long currentFavoriteRowId = Integer.parseInt(uri.getPathSegments().get(1));
                Cursor cursor = null;
                int favGroupRowId = -1;

                try {
                    // get favorite group row id of current favorite
                    cursor = db.query("favorites",
                            new String[]{"favgroup"},
                            "_id=" + currentFavoriteRowId, null, null, null,
                            null);

                    // get favgroup id
                    if (cursor.moveToFirst())
                        favGroupRowId = cursor.getInt(cursor.getColumnIndex("favgroup"));

                    // Closed as soon as favgroup is read; the finally block covers the paths where
                    // an exception skips this line.
                    cursor.close();

                    // -1 is still the initial value only when no favorite row had this id.
                    if (favGroupRowId == -1)
                        return null;

                    // result values (_id)
                    long rowId = WorldscopeDatabaseHelper.FavoritesHelper.getNextRowIdRound(db, favGroupRowId, currentFavoriteRowId);
                    // The helper signals "no next row" with -1, which also yields a null cursor.
                    if (rowId == -1) return null;

                    // get row (_id, url_direct, title)
                    // columns: _id, url_direct, title of the single row
                    // The caller owns and must close this cursor.
                    return db.query(
                            "favorites",
                            new String[] {"_id", "url_direct", "title"},
                            "_id=" + rowId,
                            null,
                            null,
                            null,
                            null
                    );

                } catch(SQLException ex) {
                    // Database errors are turned into a null result, the same as a missing row, so
                    // callers must check for null.
                    return null;
                } finally {
                    // Only the lookup cursor is closed here; the cursor being returned is a
                    // separate object and stays open.
                    if (cursor != null)
                        cursor.close();
                }

            // The only case that passes the caller's projection, selection, arguments and sort
            // order straight through.
            case 8:

                // return recorded entries
                return db.query("recordings", projection, selection, selectionArgs, null, null, sortOrder);

            // Rows come back in ascending order, so the first row holds the smallest positive
            // interval among active recordings; the cursor is empty when there are none.
            case 9:

                // return mininterval
                return db.rawQuery(String.format("SELECT %1$s from %2$s where %3$s>0 and %1$s>0 order by %1$s",
                        "interval", "recordings", "active"), null);

            default:
                // Also reached for "history", which is matched but has no case here.
                throw new IllegalArgumentException("Unknown or invalid Uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // A writable database is opened even when the URI turns out not to be updatable.
        int match = uriMatcher.match(uri);
        WorldscopeDatabaseHelper dbHelper = WorldscopeDatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch(match) {

            // Recordings are the only updatable table; the result is the number of rows changed,
            // and any other URI returns 0 without writing.
            case 8:
                // update recorded entries
                return db.update("recordings", values, selection, selectionArgs);
        }

        return 0;
    }
}
