/*
 * Holds one country string that Gson reads from the JSON "value" key, and prints it in toString.
 */
package co.torrafen.worldscope.app.lib.Weather;

import com.google.gson.annotations.SerializedName;

public class CountryItem {
	@SerializedName("value")
	private String value;

	public String getValue(){
		return value;
	}

	@Override
 	public String toString(){
		return 
			"CountryItem{" + 
			"value = '" + value + '\'' + 
			"}";
		}
}
