/*
 * Wraps a device name and answers whether it matches a platform name, as asked by Client.on().
 * Matching ignores case. apple, windowsphone and symbian stand for groups of device names, and any
 * other name matches when it is a prefix of the device name.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;

/**
 * Proprietà del dispositivo.
 * 
 */
public class Device implements Serializable {
	private static final long serialVersionUID = -4502588523281140649L;
	
	public static final String BROWSING_BASE = "base";
	public static final String BROWSING_EVO = "evo";
	
	public static final String IPHONE = "iPhone";
	public static final String IPHONE_2G = "iPhone+2G";
	public static final String IPHONE_3G = "iPhone+3G";
	public static final String IPHONE_3GS = "iPhone+3GS";
	public static final String IPHONE_4G = "iPhone+4G";
	
	public static final String IPAD = "iPad";
	public static final String IPAD_1G = "iPad+1G";
	public static final String IPAD_2G = "iPad+2G";
	
	public static final String IPOD_TOUCH = "iPod+touch";
	public static final String IPOD_TOUCH_1G = "iPod+touch+1G";
	public static final String IPOD_TOUCH_2G = "iPod+touch+2G";
	public static final String IPOD_TOUCH_3G = "iPod+touch+3G";
	public static final String IPOD_TOUCH_4G = "iPod+touch+4G";

	public static final String IPOD = "iPod";
	public static final String IOS = "iOS";
	
	public static final String IOS_SIMULATOR = IOS + "+Simulator";
	public static final String IOS_UNKNOWN = IOS + "+Unknown";
	
	public static final String UNKNOWN = "unknown";
	public static final String WEBAPP = "webapp";
	public static final String APPLE = "apple";
	public static final String ANDROID = "android";
	public static final String WINDOWS = "windows";
	public static final String WINDOWS_PHONE = "windowsphone";
	public static final String WINDOWS_PHONE_SEVEN = "wp7";
	public static final String BADA_WQVGA = "bada-wqvga";
	public static final String BADA_WVGA = "bada-wvga";
	public static final String BLACKBERRY = "blackberry";
	public static final String BB10 = "bb10";
	public static final String QT_SYM3 = "qt-sym3";
	public static final String QT_S605TH = "qt-s605th";
	public static final String SYMBIAN = "symbian";
	public static final String GOOGLE_GLASS = "googleglass";
	public static final String SAMSUNGTV = "samsungtv";
	
	private String name;

	public Device(String name) {
		this.name = name;
	}

	public boolean is(String name) {
        // Example: for a device "iPhone+3GS" tested for apple, is(IPHONE) falls to the prefix
        // branch and finds that "iphone+3gs" starts with "iphone". The iPod prefix also covers
        // every iPod+touch variant, and a device named unknown counts as Apple.
        if(name.toLowerCase().equals(APPLE)) {
        	return is(IPHONE) || is(IPAD) || is(IPOD) || is(IOS) || is(UNKNOWN);
        } else if(name.toLowerCase().equals(WINDOWS_PHONE)) {
        	// windowsphone needs the exact name or a wp7 prefix. A plain prefix test for "windows"
        	// still matches a device named windowsphone.
        	return this.name.toLowerCase().equals(WINDOWS_PHONE) || is(WINDOWS_PHONE_SEVEN);
        } else if(name.toLowerCase().equals(SYMBIAN)) {
        	return is(QT_SYM3) || is(QT_S605TH);
        } else {
        	// A null name on either side throws here. An empty argument matches any device, since
        	// every string starts with "".
        	return this.name.toLowerCase().startsWith(name.toLowerCase());
        }
    }

	public boolean isUndefined() {
		return Utils.isEmpty(name);
	}

	@Override
	public String toString() {
		return this.name;
	}
	
}
