/*
 * Wraps the app's default SharedPreferences in a lazily created singleton and offers typed getters
 * and setters for its settings. Keys and most defaults are string resources resolved through the
 * stored Context on every call. Numeric values are stored as strings and parsed on read, so a
 * stored value that is not a number throws NumberFormatException. Each setter opens an Editor,
 * writes one or more keys and commits them together. Per-widget and per-group keys are built by
 * appending an integer id to a resource prefix, and the wallpaper setters write the source key
 * alongside the title, id or URL fields.
 */
package co.torrafen.worldscope.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class WorldscopePreferences {

	/**
	 * Created on the first getInstance call and never reset, so the Context passed on that first
	 * call is the one every later caller shares.
	 */
	private static WorldscopePreferences instance = null;
	final int defaultLimit = 50;
	/**
	 * Used to resolve every preference key and default string, because the keys live in resources
	 * rather than in constants here.
	 */
	final Context context;
	final SharedPreferences preferences;

	// measurement system option values
	public static enum measurementSystemEnum {
		/**
		 * The order is part of the stored format: getMeasurementSystem indexes values() with the
		 * saved integer, so 0 means kilometers and 1 means miles, and reordering would change what
		 * saved settings mean.
		 */
		kilometers, miles
	};

	// which action should happen after the favorite is tapped
	public enum enumTapFavorite {
		OPEN_VIEW, REFRESH
	};

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private WorldscopePreferences(Context context) {
		// preferences cache
		this.context = context;
		// With readAgain set to false, setDefaultValues applies the XML defaults only if they have
		// not been applied before, so values the user already changed are not overwritten when the
		// singleton is created.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// preferences set default values if settings were not set yet
		PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
	}

	/**
	 * Synchronized so two threads racing on the first call cannot build two instances. On later
	 * calls the context argument is ignored.
	 */
	public static synchronized WorldscopePreferences getInstance(Context context) {
		if (instance == null) {
			instance = new WorldscopePreferences(context);
		}
		return instance;
	}

	public SharedPreferences getSharedPreferences() {
		return preferences;
	}

	public String getFavBackupFolder () {
		// the external storage path is used as default folder value
		String defaultValue = WorldscopeApplicationBase.externalStorage.getAbsolutePath();
		return preferences.getString(context.getString(R.string.PREF_FAV_BACKUP_FOLDER), defaultValue);
	}

	public void setFavBackupFolder (String folder) {
		Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.PREF_FAV_BACKUP_FOLDER), folder);
		// commit() writes synchronously on the calling thread before it returns, so the value is
		// persisted when this method finishes.
		editor.commit();	
	}

	public boolean getWiFiOnly () {
		// Boolean defaults are kept as resource strings. Boolean.parseBoolean returns true only
		// for "true" in any letter case, and any other text gives false.
		return preferences.getBoolean(context.getString(R.string.PREF_WIFIONLY_KEY), Boolean.parseBoolean(context.getString(R.string.PREF_WIFIONLY_DEFAULT)));
	}

	public boolean getFavoriteImageRefreshUpdatesSd () {
		return preferences.getBoolean(context.getString(R.string.PREF_FAVIMAGEREFRESH_UPDATES_SD_KEY), Boolean.parseBoolean(context.getString(R.string.PREF_FAVIMAGEREFRESH_UPDATES_SD_DEFAULT)));
	}

	public String getRegistrationCode() {
		return preferences.getString(context.getString(R.string.PREF_REGISTRATION_CODE_KEY), "");
	}

	public void setRegistrationCode (String registrationCode) {
		Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.PREF_REGISTRATION_CODE_KEY), registrationCode);
		editor.commit();
	}

	public boolean getFlurryEnabled() {
		return preferences.getBoolean(context.getString(R.string.PREF_FLURRY_ENABLED_KEY), Boolean.parseBoolean(context.getString(R.string.PREF_FLURRY_ENABLED_DEFAULT)));
	}

	public boolean getRecordingsPaused() {
		return preferences.getBoolean(context.getString(R.string.PREF_RECORDING_PAUSED_KEY), Boolean.parseBoolean(context.getString(R.string.PREF_RECORDING_PAUSED_DEFAULT)));
	}

	public void setRecordingsPaused(boolean value) {
		Editor editor = preferences.edit();
		editor.putBoolean(context.getString(R.string.PREF_RECORDING_PAUSED_KEY), value);
		editor.commit();
	}

	public boolean isPurchased() {
		boolean purchased = preferences.getBoolean(context.getString(R.string.PREF_PURCHASED_KEY), Boolean.parseBoolean(context.getString(R.string.PREF_PURCHASED_DEFAULT)));

		return purchased;
	}

	public void setPurchased(boolean value) {
		Editor editor = preferences.edit();
		editor.putBoolean(context.getString(R.string.PREF_PURCHASED_KEY), value);
		editor.commit();
	}

	public boolean getIsLastInstallLocationSD() {
		return preferences.getBoolean(context.getString(R.string.PREF_ON_SD_CARD_KEY), Boolean.parseBoolean(context.getString(R.string.PREF_ON_SD_CARD_DEFAULT)));
	}

	public void setIsLastInstallLocationSD(boolean value) {
		Editor editor = preferences.edit();
		editor.putBoolean(context.getString(R.string.PREF_ON_SD_CARD_KEY), value);
		editor.commit();
	}

	public boolean getUseOriginalImageSize() {
		return preferences.getBoolean(context.getString(R.string.PREF_USEORIGINALIMAGESIZE_KEY), Boolean.parseBoolean(context.getString(R.string.PREF_USEORIGINALIMAGESIZE_DEFAULT)));
	}

	public long getLastTimeAdClicked() {
		// The timestamp is kept as a decimal string and parsed back to long. For example,
		// setLastTimeAdClicked(1234) stores "1234" and this returns 1234L. A stored value that is
		// not numeric throws NumberFormatException.
		return Long.parseLong(preferences.getString(context.getString(R.string.PREF_LAST_TIME_AD_CLICKED_KEY), context.getString(R.string.PREF_LAST_TIME_AD_CLICKED_DEFAULT)));
	}

	public void setLastTimeAdClicked(long value) {
		Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.PREF_LAST_TIME_AD_CLICKED_KEY), Long.toString(value));
		editor.commit();
	}

	/**
	 * Returns the name saved under the group's key. If there is none, it formats the
	 * bookmark-group message with a one-based number, so groupId 2 is shown with the number 3.
	 */
	public String getFavgroupDefaultName (int groupId) {
		return preferences.getString(getFavgroupKeyName(groupId), String.format(
				context.getString(R.string.msgBookmarkGroup), ( groupId + 1)));
	}

	public String getWallpaperWebcamId() {
		return preferences.getString(context.getString(R.string.PREF_WALLPAPER_WEBCAM_ID_KEY), context.getString(R.string.PREF_WALLPAPER_WEBCAM_ID_DEFAULT));
	}

	public String getWallpaperFavgroup() {
		return preferences.getString(context.getString(R.string.PREF_WALLPAPER_FAVGROUP_ID_KEY), context.getString(R.string.PREF_WALLPAPER_FAVGROUP_ID_DEFAULT));
	}

	/**
	 * Switches the wallpaper source to a favorites group and resets the favorite row id to its
	 * default value. All three keys go out in a single commit.
	 */
	public void setWallpaperFavgroup(String value) {
		Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.PREF_WALLPAPER_FAVGROUP_ID_KEY), value);
		editor.putString(context.getString(R.string.PREF_WALLPAPER_SOURCE_KEY), context.getString(R.string.PREF_WALLPAPER_SOURCE_FAVGROUP));
		editor.putString(context.getString(R.string.PREF_WALLPAPER_FAV_ROW_ID_KEY), context.getString(R.string.PREF_WALLPAPER_FAV_ROW_ID_DEFAULT));
		editor.commit();
	}

	// source 1 is a single webcam
	public boolean getWallpaperIsWebcam() {
		// Parses the stored source string on every call and compares it with 1.
		return getWallpaperSource() == 1;
	}

	// source 2 is a favorites group
	public boolean getWallpaperIsFavgroup() {
		return getWallpaperSource() == 2;
	}

	/**
	 * Stored exactly as given, without parsing or validation.
	 */
	public void setDfpPonderi(String showAdLimit) {

		Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.PREF_DFP_PONDERI), showAdLimit);
		editor.commit();

	}

	public void setDfpPonderiInterstitial(String interstitialShowLimit) {

		Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.PREF_DFP_PONDERI_INTERSTITIAL), interstitialShowLimit);
		editor.commit();

	}

	public int getWallpaperSource () {
		// Parses the stored string to int, and a non-numeric stored value throws
		// NumberFormatException. getWallpaperIsWebcam, getWallpaperIsFavgroup and
		// getWallpaperIsSingleWebcam all depend on this.
		return Integer.parseInt(preferences.getString(context.getString(R.string.PREF_WALLPAPER_SOURCE_KEY), context.getString(R.string.PREF_WALLPAPER_SOURCE_DEFAULT)));
	}

	public int getTimelapseImagesLimit () {
		// Same string-to-int pattern as the other numeric settings. Both the saved value and the
		// resource default must be integer text.
		return Integer.parseInt(preferences.getString(context.getString(R.string.PREF_TIMELAPSE_IMAGES_LIMIT_KEY), context.getString(R.string.PREF_TIMELAPSE_IMAGES_LIMIT_DEFAULT)));		 
	}

	/**
	 * The title and webcam id are always written. The source key changes only when isWebcam is
	 * true; otherwise the previous source stays in effect.
	 */
	public void setWallpaperWebcam(String webcamTitle, String webcamId, boolean isWebcam) {
		Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.PREF_WALLPAPER_TITLE_KEY), webcamTitle);
		editor.putString(context.getString(R.string.PREF_WALLPAPER_WEBCAM_ID_KEY), webcamId);

		if (isWebcam) {
			editor.putString(context.getString(R.string.PREF_WALLPAPER_SOURCE_KEY), context.getString(R.string.PREF_WALLPAPER_SOURCE_WEBCAM));
		}
		editor.commit();
	}

	/**
	 * Unlike the one-argument overload, this writes only the group id and, when isFavgroup is
	 * true, the source. It leaves the favorite row id untouched.
	 */
	public void setWallpaperFavgroup(String favgroupId, boolean isFavgroup) {
		Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.PREF_WALLPAPER_FAVGROUP_ID_KEY), favgroupId);

		if (isFavgroup) {
			editor.putString(context.getString(R.string.PREF_WALLPAPER_SOURCE_KEY), context.getString(R.string.PREF_WALLPAPER_SOURCE_FAVGROUP));
		}
		editor.commit();
	}

	public boolean getIsLargeFavoriteThumbnail() {
		return preferences.getBoolean(context.getString(R.string.PREF_LARGE_FAV_THUMBNAILS_KEY), Boolean.parseBoolean(context.getString(R.string.PREF_LARGE_FAV_THUMBNAILS_DEFAULT)));
	}

	public boolean getIgnoreSyncSettings() {
		return preferences.getBoolean(context.getString(R.string.PREF_IGNORESYNCSETTINGS_KEY), Boolean.parseBoolean(context.getString(R.string.ignoreSyncSettingsDefaultValue)));
	}

	public boolean getNotificationsEnabled () {
		return preferences.getBoolean(context.getString(R.string.PREF_NOTIFICATIONSENABLED_KEY), Boolean.parseBoolean(context.getString(R.string.notificationsEnabledDefaultValue)));
	}

	public boolean getDaylightThumbnails () {
		return preferences.getBoolean(context.getString(R.string.PREF_DAYLIGHT_THUMBNAILS_KEY), Boolean.parseBoolean(context.getString(R.string.daylightThumbnailsDefaultValue)));
	}

	public String getLocale () {
		return preferences.getString(context.getString(R.string.PREF_LOCALE_KEY), context.getString(R.string.PREF_LOCALE_DEFAULT));
	}

	/**
	 * Gets the language part of the locale string
	 */
	public String getLanguage () {
		String locale = getLocale ();
		// Splits on underscores: "en_US" gives ["en", "US"], so the language is "en".
		String [] parts = locale.split("_");

		// Needed because String.split drops trailing empty strings, so a locale made only of
		// underscores, such as "_", splits into an empty array.
		if (parts.length < 1)
			return "";

		return parts[0];
	}

	public int getRadius () {
		// The radius is kept as a string and parsed to int on every call.
		return Integer.parseInt(preferences.getString(context.getString(R.string.PREF_RADIUS_KEY), context.getString(R.string.radiusDefaultValue)));
	}

	public boolean getDisableThumbnails () {
		return preferences.getBoolean(context.getString(R.string.PREF_DISABLETHUMBNAIL_KEY), Boolean.parseBoolean(context.getString(R.string.disableThumbnailsDefaultValue)));
	}

	public measurementSystemEnum getMeasurementSystem () {
		// Reads the saved index string and parses it to int.
		int index = Integer.parseInt(preferences.getString(context.getString(R.string.PREF_MEASUREMENT_SYSTEM_KEY), context.getString(R.string.PREF_MEASUREMENT_SYSTEM_DEFAULT)));

		// An index outside 0..1 throws ArrayIndexOutOfBoundsException, because the value is not
		// range-checked.
		return WorldscopePreferences.measurementSystemEnum.values()[index];
	}

	// distance is given in km, so translate it to miles
	public double getDistance (double distance) {
		// Reads the measurement preference again on each call, so a change takes effect
		// immediately.
		if (getMeasurementSystem() == measurementSystemEnum.kilometers) {
			return distance;
		} else {
			// Kilometres to miles: 10 km becomes about 6.21 mi.
			return distance * 0.621371192;
		}
	}

	public String getDistanceUnit () {
		// Chooses the unit with the same test as getDistance, so a distance and its label always
		// agree.
		if (getMeasurementSystem() == measurementSystemEnum.kilometers) {
			return "km";
		} else {
			return "mi";
		}
	}

	public int getTimeZoneSpan() {
		// Parsed to int the same way as the other numeric settings.
		return Integer.parseInt(preferences.getString(context.getString(R.string.PREF_TIMEZONE_SPAN_KEY), context.getString(R.string.PREF_TIMEZONE_SPAN_DEFAULT)));
	}

	// Version code of changelog that was displayed (or is displayed).
	// Empty if the preference is not set.
	public String getVersionCodeChangelogShown() {
		return preferences.getString(context.getString(R.string.PREF_CHANGELOG_SHOWN_FOR_VERSION_CODE), "");
	}

	// stores the version code for which the changelog was shown
	public void setVersionCodeChangelogShown(String value) {
		Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.PREF_CHANGELOG_SHOWN_FOR_VERSION_CODE), value);
		editor.commit();
	}

	// stores the version code for which the changelog was shown
	public void getVersionCodeChangelogShown(String value) {
		Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.PREF_CHANGELOG_SHOWN_FOR_VERSION_CODE), value);
		editor.commit();
	}

	public String getWallpaperTitle() {
		return preferences.getString(context.getString(R.string.PREF_WALLPAPER_TITLE_KEY), "");
	}

	/**
	 * Wallpaper upsize disabled ?
	 */
	public boolean getWallpaperUpsizeDisabled() {
		return preferences.getBoolean(context.getString(R.string.PREF_DISABLE_WALLPAPER_UPSIZE_KEY), Boolean.parseBoolean(context.getString(R.string.PREF_DISABLE_WALLPAPER_UPSIZE_DEFAULT)));
	}

	public boolean getWidgetbuttonsVisible() {
		return preferences.getBoolean(context.getString(R.string.PREF_WIDGETBUTTONS_VISIBLE_KEY), Boolean.parseBoolean(context.getString(R.string.PREF_WIDGETBUTTONS_VISIBLE_DEFAULT)));
	}

	public int getWallpaperUpdateFrequency () {
		// The frequency is stored as a string. setWallpaperUpdateFrequency takes a string, so
		// whatever it stores must parse as an int here.
		return Integer.parseInt(preferences.getString(context.getString(R.string.PREF_WALLPAPER_UPDATE_FREQUENCY_KEY), context.getString(R.string.PREF_WALLPAPER_UPDATE_FREQUENCY_DEFAULT)));
	}

	public void setWallpaperUpdateFrequency(String value) {
		Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.PREF_WALLPAPER_UPDATE_FREQUENCY_KEY), value);
		editor.commit();
	}

	// gets the key string for getting / saving the webcam rowid, specific for the widget id
	private String getWidgetRowidKey (int widgetId) {
		// One key per widget. For example, widget 7 uses the prefix followed by "7", so several
		// widgets can hold different rows at once.
		return context.getString(R.string.PREF_WIDGETROWID_PREFIX) + widgetId;
	}

	public long getWidgetRowid (int widgetId) {
		// When no row is saved for the widget, the resource default is parsed instead, and it must
		// be long text.
		return Long.parseLong(preferences.getString(getWidgetRowidKey(widgetId), context.getString(R.string.PREF_WIDGETROWID_DEFAULT)));
	}

	// saves / updates a new rowid value for the given widget id
	public void setWidgetRowid (int widgetId, long rowId) {
		Editor editor = preferences.edit();
		// Stores the row id as a decimal string so getWidgetRowid can parse it back.
		editor.putString(getWidgetRowidKey(widgetId), Long.toString(rowId));
		editor.commit();
	}

	// removes the saved rowid setting. No error if the key did not exist
	public void deleteWidgetRowid (int widgetId) {
		Editor editor = preferences.edit();
		// remove() followed by commit() deletes only this widget's key and leaves other widgets'
		// keys in place.
		editor.remove(getWidgetRowidKey(widgetId));
		editor.commit();
	}

	// gets the key string for getting / saving the favorites group id, specific for the widget id
	private String getWidgetFavgroupKey (int widgetId) {
		// Uses a separate prefix from the row-id key, so a widget's group and row values never
		// share a key.
		return context.getString(R.string.PREF_WIDGETFAVGROUP_PREFIX) + widgetId;
	}

	public int getWidgetFavgroup (int widgetId) {
		// Parses the saved group id, or the resource default, to int.
		return Integer.parseInt(preferences.getString(getWidgetFavgroupKey(widgetId), context.getString(R.string.PREF_WIDGETFAVGROUP_DEFAULT)));
	}

	// saves / updates a new favorites group id for the given widget id
	public void setWidgetFavgroup (int widgetId, int groupId) {
		Editor editor = preferences.edit();
		// Stored as a decimal string, matching the parse in getWidgetFavgroup.
		editor.putString(getWidgetFavgroupKey(widgetId), Integer.toString(groupId));
		editor.commit();
	}

	// removes the saved favorites group setting. No error if the key did not exist
	public void deleteWidgetFavgroup (int widgetId) {
		Editor editor = preferences.edit();
		editor.remove(getWidgetFavgroupKey(widgetId));
		editor.commit();
	}

	/********************************* FAVGROUP HANDLING ************************************/

	/**
	 * Gets the key for accessing the group name for the defined position (so this is zero based). The position is appended to the key
	 */
	public String getFavgroupKeyName (int position) {
		// Also used by getFavgroupDefaultName to look up a saved name. Position 0 gives the prefix
		// followed by "0".
		return context.getString(R.string.PREF_FAVGROUPNAME_PREFIX) + position;
	}
	
	public boolean getWallpaperIsSingleWebcam() {
		// Performs the same check as getWallpaperIsWebcam.
		return getWallpaperSource() == 1;
	}
	
	public String getWallpaperFavRowId() {
		return preferences.getString(context.getString(R.string.PREF_WALLPAPER_FAV_ROW_ID_KEY), context.getString(R.string.PREF_WALLPAPER_FAV_ROW_ID_DEFAULT));
	}
	
	public void setWallpaperFavRowId(long favRowId) {
		Editor editor = preferences.edit();
		// String concatenation stores the row id as decimal text. getWallpaperFavRowId returns
		// that text without parsing it.
		editor.putString(context.getString(R.string.PREF_WALLPAPER_FAV_ROW_ID_KEY), "" + favRowId);
		editor.commit();
	}
	
	public String getWallpaperSingleWebcamUrl() {
		return preferences.getString(context.getString(R.string.PREF_WALLPAPER_URL_KEY), context.getString(R.string.PREF_WALLPAPER_URL_DEFAULT));
	}

	/**
	 * Always switches the source to the webcam value, unlike setWallpaperWebcam. It writes the URL
	 * and title but does not touch the stored webcam id.
	 */
	public void setWallpaperSingleWebcam(String webcamTitle, String url) {
		Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.PREF_WALLPAPER_TITLE_KEY), webcamTitle);
		editor.putString(context.getString(R.string.PREF_WALLPAPER_URL_KEY), url);
		editor.putString(context.getString(R.string.PREF_WALLPAPER_SOURCE_KEY), context.getString(R.string.PREF_WALLPAPER_SOURCE_WEBCAM));
		editor.commit();
	}

	public boolean getWaitWifiAvailable() {
		// Read and written only through this getter and setWaitWifiAvailable, with the default
		// taken from resources.
		return preferences.getBoolean(context.getString(R.string.PREF_WALLPAPER_WAIT_WIFIAVAILABLE_KEY), Boolean.parseBoolean(context.getString(R.string.PREF_WALLPAPER_WAIT_WIFIAVAILABLE_DEFAULT)));
	}

	public void setWaitWifiAvailable(boolean value) {
		Editor editor = preferences.edit();
		editor.putBoolean(context.getString(R.string.PREF_WALLPAPER_WAIT_WIFIAVAILABLE_KEY), value);
		editor.commit();
	}

	public boolean getDaylightImagePreview() {
		// Reads the same key and default as getDaylightThumbnails, so both methods always return
		// the same value.
		return preferences.getBoolean(context.getString(R.string.PREF_DAYLIGHT_THUMBNAILS_KEY), Boolean.parseBoolean(context.getString(R.string.daylightThumbnailsDefaultValue)));
	}

	/**
	 * Gets the country part of the locale string
	 */
	public String getCountry () {
		String locale = getLocale ();
		// Uses the same underscore split as getLanguage.
		String [] parts = locale.split("_");

		// "en_US" gives "US", while "en" has one part and gives "". For "en_US_POSIX" only the
		// second part, "US", is returned.
		if (parts.length < 2)
			return "";

		return parts[1];
	}
	
	public boolean getRespectWallpaperChange() {
		return preferences.getBoolean(context.getString(R.string.PREF_RESPECT_WALLPAPER_CHANGE_KEY), Boolean.parseBoolean(context.getString(R.string.PREF_RESPECT_WALLPAPER_CHANGE_DEFAULT)));
	}
	
	public float []getMapCenter () {
		// The map keys are literal strings rather than resources. When nothing is saved, the
		// center is latitude 0, longitude 0 with zoom 5.
		float lat = preferences.getFloat("MAP_CENTER_LAT", (float) 0.0);
		float lng = preferences.getFloat("MAP_CENTER_LON", (float) 0.0);
		float zoom = preferences.getFloat("MAP_CENTER_ZOOM", (float) 5.0);
		
		// The array order is latitude, longitude, zoom, which callers must index accordingly.
		return new float[]{lat, lng, zoom};
	}
	
	/**
	 * Narrows each double to float before storing, so precision beyond about seven significant
	 * digits is lost. All three values are written in one commit.
	 */
	public void setMapCenter (double lat, double lng, double zoom) {
		Editor editor = preferences.edit();
		editor.putFloat("MAP_CENTER_LAT", (float) lat);
		editor.putFloat("MAP_CENTER_LON", (float) lng);
		editor.putFloat("MAP_CENTER_ZOOM", (float) zoom);
		editor.commit();
	}

	public boolean getShakeToRefresh() {
		// Returns a constant without reading any preference.
		return false;
	}

	// Base URLs of the outside services (values/servers.xml), read on every use so a test can
	// point the app at a stand-in after the app is created.
	public String getWebcamsApiBase() {
		// Each server getter falls back to its resource default only when its key is absent from
		// the preferences.
		return preferences.getString(context.getString(R.string.PREF_SERVER_WEBCAMS_API_KEY), context.getString(R.string.PREF_SERVER_WEBCAMS_API_DEFAULT));
	}

	public String getWebcamImagesBase() {
		return preferences.getString(context.getString(R.string.PREF_SERVER_WEBCAM_IMAGES_KEY), context.getString(R.string.PREF_SERVER_WEBCAM_IMAGES_DEFAULT));
	}

	public String getWeatherBase() {
		return preferences.getString(context.getString(R.string.PREF_SERVER_WEATHER_KEY), context.getString(R.string.PREF_SERVER_WEATHER_DEFAULT));
	}

	public String getWallpaperStatsBase() {
		return preferences.getString(context.getString(R.string.PREF_SERVER_WALLPAPER_STATS_KEY), context.getString(R.string.PREF_SERVER_WALLPAPER_STATS_DEFAULT));
	}

	public String getWebcamDetailsBase() {
		return preferences.getString(context.getString(R.string.PREF_SERVER_WEBCAM_DETAILS_KEY), context.getString(R.string.PREF_SERVER_WEBCAM_DETAILS_DEFAULT));
	}
}
