/*
 * Holds one current-conditions observation in compact primitive fields plus CharSequence text,
 * filled either by the full constructor or one field at a time through setters, as WeatherReader
 * does. Beyond plain accessors it derives an icon name from the icon URL and scaled precipitation
 * and visibility values. toString formats a multi-line summary.
 */
package co.torrafen.worldscope.app.lib.Weather;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherCurrent {

	public WeatherCurrent(){
		
	};
	
	/**
	 * Copies each argument to its field unchanged with no checks; visibilityKm goes into
	 * visibility and pressureMb into pressure.
	 */
	public WeatherCurrent(long observation_time, byte temp_C, byte temp_F,
			short weatherCode, CharSequence weatherIconUrl,
			CharSequence weatherDesc, byte windspeedMiles, byte windspeedKmph,
			short winddirDegree, CharSequence winddir16Point, float precipMM,
			byte humidity, byte visibilityKm,  short pressureMb,
			byte cloudcover) {
		super();
		this.observationTime = observation_time;
		this.tempC = temp_C;
		this.tempF = temp_F;
		this.weatherCode = weatherCode;
		this.weatherIconUrl = weatherIconUrl;
		this.weatherDesc = weatherDesc;
		this.windspeedMiles = windspeedMiles;
		this.windspeedKmph = windspeedKmph;
		this.winddirDegree = winddirDegree;
		this.winddir16Point = winddir16Point;
		this.precipMM = precipMM;
		this.humidity = humidity;
		this.visibility = visibilityKm;
		this.pressure = pressureMb;
		this.cloudcover=cloudcover;
	}

	/**
	 * Milliseconds since the epoch; when WeatherReader fills it, only a time of day is stored, so
	 * the date part falls on the epoch's first day.
	 */
	long observationTime;
	public long getObservation_time() {
		return observationTime;
	}
	public void setObservation_time(long observation_time) {
		this.observationTime = observation_time;
	}
	
	/**
	 * A byte holds only -128 to 127, so temperatures, speeds, humidity, visibility and cloud cover
	 * outside that range cannot be stored.
	 */
	byte tempC;
	public byte getTemp_C() {
		return tempC;
	}
	public void setTemp_C(byte temp_C) {
		this.tempC = temp_C;
	}
	
	byte tempF;
	public byte getTemp_F() {
		return tempF;
	}
	public void setTemp_F(byte temp_F) {
		this.tempF = temp_F;
	}
	
	short weatherCode;
	public short getWeatherCode() {
		return weatherCode;
	}
	public void setWeatherCode(short weatherCode) {
		this.weatherCode = weatherCode;
	}
	
	CharSequence weatherIconUrl;
	public CharSequence getWeatherIconUrl() {
		return weatherIconUrl;
	}
	public void setWeatherIconUrl(CharSequence weatherIconUrl) {
		this.weatherIconUrl = weatherIconUrl;
	}
	/**
	 * Parses the icon URL and returns its last path segment minus its final four characters, so a
	 * segment sunny.png gives sunny. The URL must be non-null and that segment at least four
	 * characters long.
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
	public void setWeatherDesc(CharSequence weatherDesc) {
		this.weatherDesc = weatherDesc;
	}
	
	byte windspeedMiles;
	public byte getWindspeedMiles() {
		return windspeedMiles;
	}
	public void setWindspeedMiles(byte windspeedMiles) {
		this.windspeedMiles = windspeedMiles;
	}
	
	byte windspeedKmph;
	public byte getWindspeedKmph() {
		return windspeedKmph;
	}
	public void setWindspeedKmph(byte windspeedKmph) {
		this.windspeedKmph = windspeedKmph;
	}
	
	short winddirDegree;
	public short getWinddirDegree() {
		return winddirDegree;
	}
	public void setWinddirDegree(short winddirDegree) {
		this.winddirDegree = winddirDegree;
	}
	
	CharSequence winddir16Point;
	public CharSequence getWinddir16Point() {
		return winddir16Point;
	}
	public void setWinddir16Point(CharSequence winddir16Point) {
		this.winddir16Point = winddir16Point;
	}
	
	float precipMM;
	public float getPrecipMM() {
		return precipMM;
	}
	public void setPrecipMM(float precipMM) {
		this.precipMM = precipMM;
	}
	/**
	 * Multiplies the stored millimetres by 0.0393701; 10 mm gives about 0.3937.
	 */
	public float getPrecipInch(){
		float inMM = 0.0393701f;
		return precipMM * inMM;
	}
	
	byte humidity;
	public byte getHumidity() {
		return humidity;
	}
	public void setHumidity(byte humidity) {
		this.humidity = humidity;
	}
	
	byte visibility;
	public byte getVisibilityKm() {
		return visibility;
	}
	/**
	 * Scales the stored visibility by 0.539957, and the byte cast truncates toward zero: a stored
	 * 10 gives 5.39957, returned as 5.
	 */
	public byte getVisibilityNm() {
		return (byte) (visibility*0.539957f);
	}
	
	short pressure;
	public short getPressure() {
		return pressure;
	}
	public void setPressure(short pressure) {
		this.pressure = pressure;
	}
	
	byte cloudcover;
	public byte getCloudcover() {
		return cloudcover;
	}
	public void setCloudcover(byte cloudcover) {
		this.cloudcover = cloudcover;
	}
	

	/**
	 * The only setter for visibility; the matching getter is getVisibilityKm.
	 */
	public void setVisibility(byte visibility) {
		this.visibility = visibility;
	}

	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// getTimeInstance uses the default locale and time zone and prints only the time of day,
		// which matches the date-less observation time.
		sb.append(SimpleDateFormat.getTimeInstance().format(new Date(getObservation_time()))+"\n");
		sb.append("T="+getTemp_C()+"\n");
		sb.append("windspeed kmph="+getWindspeedKmph()+"\n");
		sb.append("wind direction 16="+getWinddir16Point()+"\n");
		sb.append("wind direction degree="+getWinddirDegree()+"\n");
		sb.append("weather code="+getWeatherCode()+"\n");
		sb.append("weather desc="+getWeatherDesc()+"\n");
		sb.append("weather precip mm="+getPrecipMM()+"\n");
		sb.append("humidity="+getHumidity()+"\n");
		// Prints the raw stored visibility; cloud cover and the Fahrenheit and miles values are
		// left out of this summary.
		sb.append("visibility="+getVisibilityKm()+"\n");
		sb.append("pressure="+getPressure()+"\n");
		return sb.toString();
	}
	
}
