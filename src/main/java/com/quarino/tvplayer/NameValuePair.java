/*
 * Holds one name and value pair of strings, set once in the constructor.
 */
package com.quarino.tvplayer;

public final class NameValuePair {
	
	String name, value;
	
	public NameValuePair (String name,String value) {
		this.name = name;
		this.value = value;

	}

}
