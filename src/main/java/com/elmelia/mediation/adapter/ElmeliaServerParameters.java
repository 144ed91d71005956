/*
 * Keeps the raw server parameter map after the superclass load so that getParameter can look up
 * keys such as PUBLISHER_ID. Before load runs, every lookup returns null.
 */
package com.elmelia.mediation.adapter;

import com.google.ads.mediation.MediationServerParameters;

import java.util.Map;

public class ElmeliaServerParameters extends MediationServerParameters{

	public static final String PUBLISHER_ID = "pubid";
	private Map<String,String> parameters = null;
	
	@Override
	public void load(Map<String, String> parameters) throws MappingException {
	  super.load(parameters);
	  this.parameters = parameters;
	}
	
	public String getParameter(String key){
	  if( parameters != null  )
	    return parameters.get(key);
	  else return null;
	}
}
