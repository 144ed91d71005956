/*
 * Gson target for one entry of the JSON "current_condition" array: each annotated key fills the
 * private field it names, and the getters only hand those values back. Keys missing from the JSON
 * leave numbers at 0 and lists or strings null, since nothing else assigns the fields.
 */
package co.torrafen.worldscope.app.lib.Weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CurrentConditionItem {
	@SerializedName("precipMM")
	private float precipMM;
	@SerializedName("observation_time")
	private String observationTime;
	/**
	 * The description arrives as an array of objects, each holding a "value" string, so the text
	 * is reached through WeatherDescItem.getValue() on an element of this list.
	 */
	@SerializedName("weatherDesc")
	private List<WeatherDescItem> weatherDesc;
	@SerializedName("visibility")
	private int visibility;
	@SerializedName("weatherCode")
	private int weatherCode;
	@SerializedName("pressure")
	private int pressure;
	@SerializedName("temp_C")
	private int tempC;
	@SerializedName("temp_F")
	private int tempF;
	@SerializedName("cloudcover")
	private int cloudcover;
	@SerializedName("windspeedMiles")
	private int windspeedMiles;
	@SerializedName("winddirDegree")
	private int winddirDegree;
	@SerializedName("windspeedKmph")
	private int windspeedKmph;
	@SerializedName("humidity")
	private int humidity;
	@SerializedName("winddir16Point")
	private String winddir16Point;
	/**
	 * Same array-of-value-objects shape as weatherDesc; each WeatherIconUrlItem carries one URL
	 * string.
	 */
	@SerializedName("weatherIconUrl")
	private List<WeatherIconUrlItem> weatherIconUrl;

	public float getPrecipMM(){
		return precipMM;
	}

	public String getObservationTime(){
		return observationTime;
	}

	public List<WeatherDescItem> getWeatherDesc(){
		return weatherDesc;
	}

	public int getVisibility(){
		return visibility;
	}

	public int getWeatherCode(){
		return weatherCode;
	}

	public int getPressure(){
		return pressure;
	}

	public int getTempC(){
		return tempC;
	}

	public int getTempF(){
		return tempF;
	}

	public int getCloudcover(){
		return cloudcover;
	}

	public int getWindspeedMiles(){
		return windspeedMiles;
	}

	public int getWinddirDegree(){
		return winddirDegree;
	}

	public int getWindspeedKmph(){
		return windspeedKmph;
	}

	public int getHumidity(){
		return humidity;
	}

	public String getWinddir16Point(){
		return winddir16Point;
	}

	public List<WeatherIconUrlItem> getWeatherIconUrl(){
		return weatherIconUrl;
	}
}
