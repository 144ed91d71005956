/*
 * Stores string key-value extras in a HashMap for buildAdRequest to read, which uses only the
 * marital status key. Adding an existing key again replaces its value.
 */
package com.elmelia.mediation.adapter;

import com.google.ads.mediation.NetworkExtras;

import java.util.HashMap;

public class ElmeliaNetworkExtras implements NetworkExtras{
	
	public static final String EXTRA_MARITAL_STATUS = "extra_maerital_status";
	
	private HashMap<String,String> extras;
	
	
	public ElmeliaNetworkExtras(){
		extras = new HashMap<String,String>();
	}
	
	public void addExtra(String key,String value){
		extras.put(key, value);
	}
	
	public String getExtra(String key){
		return extras.get(key);
	}

}
