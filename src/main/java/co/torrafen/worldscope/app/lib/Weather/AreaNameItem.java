/*
 * Holds one area-name string that Gson reads from a JSON object's "value" key, and prints it as
 * AreaNameItem{value = '...'}.
 */
package co.torrafen.worldscope.app.lib.Weather;

import com.google.gson.annotations.SerializedName;

public class AreaNameItem {
	@SerializedName("value")
	private String value;

	public String getValue(){
		return value;
	}

	@Override
 	public String toString(){
		return 
			"AreaNameItem{" + 
			"value = '" + value + '\'' + 
			"}";
		}
}
