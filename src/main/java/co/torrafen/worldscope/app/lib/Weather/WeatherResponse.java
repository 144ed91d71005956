/*
 * Root of the Gson tree: the JSON's top-level "data" object becomes one Data.
 */
package co.torrafen.worldscope.app.lib.Weather;

import com.google.gson.annotations.SerializedName;

public class WeatherResponse{
	@SerializedName("data")
	private Data data;

	public Data getData(){
		return data;
	}
}
