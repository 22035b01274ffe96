/*
 * A serializable pair of a country's display name and short code, held in public fields that can
 * be changed.
 */
package com.selvinex.data;

import java.io.Serializable;

public class Country implements Serializable{
	
	public String name;
	public String code;
	
	public Country( String name, String code ) {
		this.name = name;
		this.code = code;
	}
	
}
