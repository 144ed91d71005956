/*
 * Gson target holding one icon URL string under the JSON "value" key.
 */
package co.torrafen.worldscope.app.lib.Weather;

import com.google.gson.annotations.SerializedName;

public class WeatherIconUrlItem {
	@SerializedName("value")
	private String value;

	public String getValue(){
		return value;
	}
}
