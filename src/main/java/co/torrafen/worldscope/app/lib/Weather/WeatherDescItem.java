/*
 * Gson target holding one weather description string under the JSON "value" key.
 */
package co.torrafen.worldscope.app.lib.Weather;

import com.google.gson.annotations.SerializedName;

public class WeatherDescItem {
	@SerializedName("value")
	private String value;

	public String getValue(){
		return value;
	}
}
