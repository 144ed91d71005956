/*
 * Holds one day's forecast in compact primitive fields: date, temperature extremes in both scales,
 * wind, weather code, icon URL, description and precipitation. Its setters are package-private, so
 * outside this package a forecast is built only through the full constructor, while
 * WeatherReader.getNext fills an empty instance field by field. getWeatherIconName derives an icon
 * name from the URL, and toString prints a multi-line summary that starts with the date.
 */
package co.torrafen.worldscope.app.lib.Weather;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherForecast {

	public WeatherForecast(){
		
	}
	
	/**
	 * Copies each argument to its field unchanged; date is in milliseconds since the epoch.
	 */
	public WeatherForecast(long date, byte tempMaxC, byte tempMaxF, byte tempMinC,
			byte tempMinF, byte windspeedMiles, byte windspeedKmph,
			short winddirDegree, CharSequence winddir16Point, short weatherCode,
			CharSequence weatherIconUrl, CharSequence weatherDesc,
			float precipMM) {
		super();
		this.date = date;
		this.tempMaxC = tempMaxC;
		this.tempMaxF = tempMaxF;
		this.tempMinC = tempMinC;
		this.tempMinF = tempMinF;
		this.windspeedMiles = windspeedMiles;
		this.windspeedKmph = windspeedKmph;
		this.winddirDegree = winddirDegree;
		this.winddir16Point = winddir16Point;
		this.weatherCode = weatherCode;
		this.weatherIconUrl = weatherIconUrl;
		this.weatherDesc = weatherDesc;
		this.precipMM = precipMM;
	}

	/**
	 * Milliseconds since the epoch; WeatherReader sets it to local midnight of the parsed day.
	 */
	long date;
	public long getDate() {
		return date;
	}
	void setDate(long time) {
		this.date = time;
	}
	/**
	 * The four temperatures are bytes, so only -128 to 127 fit; WeatherReader leaves a field at 0
	 * on a new instance when its text will not parse as a byte.
	 */
	byte tempMaxC;
	public byte getTempMaxC() {
		return tempMaxC;
	}
	void setTempMaxC(byte tempMaxC) {
		this.tempMaxC = tempMaxC;
	}
	byte tempMaxF;
	public byte getTempMaxF() {
		return tempMaxF;
	}
	void setTempMaxF(byte tempMaxF) {
		this.tempMaxF = tempMaxF;
	}
	byte tempMinC;
	public byte getTempMinC() {
		return tempMinC;
	}
	void setTempMinC(byte tempMinC) {
		this.tempMinC = tempMinC;
	}
	byte tempMinF;
	public byte getTempMinF() {
		return tempMinF;
	}
	void setTempMinF(byte tempMinF) {
		this.tempMinF = tempMinF;
	}
	byte windspeedMiles;
	public byte getWindspeedMiles() {
		return windspeedMiles;
	}
	void setWindspeedMiles(byte windspeedMiles) {
		this.windspeedMiles = windspeedMiles;
	}
	byte windspeedKmph;
	public byte getWindspeedKmph() {
		return windspeedKmph;
	}
	void setWindspeedKmph(byte windspeedKmph) {
		this.windspeedKmph = windspeedKmph;
	}
	short winddirDegree;
	public short getWinddirDegree() {
		return winddirDegree;
	}
	void setWinddirDegree(short winddirDegree) {
		this.winddirDegree = winddirDegree;
	}
	CharSequence winddir16Point;
	public CharSequence getWinddir16Point() {
		return winddir16Point;
	}
	void setWinddir16Point(CharSequence winddir16Point) {
		this.winddir16Point = winddir16Point;
	}
	short weatherCode;
	public short getWeatherCode() {
		return weatherCode;
	}
	void setWeatherCode(short weatherCode) {
		this.weatherCode = weatherCode;
	}
	CharSequence weatherIconUrl;
	public CharSequence getWeatherIconUrl() {
		return weatherIconUrl;
	}
	void setWeatherIconUrl(CharSequence weatherIconUrl) {
		this.weatherIconUrl = weatherIconUrl;
	}
	/**
	 * Same derivation as in WeatherCurrent: the last URL path segment with its final four
	 * characters dropped, so sunny.png becomes sunny. The URL must be non-null and the segment at
	 * least four characters long.
	 */
	public String getWeatherIconName(){
		Uri uri = Uri.parse(getWeatherIconUrl().toString());
		String name = uri.getLastPathSegment();
		name = name.substring(0, name.length()-4);
		return name;
	}
	
	CharSequence weatherDesc;
	public CharSequence getWeatherDesc() {
		return weatherDesc;
	}
	void setWeatherDesc(CharSequence weatherDesc) {
		this.weatherDesc = weatherDesc;
	}
	float precipMM;
	public float getPrecipMM() {
		return precipMM;
	}
	void setPrecipMM(float precipMM) {
		this.precipMM = precipMM;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// getDateInstance prints only the calendar date in the default locale and time zone; the
		// Fahrenheit temperatures and the wind speed in miles are not included.
		sb.append(SimpleDateFormat.getDateInstance().format(new Date(getDate()))+"\n");
		sb.append("max T="+getTempMaxC()+"\n");
		sb.append("min T="+getTempMinC()+"\n");
		sb.append("windspeed kmph="+getWindspeedKmph()+"\n");
		sb.append("wind direction 16="+getWinddir16Point()+"\n");
		sb.append("wind direction degree="+getWinddirDegree()+"\n");
		sb.append("weather code="+getWeatherCode()+"\n");
		sb.append("weather desc="+getWeatherDesc()+"\n");
		sb.append("weather precip mm="+getPrecipMM()+"\n");
		return sb.toString();
	}
}
