/*
 * Gson target holding one weather-page URL string under "value", printed as WeatherUrlItem{value =
 * '...'} by toString.
 */
package co.torrafen.worldscope.app.lib.Weather;

import com.google.gson.annotations.SerializedName;

public class WeatherUrlItem {
	@SerializedName("value")
	private String value;

	public String getValue(){
		return value;
	}

	@Override
 	public String toString(){
		return 
			"WeatherUrlItem{" + 
			"value = '" + value + '\'' + 
			"}";
		}
}
