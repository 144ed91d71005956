/*
 * Holds the SQL text plus the table, column and content path names for three SQLite tables
 * (favorite groups, favorites and recordings), together with two content provider authority
 * strings. The nested classes only hold constants and run no SQL. A caller must execute the CREATE
 * strings on a new database and the UPGRADE strings in version order. Strings that pack several
 * ';'-separated statements need a caller that runs each statement in turn.
 */
package co.torrafen.worldscope.app.lib;

/**
 * This class is capsulating database columns, table creation and db migration statements.
 */
public class Database
{
  /**
   * Both authorities are plain constants. The CONTENT_*_PATH values in the nested classes are
   * relative paths, each beginning with '/'.
   */
  public static final String ContentProviderAuthorityPro  = "com.example.worldscope.app.pro.contentprovider";
  public static final String ContentProviderAuthorityFree = "example.WorldScope.contentprovider";

  /**
   * Favgroups table.
   */
  public static class Favgroups
  {

    /**
     * This works despite coming before TABLE_NAME and the keys, because those are compile-time
     * constant strings that Java inlines; if they became computed values, this format would read
     * null. The result is: create table groups (_id integer primary key not null, title text not
     * null).
     */
    public static final String  CREATE_TABLE                      = String.format("create table %s (%s integer primary key not null, %s text not null) ", Favgroups.TABLE_NAME,
                                                                                    Favgroups.KEY_ROWID, Favgroups.KEY_TITLE);

    public static final String  TABLE_NAME                        = "groups";

    public static final String  KEY_ROWID                         = "_id";
    public static final String  KEY_TITLE                         = "title";
    /**
     * Not a column created by CREATE_TABLE above, and neither is KEY_TITLE_AND_COUNT.
     */
    public static final String  KEY_COUNT                         = "favorites_count";
                            
    public static final String  KEY_TITLE_AND_COUNT               = "title_and_count";

    public static final String  CONTENT_FAVGROUP_PATH             = "/favgroup";
    public static final String  CONTENT_FAVGROUPS_PATH            = "/favgroups";
    public static final String  CONTENT_FAVGROUPS_NOT_EMPTY_PATH = "/favgroups_not_empty";

    /**
     * Fixed group id of 9999. CREATE_TABLE neither reserves nor inserts a row with this id.
     */
    public static final int     FAVGROUP_HISTORY_ID               = 9999;
  }

  /**
   * Favorites table.
   */
  public static class Favorites
  {
    /**
     * Version 4 schema. webcamid is the primary key and _id is a plain integer, so two favorites
     * with the same webcam id cannot coexist.
     */
    public static final String  CREATE_TABLE_4      = "create table favorites(_id integer , webcamid integer primary key not null, title text not null, country text not null, city text not null, url text not null, last_update integer, _data text, recordmodified integer not null, recordcreated integer not null, sortorder integer not null, favgroup text, longitude real not null, latitude real not null, timezone_offset integer default 0, url_original text, url_direct text, direct_interval integer default -1, custom_webcam integer default 0, recording integer default 0, url_video text, url_timelapse text );";
    /**
     * Version 6 schema. _id becomes an autoincrement primary key and webcamid defaults to -1, so
     * the same webcam id may repeat and rows without one can be stored. Only title stays not null,
     * and last_update and _data are gone.
     */
    public static final String  CREATE_TABLE_6      = "create table favorites ( _id integer primary key autoincrement, webcamid integer default -1, title text not null, country text, city text, url text, recordmodified integer, recordcreated integer, sortorder integer, favgroup text, longitude real, latitude real, timezone_offset integer default 0, url_original text, url_direct text, direct_interval integer default -1, custom_webcam integer default 0, recording integer default 0, url_video text, url_timelapse text );";
    /**
     * Existing rows read 0 in the new column because of its default.
     */
    public static final String  UPGRADE_TABLE_2_3   = "alter table favorites add column timezone_offset integer default 0 ";
    /**
     * Adds seven columns through separate ';'-joined statements. It then sets url_original on
     * every row by joining a fixed prefix, the row's webcamid and '.jpg' with SQLite's ||
     * operator.
     */
    public static final String  UPGRADE_TABLE_3_4   = "alter table favorites add column url_original text; alter table favorites add column url_direct text; alter table favorites add column custom_webcam integer default 0; alter table favorites add column recording integer default 0; alter table favorites add column direct_interval integer default -1; alter table favorites add column url_video text; alter table favorites add column url_timelapse text; update favorites set url_original='http://images.webcams.travel/original/YOUR_WEBCAMS_TRAVEL_DEVID/' || webcamid || '.jpg' ";
    /**
     * Rebuilds the table because SQLite's ALTER TABLE cannot change a primary key. The steps are:
     * rename to favorites_temp, create the version 6 table, copy the rows with NULL for _id so
     * each gets a fresh autoincrement id and with custom_webcam forced to 0, then drop the temp
     * table. last_update and _data are not copied. CREATE_TABLE_6 ends in ';', so the joined text
     * stays split into valid statements.
     */
    public static final String  UPGRADE_TABLE_5_6   = "ALTER TABLE favorites RENAME TO favorites_temp;" + CREATE_TABLE_6 + "INSERT INTO  favorites (_id, webcamid, title, country, city, url, recordmodified, recordcreated, sortorder, favgroup, longitude, latitude, timezone_offset, url_original, url_direct, direct_interval, custom_webcam, recording, url_video, url_timelapse) "
                                                    + " SELECT NULL, webcamid, title, country, city, url, recordmodified, recordcreated, sortorder, favgroup, longitude, latitude, timezone_offset, url_original, url_direct, direct_interval, 0 as custom_webcam, recording, url_video, url_timelapse FROM favorites_temp;DROP TABLE favorites_temp;";

    /**
     * The CREATE and UPGRADE strings above hard-code "favorites" rather than using this constant,
     * so renaming the table means editing them too.
     */
    public static final String  TABLE_NAME                        = "favorites";

    public static final String  KEY_ROWID                         = "_id";
    /**
     * "parcel" is not a column in either favorites schema above.
     */
    public static final String  KEY_PARCEL         = "parcel";
    public static final String  KEY_WEBCAMID       = "webcamid";
    public static final String  KEY_TITLE          = "title";
    public static final String  KEY_COUNTRY        = "country";
    public static final String  KEY_CITY           = "city";
    public static final String  KEY_URL_ORIGINAL   = "url_original";
    public static final String  KEY_URL_DIRECT     = "url_direct";
    public static final String  KEY_RECORDING      = "recording";
    public static final String  KEY_CUSTOM_WEBCAM      = "custom_webcam";
    public static final String  KEY_DIRECT_INTERVAL = "direct_interval";
    public static final String  KEY_URL            = "url";
    public static final String  KEY_URL_VIDEO      = "url_video";
    public static final String  KEY_URL_TIMELAPSE  = "url_timelapse";
    public static final String  KEY_RECORDMODIFIED = "recordmodified";
    public static final String  KEY_RECORDCREATED  = "recordcreated";
    public static final String  KEY_SORTORDER      = "sortorder";
    public static final String  KEY_FAVGROUP       = "favgroup";
    public static final String  KEY_TIMEZONE_OFFSET = "timezone_offset";
    public static final String  KEY_LONGITUDE      = "longitude";
    public static final String  KEY_LATITUDE       = "latitude";

    public static final String  CONTENT_FAVORITE_PATH             = "/favorite";
    public static final String  CONTENT_FAVORITES_IN_GROUP_PATH   = "/favorites";
    public static final String  CONTENT_NEXT_FAVORITE_PATH        = "/nextfavorite";

  }

  /**
   * Recordings table.
   */
  public static class Recordings
  {

    /**
     * Expands to: create table recordings (_id integer primary key autoincrement, webcamid integer
     * not null, title text, url text, active integer, last_recorded integer, interval integer,
     * update_time integer ). Constant inlining keeps these forward references valid. Column order
     * follows the format arguments, not the order in which the keys are declared below.
     */
    public static final String CREATE_TABLE                      =
                                                                     String.format("create table %s (%s integer primary key autoincrement, %s integer not null, %s text, %s text, %s integer, %s integer, %s integer, %s integer )",
                                                                         Recordings.TABLE_NAME, Recordings.KEY_ROWID, Recordings.KEY_WEBCAMID, Recordings.KEY_TITLE, Recordings.KEY_URL,
                                                                         Recordings.KEY_ACTIVE, Recordings.KEY_LAST_RECORDED, Recordings.KEY_INTERVAL, Recordings.KEY_UPDATE_TIME);

    public static final String TABLE_NAME                       = "recordings";

    public static final String KEY_ROWID                        = "_id";

    public static final String KEY_WEBCAMID                     = "webcamid";
    public static final String KEY_INTERVAL                     = "interval";
    public static final String KEY_ACTIVE                       = "active";
    public static final String KEY_TITLE                        = "title";
    public static final String KEY_URL                          = "url";
    public static final String KEY_LAST_RECORDED                = "last_recorded";
    public static final String KEY_UPDATE_TIME                  = "update_time";

    public static final String CONTENT_RECORDINGS_PATH          = "/recordings";
    public static final String CONTENT_MININTERVAL_PATH         = "/mininterval";

  }

  
}
