/*
 * Gson target for one entry of the JSON "weather" array, one forecast day: temperatures, wind,
 * weather code and precipitation map to numbers, while description and icon URL are arrays of
 * single-"value" objects. The getters return the fields exactly as Gson set them, and absent keys
 * leave 0 or null.
 */
package co.torrafen.worldscope.app.lib.Weather;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class WeatherItem {
	/**
	 * Gson converts the "date" text to java.util.Date with its own date handling, so text in a
	 * format that handling rejects makes deserialization throw.
	 */
	@SerializedName("date")
	private Date date;
	@SerializedName("precipMM")
	private float precipMM;
	@SerializedName("weatherDesc")
	private List<WeatherDescItem> weatherDesc;
	@SerializedName("tempMinF")
	private int tempMinF;
	@SerializedName("weatherCode")
	private int weatherCode;
	@SerializedName("tempMinC")
	private int tempMinC;
	/**
	 * Both "winddirection" and "winddir16Point" are mapped, each to its own String.
	 */
	@SerializedName("winddirection")
	private String winddirection;
	@SerializedName("windspeedMiles")
	private int windspeedMiles;
	@SerializedName("winddirDegree")
	private int winddirDegree;
	@SerializedName("windspeedKmph")
	private int windspeedKmph;
	@SerializedName("tempMaxF")
	private int tempMaxF;
	@SerializedName("winddir16Point")
	private String winddir16Point;
	@SerializedName("weatherIconUrl")
	private List<WeatherIconUrlItem> weatherIconUrl;
	@SerializedName("tempMaxC")
	private int tempMaxC;

	public Date getDate(){
		return date;
	}

	public float getPrecipMM(){
		return precipMM;
	}

	public List<WeatherDescItem> getWeatherDesc(){
		return weatherDesc;
	}

	public int getTempMinF(){
		return tempMinF;
	}

	public int getWeatherCode(){
		return weatherCode;
	}

	public int getTempMinC(){
		return tempMinC;
	}

	public String getWinddirection(){
		return winddirection;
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

	public int getTempMaxF(){
		return tempMaxF;
	}

	public String getWinddir16Point(){
		return winddir16Point;
	}

	public List<WeatherIconUrlItem> getWeatherIconUrl(){
		return weatherIconUrl;
	}

	public int getTempMaxC(){
		return tempMaxC;
	}
}
