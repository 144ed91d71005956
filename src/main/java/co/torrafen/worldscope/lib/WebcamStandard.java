/*
 * Holds a webcam's public listing on top of WebcamBase: owner, counters, image and video URLs,
 * position, place, rating, time zone and availability. The record is filled from XML elements, a
 * parcel or a constructor, and parseElement maps each known element name to a setter. When no URL
 * was stored, the URL getters fall back to addresses built from webcamId, so webcamId must be set
 * for those fallbacks to point at this camera. The parcel layout is WebcamBase's fields followed
 * by this class's, and subclasses append theirs after it.
 */
package co.torrafen.worldscope.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebcamStandard extends WebcamBase {
	
	public static final Parcelable.Creator CREATOR = new WebcamStandardCreator();
	
	private String userName;
	private int userId;
	private String userUrl;
	
	/**
	 * Source of every fallback URL and of toString; 0 until set.
	 */
	private long webcamId;
	private int viewCount;
	private int commentCount;
	
	private String webcamUrl;
	private String imageUrl;
	private String thumbnailUrl;
	
	private String iconUrl;
	private String daylightThumbnailUrl;
	private String daylightIconUrl;
	
	private double latitude;
	private double longitude;
	
	private String continent;
	private String country;
	private String city;
	
	private float ratingAvg;
	private int ratingCount;
	
	private float timezoneOffset;
	private String timezone;
	
	/**
	 * Null marks a missing format; getMp4Url reports it as an empty string and hasMp4Format as
	 * false.
	 */
	private String mp4Url = null;
	private String flvUrl = null;
	private String oggUrl = null;
	private String webmUrl = null;
	
	/**
	 * False until an available element with text 1, or a parcel, sets it.
	 */
	private boolean available = false;
	
	private long imageTimestamp;
	
	public boolean hasMp4Format() {
		// Treats null and empty alike, matching getMp4Url, which returns an empty string for null.
		return mp4Url != null && !"".equals(mp4Url);
	}
	
	public long getImageTimestamp() {
		return imageTimestamp;
	}
	public void setImageTimestamp(long imageTimestamp) {
		this.imageTimestamp = imageTimestamp;
	}
	
	public void setAvailable(boolean available) {
		this.available = available;
	}
	
	public String getMp4Url() {
		return mp4Url == null ? "" : mp4Url;
	}
	public void setMp4Url(String mp4Url) {
		this.mp4Url = mp4Url;
	}
	public void setFlvUrl(String flvUrl) {
		this.flvUrl = flvUrl;
	}
	public void setOggUrl(String oggUrl) {
		this.oggUrl = oggUrl;
	}
	public void setWebmUrl(String webmUrl) {
		this.webmUrl = webmUrl;
	}
	
	public long getWebcamId() {
		return webcamId;
	}
	public void setWebcamId(long webcamId) {
		this.webcamId = webcamId;
	}
	/**
	 * When the field is null or empty, the URL is built from webcamId instead.
	 */
	public String getWebcamUrl() {
		return webcamUrl != null && !webcamUrl.isEmpty() ? 
				webcamUrl : buildWebcamUrl(webcamId);
	}
	public void setWebcamUrl(String webcamUrl) {
		this.webcamUrl = webcamUrl;
	}
	public String getImageUrl() {
		// When the field is null or empty, the URL is built from webcamId instead.
		return imageUrl != null && !imageUrl.isEmpty() ? 
				imageUrl : buildImageUrl(webcamId);
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getThumbnailUrl() {
		// When the field is null or empty, the URL is built from webcamId instead.
		return thumbnailUrl != null && !thumbnailUrl.isEmpty() ? 
				thumbnailUrl : buildThumbnailUrl(webcamId);
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	/**
	 * Unlike the other URL getters, a missing daylight thumbnail falls back to the regular
	 * thumbnail pattern, not to a daylight one.
	 */
	public String getDaylightThumbnailUrl() {
		return daylightThumbnailUrl != null && !daylightThumbnailUrl.isEmpty() ? 
				daylightThumbnailUrl : buildThumbnailUrl(webcamId);
	}
	public void setDaylightThumbnailUrl(String daylightThumbnailUrl) {
		this.daylightThumbnailUrl = daylightThumbnailUrl;
	}
	public void setDaylightIconUrl(String daylightIconUrl) {
		this.daylightIconUrl = daylightIconUrl;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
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
	public void setContinent(String continent) {
		this.continent = continent;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setRatingAvg(float ratingAvg) {
		this.ratingAvg = ratingAvg;
	}
	public void setRatingCount(int ratingCount) {
		this.ratingCount = ratingCount;
	}
	public float getTimezoneOffset() {
		return timezoneOffset;
	}
	public void setTimezoneOffset(float timezoneOffset) {
		this.timezoneOffset = timezoneOffset;
	}
	public String getTimezone() {
		return timezone;
	}
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	
	/**
	 * Each builder puts the id in place of %d in a fixed address pattern, so id 42 yields a path
	 * ending in 42, or in 42.jpg for the image builders.
	 */
	public static String buildWebcamUrl(final long webcamid) {
		return String.format("http://www.webcams.travel/webcam/%d", webcamid);
	}
	public static String buildImageUrl(final long webcamid) {
		return String.format("http://images.webcams.travel/webcam/%d.jpg", webcamid);
	}
	public static String buildArchiveUrl(final long webcamid) {
		return String.format("http://archive.webcams.travel/daylight/webcam/%d.jpg", webcamid);
	}
	public static String buildThumbnailUrl(final long webcamid) {
		return String.format("http://images.webcams.travel/thumbnail/%d.jpg", webcamid);
	}
	/**
	 * Always built from webcamId; unlike the other URLs, there is no stored field to prefer.
	 */
	public String getArchiveUrl() {
		return buildArchiveUrl(webcamId);
	}
	
	public WebcamStandard() {
		super();
	}
	public WebcamStandard(Parcel in) {
		// super() is used rather than a parcel-taking constructor. WebcamBase(Parcel) would call
		// the overridden readFromParcel before this class's initialisers ran, and those
		// initialisers would then reset the format URLs to null and available to false.
		super();
		readFromParcel(in);
	}
	public WebcamStandard(int code) {
		this();
		this.code = code;
	}
	public WebcamStandard(int code, final long webcamid, final String title, 
			final String country, final String city,
			final double lat, final double lng, 
			final String url,
			final long lastupdate, final String timezone,
			final String mp4url) {
		// Fields with no parameter, such as the user details, counters, image URLs and rating,
		// keep their defaults, so the image and thumbnail getters fall back to built addresses.
		this(code);
		this.webcamId = webcamid;
		this.title = title;
		this.country = country;
		this.city = city;
		this.longitude = lng;
		this.latitude = lat;
		this.webcamUrl = url;
		// Stored as given; WebcamBase treats it as epoch seconds.
		this.lastUpdate = lastupdate;
		this.timezone = timezone;
		this.mp4Url = mp4url;
	}
	
	@Override
	public String toString() {
		// Gives the id, a space and the title, so 42 and Harbour give "42 Harbour"; a null title
		// shows as null.
		return new StringBuilder(Long.toString(webcamId)).append(" ").append(title).toString();
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		// Base fields come first, then these in exactly the order writeToParcel uses. Any new
		// field must go in the same spot in both methods, and subclasses read after the last one
		// here.
		super.readFromParcel(in);
		userName = in.readString();
		userId = in.readInt();
		userUrl = in.readString();
		webcamId = in.readLong();
		viewCount = in.readInt();
		commentCount = in.readInt();
		webcamUrl = in.readString();
		imageUrl = in.readString();
		thumbnailUrl = in.readString();
		iconUrl = in.readString();
		daylightThumbnailUrl = in.readString();
		daylightIconUrl = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		continent = in.readString();
		country = in.readString();
		city = in.readString();
		ratingAvg = in.readFloat();
		ratingCount = in.readInt();
		timezoneOffset = in.readFloat();
		timezone = in.readString();
		// flvUrl comes before mp4Url in the parcel, unlike in the field declarations, and the
		// write side matches this order.
		flvUrl = in.readString();
		mp4Url = in.readString();
		oggUrl = in.readString();
		webmUrl = in.readString();
		// available travels as a one-element boolean array and is read into an array of the same
		// length.
		boolean[] boolArray = new boolean[1];
		in.readBooleanArray(boolArray);
		available = boolArray[0];
		imageTimestamp = in.readLong();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writing starts with WebcamBase's fields so the layout matches readFromParcel, which
		// reads those first.
		super.writeToParcel(dest, flags);
		dest.writeString(userName);
		dest.writeInt(userId);
		dest.writeString(userUrl);
		dest.writeLong(webcamId);
		dest.writeInt(viewCount);
		dest.writeInt(commentCount);
		dest.writeString(webcamUrl);
		dest.writeString(imageUrl);
		dest.writeString(thumbnailUrl);
		dest.writeString(iconUrl);
		dest.writeString(daylightThumbnailUrl);
		dest.writeString(daylightIconUrl);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(continent);
		dest.writeString(country);
		dest.writeString(city);
		dest.writeFloat(ratingAvg);
		dest.writeInt(ratingCount);
		dest.writeFloat(timezoneOffset);
		dest.writeString(timezone);
		dest.writeString(flvUrl);
		dest.writeString(mp4Url);
		dest.writeString(oggUrl);
		dest.writeString(webmUrl);
		dest.writeBooleanArray(new boolean[]{ available });
		dest.writeLong(imageTimestamp);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Expects the parser to sit on the element's start tag, and matches names regardless of case.
	 * A matched name advances the parser one event and, if that event is TEXT, parses and stores
	 * the text. An empty element moves the parser on without changing the field, and an unknown
	 * name leaves the parser where it is.
	 */
	public void parseElement(String elementName, XmlPullParser xpp, int eventType) throws IOException, XmlPullParserException {
		
		if (elementName.equalsIgnoreCase("user")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setUserName(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("userid")) {
			// Integer, Long, Double and Float parsing throw NumberFormatException on malformed
			// text, and the exception propagates uncaught.
			if (xpp.next() == XmlPullParser.TEXT)
				setUserId(Integer.parseInt(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("user_url")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setUserUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("webcamid")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setWebcamId(Long.parseLong(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("title")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setTitle(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("view_count")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setViewCount(Integer.parseInt(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("comment_count")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setCommentCount(Integer.parseInt(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("url")) {
			// A url element with no text leaves webcamUrl unset, so getWebcamUrl then builds the
			// address from webcamId.
			if (xpp.next() == XmlPullParser.TEXT)
				setWebcamUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("image_url")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setImageUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("thumbnail_url")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setThumbnailUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("icon_url")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setIconUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("daylight_thumbnail_url")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setDaylightThumbnailUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("daylight_icon_url")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setDaylightIconUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("latitude")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setLatitude(Double.parseDouble(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("longitude")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setLongitude(Double.parseDouble(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("continent")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setContinent(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("country")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setCountry(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("city")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setCity(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("last_update")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setLastUpdate(Long.parseLong(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("rating_avg")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setRatingAvg(Float.parseFloat(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("rating_count")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setRatingCount(Integer.parseInt(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("timezone")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setTimezone(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("timezone_offset")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setTimezoneOffset(Float.parseFloat(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("format_mp4")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setMp4Url(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("format_flv")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setFlvUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("format_ogg")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setOggUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("format_webm")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setWebmUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("available")) {
			// Only the text 1 sets available to true; any other text, such as 0 or true, sets it
			// to false.
			if (xpp.next() == XmlPullParser.TEXT)
				setAvailable(xpp.getText().equalsIgnoreCase("1"));
		}
	}
	
}
