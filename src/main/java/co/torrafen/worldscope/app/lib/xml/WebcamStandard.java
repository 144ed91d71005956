/*
 * Holds one webcam record as an Android Parcelable that is filled in one of four ways: by Simple
 * XML through the @Element fields, by feeding pull-parser element names to parsiraj, by the
 * constructors, or by reading it back from a Parcel. Image and page URL getters return the stored
 * URL when it is non-empty. Otherwise they build one from the webcam id and the images host that
 * is read from preferences on each call. writeToParcel and the Parcel constructor must list the
 * same fields in the same order, after the WebcamBase part, so a record survives being passed
 * between Android components.
 */
package co.torrafen.worldscope.app.lib.xml;

import android.os.Parcel;
import android.os.Parcelable;

import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopePreferences;

import java.io.IOException;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebcamStandard extends WebcamBase
{
    public static final int THUMBNAILWIDTH = 128;
    public static final int THUMBNAILHEIGHT = 96;

    /**
     * Each image pattern takes the images host, the id modulo 100 zero-padded to two digits, and
     * then the full id twice. For example, id 1234567 gives
     * host/67/1234567/current/icon/1234567.jpg, and id 5 gives host/05/5/current/icon/5.jpg.
     */
    private static final String URL_ICON_FORMATSTRING = "%s/%02d/%d/current/icon/%d.jpg";
    private static final String URL_IMAGE_FORMATSTRING = "%s/%02d/%d/current/normal/%d.jpg";
    private static final String URL_THUMBNAIL_FORMATSTRING = "%s/%02d/%d/current/thumbnail/%d.jpg";
    /**
     * The daylight patterns match the current ones except for the "daylight" path segment, so both
     * image sets share the same bucketing by the id modulo 100.
     */
    private static final String URL_DAYLIGHT_ICON_FORMATSTRING = "%s/%02d/%d/daylight/icon/%d.jpg";
    private static final String URL_DAYLIGHTIMAGE_FORMATSTRING = "%s/%02d/%d/daylight/normal/%d.jpg";
    private static final String URL_DAYLIGHT_THUMBNAIL_FORMATSTRING = "%s/%02d/%d/daylight/thumbnail/%d.jpg";
    /**
     * The only pattern without the images host: the webcam page address is a fixed prefix followed
     * by the id.
     */
    private static final String URL_WEBCAM_FORMATSTRING = "http://www.webcams.travel/webcam/%d";

    /**
     * parsiraj compares incoming element names against these tag names without regard to case. The
     * timelapse flag is matched on the bare tag "available", not on a name built from the field.
     */
    private static final String USER = "user";
    private static final String USERID = "userid";
    private static final String USER_URL = "user_url";
    private static final String WEBCAMID = "webcamid";
    private static final String TITLE = "title";
    private static final String VIEW_COUNT = "view_count";
    private static final String COMMENT_COUNT = "comment_count";
    private static final String URL = "url";
    private static final String THUMBNAIL_URL = "thumbnail_url";
    private static final String ICON_URL = "icon_url";
    private static final String IMAGE_URL = "image_url";
    private static final String DAYLIGHT_ICON_URL = "daylight_icon_url";
    private static final String DAYLIGHT_THUMBNAIL_URL = "daylight_thumbnail_url";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String CONTINENT = "continent";
    private static final String COUNTRY = "country";
    private static final String CITY = "city";
    private static final String LAST_UPDATE = "last_update";
    private static final String RATING_AVG = "rating_avg";
    private static final String RATING_COUNT = "rating_count";
    private static final String TIMEZONE = "timezone";
    private static final String TIMEZONE_OFFSET = "timezone_offset";
    private static final String FORMAT_MP4 = "format_mp4";
    private static final String FORMAT_FLV = "format_flv";
    private static final String FORMAT_OGG = "format_ogg";
    private static final String FORMAT_WEBM = "format_webm";
    private static final String TIMELAPSE_AVAILABLE = "available";

    /**
     * With required = false, Simple XML leaves a field at its Java default when the element is
     * absent instead of failing the whole deserialization. Here that default is null for the
     * format strings and false for the flag.
     */
    @Element(required = false)
    private String format_mp4 = null;
    @Element(required = false)
    private String format_flv = null;
    @Element(required = false)
    private String format_ogg = null;
    @Element(required = false)
    private String format_webm = null;
    @Element(required = false)
    private boolean timelapseAvailable = false;

    /**
     * The XML element is named "country", but the value is stored as countryCode; parsiraj applies
     * the same mapping through its COUNTRY case.
     */
    @Element(name = "country", required = false)
    private String countryCode;
    @Element(required = false)
    private double longitude;
    @Element(required = false)
    private double latitude;
    @Element(required = false)
    private long webcamid;
    @Element(required = false)
    private String url;
    @Element(required = false)
    private String timezone;
    @Element(required = false)
    private String user;
    @Element(required = false)
    private int userid;
    @Element(required = false)
    private String user_url;
    private long rowid;
    /**
     * In Java, an annotation on a declaration with several variables applies to each of them, so
     * view_count and comment_count are both optional elements. The same holds for the other paired
     * declarations below.
     */
    @Element(required = false)
    private int view_count, comment_count;
    @Element(required = false)
    private String thumbnail_url, icon_url;
    @Element(required = false)
    private String image_url;
    /**
     * No image pattern and no parsiraj case fills this field. It changes only through XML binding,
     * the Parcel, or setDaylight_original_url.
     */
    @Element(required = false)
    private String daylight_original_url;
    @Element(required = false)
    private String daylight_thumbnail_url, daylight_icon_url;
    @Element(required = false)
    private String continent;
    @Element(required = false)
    private String city;
    @Element(required = false)
    private float rating_avg;
    @Element(required = false)
    private int rating_count;
    @Element(required = false)
    private float timezone_offset;

    public WebcamStandard() {
        super();
    }

    /**
     * rbr is inherited from WebcamBase. The no-argument constructor runs first, so any defaults
     * set by the base class are in place before rbr is assigned.
     */
    public WebcamStandard(int rbr) {
        this();
        this.rbr = rbr;
    }

    /**
     * Sets only the listed fields; last_update and title belong to WebcamBase. Fields not listed
     * keep their defaults, such as null image URLs and zero counts, so the URL getters fall back
     * to URLs built from id.
     */
    public WebcamStandard(int rbr, long id, String title, String country_code, String city, double latitude, double longitude, String url,
            long last_update, String timezone, String formatMp4) {
        this(rbr);
        this.webcamid = id;
        this.title = title;
        this.countryCode = country_code;
        this.city = city;
        this.longitude = longitude;
        this.latitude = latitude;
        this.url = url;
        this.last_update = last_update;
        this.timezone = timezone;
        this.format_mp4 = formatMp4;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, base fields first through
     * super(in). Adding, removing or reordering a field on one side but not the other shifts every
     * later read and corrupts the restored object. The timelapse flag travels as one byte, where
     * any non-zero value means true.
     */
    protected WebcamStandard(Parcel in)
    {
        super(in);
        user = in.readString();
        userid = in.readInt();
        user_url = in.readString();
        webcamid = in.readLong();
        view_count = in.readInt();
        comment_count = in.readInt();
        url = in.readString();
        thumbnail_url = in.readString();
        icon_url = in.readString();
        image_url = in.readString();
        daylight_original_url = in.readString();
        daylight_thumbnail_url = in.readString();
        daylight_icon_url = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        continent = in.readString();
        countryCode = in.readString();
        city = in.readString();
        rating_avg = in.readFloat();
        rating_count = in.readInt();
        timezone_offset = in.readFloat();
        timezone = in.readString();
        format_mp4 = in.readString();
        format_flv = in.readString();
        format_ogg = in.readString();
        format_webm = in.readString();
        timelapseAvailable = in.readByte() != 0;
        rowid = in.readLong();
    }

    // The webcam images host is a setting, read on every call.
    private static String imagesBase() {
        return WorldscopePreferences.getInstance(WorldscopeApplicationBase.getInstance()).getWebcamImagesBase();
    }

    /**
     * Builds the webcam page address from the id alone. For example, id 42 yields the fixed prefix
     * followed by 42.
     */
    public static String getUrl(long webcamId) {
        return String.format(URL_WEBCAM_FORMATSTRING, webcamId);
    }

    /**
     * Static so that callers holding only an id can build the standard-size image URL. The path
     * segment comes from id % 100, so ids 100 and 200 both land in bucket 00.
     */
    public static String getImageUrl(long id) {
        return String.format(URL_IMAGE_FORMATSTRING, imagesBase(), (id % 100), id, id);
    }

    public static String getDaylightImageUrl(long id) {
        return String.format(URL_DAYLIGHTIMAGE_FORMATSTRING, imagesBase(), (id % 100), id, id);
    }

    public static String getThumbnailUrl(long id) {
        return String.format(URL_THUMBNAIL_FORMATSTRING, imagesBase(), (id % 100), id, id);
    }

    public static String getDaylightThumbnailUrl(long id) {
        return String.format(URL_DAYLIGHT_THUMBNAIL_FORMATSTRING, imagesBase(), (id % 100), id, id);
    }

    public static String getIconUrl(long id) {
        return String.format(URL_ICON_FORMATSTRING, imagesBase(), (id % 100), id, id);
    }

    public static String getDaylightIconUrl(long id) {
        return String.format(URL_DAYLIGHT_ICON_FORMATSTRING, imagesBase(), (id % 100), id, id);
    }

    /**
     * The result comes only from format_mp4: it is true when that string is non-null and
     * non-empty. For example, format_mp4 "" gives false, and any non-empty text gives true.
     */
    public boolean getTimelapseAvailable() {
        return this.format_mp4 != null && !"".equals(this.format_mp4);
    }

    public void setTimelapseAvailable(boolean availableYesNo) {
        this.timelapseAvailable = availableYesNo;
    }

    public long getRowid() {
        return rowid;
    }

    public void setRowid(long rowid) {
        this.rowid = rowid;
    }

    /**
     * Maps a null value to an empty string, so callers get "" rather than null whether the element
     * was absent or never set. The three other format getters follow the same rule.
     */
    public String getFormat_mp4() {
        return format_mp4 == null ? "" : format_mp4;
    }

    public void setFormat_mp4(String format_mp4) {
        this.format_mp4 = format_mp4;
    }

    public String getFormat_flv() {
        return format_flv == null ? "" : format_flv;
    }

    public void setFormat_flv(String format_flv) {
        this.format_flv = format_flv;
    }

    public String getFormat_ogg() {
        return format_ogg == null ? "" : format_ogg;
    }

    public void setFormat_ogg(String format_ogg) {
        this.format_ogg = format_ogg;
    }

    public String getFormat_webm() {
        return format_webm == null ? "" : format_webm;
    }

    public void setFormat_webm(String format_webm) {
        this.format_webm = format_webm;
    }

    public long getWebcamId() {
        return webcamid;
    }

    public void setWebcamId(long webcamid) {
        this.webcamid = webcamid;
    }

    /**
     * Falls back to the page URL built from webcamid when url is null or empty. If webcamid is
     * still 0, the fallback ends in 0.
     */
    public String getUrl() {
        return url == null || url.isEmpty() ? getUrl(webcamid) : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Chooses the explicit image_url if it is non-empty. Otherwise it builds the URL from webcamid
     * and the current images host preference. Because of that, a changed host setting affects only
     * records whose URL was never stored.
     */
    public String getStandardSizeImage_url() {
        return image_url == null || image_url.isEmpty() ? getImageUrl(webcamid) : image_url;
    }

    public void setStandardSizeImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * The same fallback rule as the standard-size image, using the thumbnail pattern.
     */
    public String getThumbnail_url() {
        return thumbnail_url == null || thumbnail_url.isEmpty() ? getThumbnailUrl(webcamid) : thumbnail_url;
    }

    public void setThumbnail_url(String url) {
        this.thumbnail_url = url;
    }

    /**
     * The same fallback rule, using the icon pattern.
     */
    public String getIcon_url() {
        return icon_url == null || icon_url.isEmpty() ? getIconUrl(webcamid) : icon_url;
    }

    public void setIcon_url(String url) {
        this.icon_url = url;
    }

    /**
     * Falls back to the daylight thumbnail pattern when no URL is stored.
     */
    public String getDaylightThumbnail_url() {
        return daylight_thumbnail_url == null || daylight_thumbnail_url.isEmpty() ? getDaylightThumbnailUrl(webcamid) : daylight_thumbnail_url;
    }

    public void setDaylightThumbnail_url(String daylight_thumbnail_url) {
        this.daylight_thumbnail_url = daylight_thumbnail_url;
    }

    /**
     * Falls back to the daylight icon pattern when no URL is stored.
     */
    public String getDaylightIcon_url() {
        return daylight_icon_url == null || daylight_icon_url.isEmpty() ? getDaylightIconUrl(webcamid) : daylight_icon_url;
    }

    public void setDaylightIcon_url(String daylight_icon_url) {
        this.daylight_icon_url = daylight_icon_url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUser_url() {
        return user_url;
    }

    public void setUser_url(String user_url) {
        this.user_url = user_url;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getContinent() {
        return continent;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String country) {
        this.countryCode = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public float getRatingAvg() {
        return rating_avg;
    }

    public void setRatingAvg(float rating_avg) {
        this.rating_avg = rating_avg;
    }

    public int getRatingCount() {
        return rating_count;
    }

    public void setRatingCount(int rating_count) {
        this.rating_count = rating_count;
    }

    public float getTimezoneOffset() {
        return timezone_offset;
    }

    public void setTimezoneOffset(float timezone_offset) {
        this.timezone_offset = timezone_offset;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Unlike the other image getters, it returns daylight_original_url as stored, with no fallback
     * to getDaylightImageUrl(long), so it can return null.
     */
    public String getDaylightImageUrl() {
        return daylight_original_url;
    }

    /**
     * Passes the stored timezone_offset to the WebcamBase conversion. When no offset was ever
     * parsed or set, the offset is 0.
     */
    public Date getLast_updateLocalDate() {
        return getLast_updateLocalDate(timezone_offset);
    }

    @Override
    public String toString() {
        // Gives the id and title separated by one space, for example "42 Harbour". A null title
        // prints as "null".
        return webcamid + " " + title;
    }

    /**
     * Expects parameterName to be the name of the element the parser has just reached. It advances
     * the parser exactly once, and only if that event is TEXT does it copy the text into the
     * matching field. An empty element such as <city/> yields END_TAG instead, so the field is
     * left unchanged, and the parser is then positioned past the text or on the end tag. Unknown
     * names consume nothing. Malformed numbers throw the unchecked NumberFormatException, which is
     * not declared here.
     */
    public void parsiraj(String parameterName, XmlPullParser xpp, int type) throws XmlPullParserException, IOException {
        if (parameterName.equalsIgnoreCase(USER)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setUser(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(USERID)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                // Integer.parseInt does not trim, so text with surrounding whitespace, or a value
                // beyond the int range, throws rather than being ignored.
                setUserid(Integer.parseInt(xpp.getText()));
            }
        } else if (parameterName.equalsIgnoreCase(USER_URL)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setUser_url(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(WEBCAMID)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                // Parsed as a long so that ids beyond the int range are kept. This id also drives
                // every URL fallback above.
                setWebcamId(Long.parseLong(xpp.getText()));
            }
        } else if (parameterName.equalsIgnoreCase(TITLE)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setTitle(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(VIEW_COUNT)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setView_count(Integer.parseInt(xpp.getText()));
            }
        } else if (parameterName.equalsIgnoreCase(COMMENT_COUNT)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setComment_count(Integer.parseInt(xpp.getText()));
            }
        } else if (parameterName.equalsIgnoreCase(URL)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setUrl(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(IMAGE_URL)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setStandardSizeImage_url(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(THUMBNAIL_URL)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setThumbnail_url(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(ICON_URL)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setIcon_url(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(DAYLIGHT_THUMBNAIL_URL)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setDaylightThumbnail_url(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(DAYLIGHT_ICON_URL)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setDaylightIcon_url(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(LATITUDE)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                // Double.parseDouble trims surrounding whitespace, so padded coordinates parse,
                // but a non-numeric string throws.
                setLatitude(Double.parseDouble(xpp.getText()));
            }
        } else if (parameterName.equalsIgnoreCase(LONGITUDE)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setLongitude(Double.parseDouble(xpp.getText()));
            }
        } else if (parameterName.equalsIgnoreCase(CONTINENT)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setContinent(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(COUNTRY)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setCountryCode(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(CITY)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setCity(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(LAST_UPDATE)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                // The text is taken as a count of seconds and handed to the WebcamBase setter that
                // stores it.
                setLast_updateSeconds(Long.parseLong(xpp.getText()));
            }
        } else if (parameterName.equalsIgnoreCase(RATING_AVG)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setRatingAvg(Float.parseFloat(xpp.getText()));
            }
        } else if (parameterName.equalsIgnoreCase(RATING_COUNT)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setRatingCount(Integer.parseInt(xpp.getText()));
            }
        } else if (parameterName.equalsIgnoreCase(TIMEZONE)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setTimezone(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(TIMEZONE_OFFSET)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                // The offset is parsed as a float, so fractional offsets such as 5.5 are kept.
                // getLast_updateLocalDate then uses this value.
                setTimezoneOffset(Float.parseFloat(xpp.getText()));
            }
        } else if (parameterName.equalsIgnoreCase(FORMAT_MP4)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setFormat_mp4(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(FORMAT_FLV)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setFormat_flv(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(FORMAT_OGG)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setFormat_ogg(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(FORMAT_WEBM)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                setFormat_webm(xpp.getText());
            }
        } else if (parameterName.equalsIgnoreCase(TIMELAPSE_AVAILABLE)) {
            if (xpp.next() == XmlPullParser.TEXT) {
                // Only the text "1" sets the flag to true. Any other text, including "true" or
                // "0", sets it to false, and a missing text node leaves it unchanged.
                setTimelapseAvailable(xpp.getText().equalsIgnoreCase("1"));
            }
        }
    }

    public String getDaylight_original_url() {
        return daylight_original_url;
    }

    /**
     * The only way to fill daylight_original_url apart from XML binding and the Parcel.
     */
    public void setDaylight_original_url(String s) {
        daylight_original_url = s;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors, so no special marshalling flags
        // are needed.
        return 0;
    }

    /**
     * Writes the base part first, then this class's fields in the fixed order the Parcel
     * constructor reads them. Strings may be null, and Parcel restores null as null. The boolean
     * is stored as a byte because the write uses one byte per flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(user);
        dest.writeInt(userid);
        dest.writeString(user_url);
        dest.writeLong(webcamid);
        dest.writeInt(view_count);
        dest.writeInt(comment_count);
        dest.writeString(url);
        dest.writeString(thumbnail_url);
        dest.writeString(icon_url);
        dest.writeString(image_url);
        dest.writeString(daylight_original_url);
        dest.writeString(daylight_thumbnail_url);
        dest.writeString(daylight_icon_url);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(continent);
        dest.writeString(countryCode);
        dest.writeString(city);
        dest.writeFloat(rating_avg);
        dest.writeInt(rating_count);
        dest.writeFloat(timezone_offset);
        dest.writeString(timezone);
        dest.writeString(format_mp4);
        dest.writeString(format_flv);
        dest.writeString(format_ogg);
        dest.writeString(format_webm);
        dest.writeByte((byte) (timelapseAvailable ? 1 : 0));
        dest.writeLong(rowid);
    }

    /**
     * Android looks up this static field to rebuild instances. createFromParcel delegates to the
     * protected Parcel constructor, and newArray gives typed arrays for lists that hold records.
     */
    public static final Parcelable.Creator<WebcamStandard> CREATOR = new Parcelable.Creator<WebcamStandard>() {
        @Override
        public WebcamStandard createFromParcel(Parcel in) {
            return new WebcamStandard(in);
        }

        @Override
        public WebcamStandard[] newArray(int size) {
            return new WebcamStandard[size];
        }
    };
}
