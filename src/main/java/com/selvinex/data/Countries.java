/*
 * Holds two static settings and a fixed list of countries, each pairing an English display name
 * with a short lowercase code.
 */
package com.selvinex.data;

import com.selvinex.build.ServerEnvironment;

import java.util.ArrayList;

public class Countries {

	/**
	 * Static defaults, Live_EU here and "en" below, that any code can reassign at runtime.
	 */
	public static ServerEnvironment server = ServerEnvironment.Live_EU;
	public static String language = "en";

	/**
	 * Built once by double-brace initialization: an anonymous ArrayList subclass whose instance
	 * block adds the 33 entries in the order listed. final fixes only the reference, so the list
	 * itself can still be changed.
	 */
	public static final ArrayList<Country> countries = new ArrayList<Country>() {
		{
			add(new Country("Argentina", "ar"));
			add(new Country("Austria", "at"));
			add(new Country("Australia", "au"));
			add(new Country("Belgium", "be"));
			add(new Country("Brazil", "br"));
			add(new Country("Canada", "ca"));
			add(new Country("Switzerland", "ch"));
			add(new Country("China", "cn"));
			add(new Country("Colombia", "co"));
			add(new Country("Czech Republic", "cz"));
			add(new Country("Germany", "de"));
			add(new Country("Denmark", "dk"));
			add(new Country("Spain", "es"));
			add(new Country("Finland", "fi"));
			add(new Country("United Kingdom", "uk"));
			add(new Country("Ireland", "ie"));
			add(new Country("India", "in"));
			add(new Country("Italy", "it"));
			add(new Country("Japan", "jp"));
			add(new Country("Mexico", "mx"));
			add(new Country("Malaysia", "my"));
			add(new Country("Netherlands", "nl"));
			add(new Country("New Zeland", "nz"));
			add(new Country("Poland", "pl"));
			add(new Country("Pakistan", "pk"));
			add(new Country("Portugal", "pt"));
			add(new Country("Russia", "ru"));
			add(new Country("Sweden", "se"));
			add(new Country("Turkey", "tk"));
			add(new Country("United States", "us"));
			add(new Country("Uruguay", "uy"));
			add(new Country("Venezuela", "ve"));
			add(new Country("South Africa", "za"));
		}
	};

}
