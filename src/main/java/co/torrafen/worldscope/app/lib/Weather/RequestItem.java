/*
 * Gson target for one "request" entry, exposing the query text and its type as read from the JSON.
 */
package co.torrafen.worldscope.app.lib.Weather;

import com.google.gson.annotations.SerializedName;

public class RequestItem{
	@SerializedName("query")
	private String query;
	@SerializedName("type")
	private String type;

	public String getQuery(){
		return query;
	}

	public String getType(){
		return type;
	}
}
