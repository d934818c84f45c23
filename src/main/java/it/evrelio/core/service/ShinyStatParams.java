/*
 * Builds a short device code from the device manufacturer and form factor, and holds fixed store
 * and version strings. getInstance returns one eagerly created instance.
 */
package it.evrelio.core.service;

import android.os.Build;

public class ShinyStatParams {

	private static ShinyStatParams instance = new ShinyStatParams();

	/**
	 * Constants indicating different sources from where the application is installed.
	 */
	private static String ANDROID_STAT = "_A";
	private static String SAMSUNG_STAT = "_B";
	private static String WIND_STAT = "_C";
	private static String VODAFONE_STAT = "_D";
	private static String MOBANGO_STAT = "_M";
	private static String GETJAR_STAT = "_G";
	private static String AMAZON_STAT = "_Z";
	private static String DICRA_STAT = "_R";
	private static String PARROT_STAT = "_P";

	/**
	 * Variables that currently define version and app store information.
	 */
	private static String ACTUAL_STORE_STAT = ANDROID_STAT;
	/**
	 * Built once at class load from ACTUAL_STORE_STAT, so changing the store field later does not
	 * change this value.
	 */
	private static String VERSION_PARAMETER_VALUE_STAT = "3.6.1"+ACTUAL_STORE_STAT;
	private static char VERSION_PARAMETER_SEPARATOR_CHAR = '_';

	/**
	 * Evaluated once at class load, while getDevice calls Functions.isTablet again on each call.
	 */
	private static boolean IS_TABLET = Functions.isTablet();

	private static String SAMSUNG = "S";
	private static String SONY = "Y";
	private static String HTC = "H";
	private static String LG = "L";
	private static String MOTOROLA = "M";
	private static String OTHER = "A";
	private static String SMARTPHONE = "S";
	private static String TABLET = "T";
	private static String WATCH = "SW";

	public String getDevice(){

		// Appends the fixed prefix, then one manufacturer letter from a case-insensitive substring
		// match, then a form-factor code. The first matching branch wins, and OTHER covers a null
		// or unmatched name; e.g. an unmatched phone gives "AAD"+"A"+"S" = "AADAS".
		String MANUFACTURER = Build.MANUFACTURER;
		StringBuilder device = new StringBuilder();
		if (MANUFACTURER == null){
			device.append("AAD").append(OTHER);
		} else{
			device.append("AAD");
			String d = MANUFACTURER.toLowerCase();
			if (d.contains("samsung") ) {
				device.append(SAMSUNG);
			}else if (d.contains("sony") || d.contains("sem")){
				device.append(SONY);
			}	else if (d.contains("htc")){
				device.append(HTC);
			}	else if(d.contains("lg")){
				device.append(LG);
			}	else if(d.contains("motorola")){
				device.append(MOTOROLA);
			} else{
				device.append(OTHER);
			}	
		}

		// Tablet is checked before watch, so a device reporting both gets TABLET.
		if (Functions.isTablet()){
			device.append(TABLET);
		} else if(Functions.isWatch()){
			device.append(WATCH);
		} else {
			device.append(SMARTPHONE);
		}
		return device.toString();
	}



	public ShinyStatParams(){}


	public static ShinyStatParams getInstance(){
		return instance;
	}


}
