/*
 * Middle level of the Gson tree: WeatherResponse holds one Data, and Data holds the four top-level
 * arrays, each mapped to its element class. A key absent from the JSON leaves its list null rather
 * than empty.
 */
package co.torrafen.worldscope.app.lib.Weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data{
	@SerializedName("request")
	private List<RequestItem> request;
	@SerializedName("current_condition")
	private List<CurrentConditionItem> currentCondition;
	@SerializedName("weather")
	private List<WeatherItem> weather;
	@SerializedName("nearest_area")
	private List<NearestArea> nearestArea;

	public List<RequestItem> getRequest(){
		return request;
	}

	public List<CurrentConditionItem> getCurrentCondition(){
		return currentCondition;
	}

	public List<WeatherItem> getWeather(){
		return weather;
	}

	public List<NearestArea> getNearestArea(){
		return nearestArea;
	}
}
