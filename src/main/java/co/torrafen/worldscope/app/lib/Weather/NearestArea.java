/*
 * Gson target for one "nearest_area" entry: country, area name and weather URL arrive as arrays of
 * single-"value" objects, while latitude and longitude are read as floats. toString joins every
 * field, and each list prints through its items' own toString, e.g. country = '[CountryItem{value
 * = '...'}]'.
 */
package co.torrafen.worldscope.app.lib.Weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NearestArea{
	@SerializedName("country")
	private List<CountryItem> country;
	@SerializedName("areaName")
	private List<AreaNameItem> areaName;
	@SerializedName("latitude")
	private float latitude;
	@SerializedName("longitude")
	private float longitude;
	/**
	 * Kept as text, so Gson does no numeric conversion on it.
	 */
	@SerializedName("population")
	private String population;
	@SerializedName("weatherUrl")
	private List<WeatherUrlItem> weatherUrl;

	public List<CountryItem> getCountry(){
		return country;
	}

	public List<AreaNameItem> getAreaName(){
		return areaName;
	}

	public float getLatitude(){
		return latitude;
	}

	public float getLongitude(){
		return longitude;
	}

	public String getPopulation(){
		return population;
	}

	public List<WeatherUrlItem> getWeatherUrl(){
		return weatherUrl;
	}

	@Override
 	public String toString(){
		return 
			"NearestArea{" + 
			"country = '" + country + '\'' + 
			",areaName = '" + areaName + '\'' + 
			",latitude = '" + latitude + '\'' + 
			",longitude = '" + longitude + '\'' + 
			",population = '" + population + '\'' + 
			",weatherUrl = '" + weatherUrl + '\'' + 
			"}";
		}
}
