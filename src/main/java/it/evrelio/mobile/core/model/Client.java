/*
 * Describes a calling client by name, version and device, and answers feature and workaround
 * questions about it. Each predicate combines three checks: an exact name test from is(), version
 * bounds from since() and prior() on the wrapped Version, and device tests from on(), which uses
 * Device's case-insensitive prefix matching. matches() runs the same three checks from a text rule
 * such as "pgmobile since 2.3 on android or pgbrowsing". The name must be set before the version
 * and the device, because both of their setters read it to choose the browsing defaults.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;

/**
 * Proprietà del client.
 *
 */
public class Client implements Serializable {
	private static final long serialVersionUID = -7880788615087774614L;
	
	/**
	 * Separators used by matches(). The spaces around each word stop it from matching inside a
	 * client or device name. None of them holds a regex metacharacter, so String.split treats them
	 * literally.
	 */
	private static final String SINCE_SEP = " since ";
	private static final String PRIOR_SEP = " prior ";
	private static final String OR_SEP = " or ";
	private static final String ON_SEP = " on ";
	
	public static final String PG = "pg";
	public static final String PBBROWSING = "pbbrowsing";
	public static final String PB = "pb";
	public static final String TC = "tc";
	public static final String ON = "89";
	public static final String EMERGENZE = "ememobile";
	public static final String NUVOLA_GIALLA = "nuvolagialla";
	public static final String NUVOLA_GIALLA_GC = "nuvolagiallagc";
	public static final String BROWSING = "browsing";
	public static final String MOBILE = "mobile";
	/**
	 * Derived names are plain concatenations: PG + MOBILE gives "pgmobile" and ON + MOBILE gives
	 * "89mobile". is() compares against them exactly.
	 */
	public static final String PGMOBILE = PG + MOBILE;
	public static final String PBMOBILE = PB + MOBILE;
	public static final String PGBROWSING = PG + BROWSING;
	public static final String TCMOBILE = TC + MOBILE;
	public static final String GIALLO_EMERGENZE = "gemobile";
	public static final String SMARTCITY = "smartcity";
	public static final String ONMOBILE = ON + MOBILE;
	public static final String PGAPPPOINT = "pgapppoint";
	public static final String PARTNER_POYNT = "poynt";
	public static final String PARTNER_TELMAP = "telmap";
	public static final String PARTNER_MYDA = "myda";
	public static final String PARTNER_NETTV = "nettv";
	public static final String PARTNER_GAMIFICATION = "gamification";
	
	
	private String name; // client name (es.: PGBrowsing, PGMobile, PBMobile)
	private Version version; // client version (es.: 5.0.0, 4.2.9)
	private Device device; // client device (es.: Apple, android, base, evo)
	private String userAgent;

	/**
	 * The name is set first because setVersion and setDevice call isBrowsing(), which reads it. A
	 * null name combined with an empty version or device throws NullPointerException there.
	 */
	public Client(String name, String version, String device) {
		this.setName(name);
		this.setVersion(version);
		this.setDevice(device);
	}

	/**
	 * Stores only the user agent. Name, version and device stay null, so is(), getVersion(), the
	 * version checks and on() need them set through the setters before use.
	 */
	public Client(String userAgent) {
		this.setUserAgent(userAgent);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the string form of the wrapped Version, so setVersion must already have run.
	 */
	public String getVersion() {
		return this.version.toString();
	}

	public void setVersion(String version) {
		// A browsing client with no version is treated as version 3.0. Any other empty version is
		// still wrapped, and isUnversioned() reports on it through Version.
		if(Utils.isEmpty(version) && this.isBrowsing()) {
			version = "3.0";
		}
		this.version = new Version(version);
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(String device) {
		// An empty device falls back to "base" (Device.BROWSING_BASE) for browsing clients and to
		// the client name otherwise. For example, pgmobile with no device gets Device("pgmobile"),
		// which matches none of the platform names tested below.
		if(Utils.isEmpty(device) && this.isBrowsing()) {
			device = "base";
		}
		this.device = new Device(Utils.isEmpty(device) ? this.name : device);
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
	/**
	 * Exact, case-sensitive equality with the name, with no prefix matching as on() does. So
	 * is(PG) is false for a pgmobile client.
	 */
	public boolean is(String client) {
		return this.name.equals(client);
	}
	
	public boolean isUndefined() {
		return Utils.isEmpty(name);
	}

	/**
	 * True for any name ending in "browsing", which covers both pgbrowsing and pbbrowsing.
	 */
	public boolean isBrowsing() {
		return name.endsWith(BROWSING);
	}

	/**
	 * Delegates to Version. prior is strictly lower, priorOrEqual includes equality, and since
	 * means greater or equal.
	 */
	public boolean prior(String version) {
		return this.version.lessThan(version);
	}

	public boolean priorOrEqual(String version) {
		return this.version.lessOrEqualTo(version);
	}

	public boolean since(String version) {
		return this.version.greaterOrEqualTo(version);
	}
	
	public boolean isUnversioned() {
		return this.version.isUndefined();
	}

	/**
	 * Delegates to Device.is, so matching is a case-insensitive prefix test, with apple,
	 * windowsphone and symbian expanded into groups.
	 */
	public boolean on(String device) {
		return this.device.is(device);
	}
	
	/**
	 * Only tcmobile qualifies, up to and including 3.5.
	 */
	public boolean supportsOpeningTCMAP() {
		return this.priorOrEqual("3.5") && is(TCMOBILE);
	}
	
	public boolean supportsFullPGListing() {
		return this.supportsPGPriority();
	}
	
	/**
	 * Each platform has its own minimum version, and a pgmobile build on an unlisted device never
	 * qualifies. Because on() matches by prefix, a windowsphone device also passes the windows
	 * branch. For example, pgmobile 2.5 on windowsphone qualifies through since("2.0") on windows
	 * even though it is below 2.8.
	 */
	public boolean supportsPGPriority() {
		return
			(is(PGBROWSING) &&
					this.since("2.0"))
			|| (is(PGMOBILE) &&
				((this.since("2.4") && this.on(Device.APPLE))
				|| (this.since("2.3") && this.on(Device.ANDROID))
				|| (this.since("2.8") && this.on(Device.WINDOWS_PHONE))
				|| (this.since("2.0") && this.on(Device.WINDOWS))
				|| (this.since("3.0") && this.on(Device.BLACKBERRY))
				|| (this.since("1.0") && this.on(Device.BB10))
				|| (this.since("3.2") && this.on(Device.QT_SYM3))));
	}

	/**
	 * An undefined client (empty name) is accepted, as are the four named clients at any version
	 * and on any device.
	 */
	public boolean supportsPGGC() {
		return this.isUndefined()
			|| 	is(PGMOBILE)
			|| 	is(PGBROWSING)
			|| 	is(PARTNER_GAMIFICATION)
			|| 	is(NUVOLA_GIALLA_GC);
	}

	/**
	 * True whenever the device name is empty, or for pgmobile below 2.5 on an Apple device.
	 */
	public boolean hasIphoneLikePGGC() {
		return this.device.isUndefined() || (is(PGMOBILE) && prior("2.5") && on(Device.APPLE));
	}

	/**
	 * pgbrowsing qualifies at any version. pgmobile needs a minimum for each platform, and
	 * gamification needs 0.5 or later.
	 */
	public boolean hasNativePGGC() {
		return
			is(PGBROWSING)
		||
			(is(PGMOBILE) &&
				((since("2.5") && on(Device.APPLE))
				|| (since("3.2") && on(Device.ANDROID))
				|| (since("2.9") && on(Device.WINDOWS_PHONE))
				|| (since("2.0") && on(Device.WINDOWS))
				|| (since("1.0") && on(Device.BB10))))
		||
			(is(PARTNER_GAMIFICATION) && this.since("0.5"));
	}
	
	/**
	 * Relies on && binding tighter than ||. It reads as pgmobile together with either android
	 * below 3.5 or windowsphone below 4.0.
	 */
	public boolean hasOldGCBannerURL() {
		return
			is(PGMOBILE) &&
			(prior("3.5") && on(Device.ANDROID)
			|| prior("4.0") && on(Device.WINDOWS_PHONE));
	}
	
	public boolean supportsNewPGGCLight() {
		return
				is(PGBROWSING)
			||
				(is(PGMOBILE) &&
						(	(since("3.8") && on(Device.APPLE))
					|| 	(since("3.5") && on(Device.ANDROID))
					|| 	(since("4.0") && on(Device.WINDOWS_PHONE))
					|| 	(since("3.0") && on(Device.WINDOWS))));
	}

	public boolean supportsGCCustomerSite() {
		return false;
	}
	
	public boolean supportsSubname() {
		return
			is(PGBROWSING)
		||
			(is(PGMOBILE) &&
					(	(since("3.8") && on(Device.APPLE))
				||	(since("3.5") && on(Device.ANDROID))))
		||
			is(SMARTCITY);
	}
	
	public boolean supportsBranchId() {
		return is(NUVOLA_GIALLA) || is(NUVOLA_GIALLA_GC);
	}

	public boolean supportsPGFilters() {
		return
			is(PGBROWSING)
		||
			(is(PGMOBILE) &&
					(	(since("3.3") && on(Device.APPLE))
				||	(since("4.0") && on(Device.ANDROID))
				||	(since("4.0") && on(Device.WINDOWS_PHONE))
				||	(since("3.0") && on(Device.WINDOWS))))
		||
			is(PARTNER_GAMIFICATION);
	}

	/**
	 * The onmobile clause has no brackets, but && binds tighter than ||, so it still requires
	 * onmobile, 1.3 or later and Apple together. smartcity qualifies at any version.
	 */
	public boolean supportsMyPG() {
		return 
			(is(PGBROWSING) &&
					since("2.0"))
		|| 	(is(PGMOBILE) &&
					(	(since("2.5") && on(Device.APPLE))
				|| 	(since("2.5") && on(Device.ANDROID))
				|| 	(since("2.8") && on(Device.WINDOWS_PHONE))
				|| 	(since("1.2") && on(Device.WINDOWS))
				|| 	(since("3.0") && on(Device.BLACKBERRY))
				|| 	(since("1.0") && on(Device.BB10))
				|| 	(since("2.0") && on(Device.SYMBIAN))
				|| 	(since("1.0") && on(Device.GOOGLE_GLASS))))
		|| 	is(ONMOBILE) &&
					since("1.3") && on(Device.APPLE)
		||	(is(TCMOBILE) &&
					since("1.0"))
		||	(is(PARTNER_NETTV) &&
					since("1.0") && on(Device.SAMSUNGTV))
		||	(is(PARTNER_GAMIFICATION) &&
					since("0.5"))
		||	is(SMARTCITY);
	}

	/**
	 * Write access is granted only to pgbrowsing 2.0 or later on evo devices and to gamification
	 * 0.5 or later.
	 */
	public boolean supportsRwMyPG() {
		return
			(is(PGBROWSING) &&
					since("2.0") && on(Device.BROWSING_EVO))
			|| (is(PARTNER_GAMIFICATION) && this.since("0.5"));
	}

	/**
	 * pgbrowsing and pbbrowsing need 3.0 on an evo device, while the mobile clients use a minimum
	 * for each platform.
	 */
	public boolean supportsStructuredKeywords() {
		return
			(is(PGBROWSING) &&
					since("3.0") && on(Device.BROWSING_EVO))
		||	(is(PGMOBILE) && 
					(	(since("4.2") && on(Device.APPLE))
				||	(since("4.0") && on(Device.ANDROID))
				||	(since("4.0") && on(Device.WINDOWS_PHONE))
				||	(since("3.0") && on(Device.WINDOWS))))
		||	(is(PBBROWSING) &&
						since("3.0") && on(Device.BROWSING_EVO))
		||	(is(PBMOBILE) &&
					(	(since("3.7") && on(Device.APPLE))
					|| (since("3.0") && on(Device.ANDROID))
					|| (since("2.0") && on(Device.WINDOWS_PHONE))));
	}

	public boolean supportsFullShinystat() {
		return 
			(is(PGMOBILE) &&
					(	(since("4.0") && on(Device.ANDROID))
				||	(since("4.0") && on(Device.WINDOWS_PHONE))
				||	(since("3.0") && on(Device.WINDOWS))))
		||	(is(PBMOBILE) &&
					(	(since("3.0") && on(Device.ANDROID))
				||	(since("2.0") && on(Device.WINDOWS_PHONE))));
	}

	/**
	 * By De Morgan this is false only for pgmobile below 2.5.1 on android. For example, 2.5.0 on
	 * android gives false, while 2.5.1 on android or any Apple build gives true.
	 */
	public boolean supportsPBDetail() {
		return !is(PGMOBILE) || !prior("2.5.1") || !on(Device.ANDROID);
	}

	/**
	 * Same shape as supportsPBDetail, with a 4.0 bound: only pgmobile below 4.0 on android gets
	 * false.
	 */
	public boolean supportsDetailUrl() {
		return !is(PGMOBILE) || !prior("4.0") || !on(Device.ANDROID);
	}
	
	public boolean supportsDealsInPGDetail() {
		return 
			(is(PGBROWSING) && 
					since("2.0") && on(Device.BROWSING_EVO))
		|| 	(is(PGMOBILE) && 
					(	(since("4.1") && on(Device.APPLE))
				|| 	(since("3.5") && on(Device.ANDROID))
				|| 	(since("4.0") && on(Device.WINDOWS_PHONE))
				|| 	(since("3.0") && on(Device.WINDOWS))))
		|| 	is(SMARTCITY);
	}
	
	public boolean supportsVideoInListing() {
		return is(PARTNER_NETTV) && since("1.0") && on(Device.SAMSUNGTV);
	}
	
	public boolean supportsRestylingFeatures() {
		return 
			(is(PGBROWSING) && 
					since("5.0") && on(Device.BROWSING_EVO))
		||	(is(PGMOBILE) && 
					(	(since("5.0") && on(Device.APPLE))
				||	(since("5.0") && on(Device.ANDROID))));
	}
	
	public boolean supportsImageFormats() {
		return 
			is(PGMOBILE) && 
					(	(since("5.0") && on(Device.APPLE))
				||	(since("5.0") && on(Device.ANDROID)));
	}
	
	public boolean supportsMapAsLogo() {
		return 
			(is(PGBROWSING) && 
					since("5.0") && on(Device.BROWSING_EVO))
		||	(is(PGMOBILE) && 
					(	(since("5.0") && on(Device.APPLE))
				||	(since("5.0") && on(Device.ANDROID))
				||	(since("1.0") && on(Device.GOOGLE_GLASS))));
	}
	
	public boolean supportsOpenings() {
		return (is(PGBROWSING) && 
				since("4.0") && on(Device.BROWSING_EVO)
				) 
			|| (is(PGMOBILE) && 
					(	(since("4.4") && on(Device.APPLE))
				|| (since("4.1.5") && on(Device.ANDROID))));
		
	}
	
	/**
	 * Workaround flags like this one use strict prior() bounds, so the named version itself is
	 * already excluded. For example, pgmobile 3.4 on Apple gives false.
	 */
	public boolean usesHasdetailTagAsInsertionistFlag() {
		return is(PGMOBILE) && prior("3.4") && on(Device.APPLE);
	}
	
	public boolean usesWrongTimezone() {
		return is(TCMOBILE) && prior("2.0") && on(Device.APPLE);
	}
	
	/**
	 * An undefined client counts as crashing too, alongside old pgmobile and pbmobile Android
	 * builds.
	 */
	public boolean crashesOnResultType() {
		return isUndefined()
			|| (is(PGMOBILE) && prior("3.3.3") && on(Device.ANDROID))
			|| (is(PBMOBILE) && prior("2.2.2") && on(Device.ANDROID));
	}
	
	public boolean crashesOnDealsInListing() {
		return is(PGMOBILE) && prior("4.0.6") && on(Device.ANDROID);
	}
	
	public boolean crashesOnEncodedUrl() {
		return is(PGMOBILE) && prior("4.4") && on(Device.APPLE);
	}
	
	public boolean crashesOnImagesInListing() {
		return is(PGMOBILE) && prior("5.0") && on(Device.APPLE);
	}
	
	public boolean failsOnOtherResultsInDetail() {
		return is(PGMOBILE) && prior("5.0") && on(Device.APPLE);
	}

	/**
	 * Covers pgmobile below 5.0 on any device, with no device condition.
	 */
	public boolean usesPPGCinemas() {
		return is(PGMOBILE) && prior("5.0");
	}
    
    /**
     * Because of the outer parentheses, the 5.0 bound applies to both pgmobile on any device and
     * pgbrowsing on evo.
     */
    public boolean supportsFeaturedKeys() {
    	return (is(PGMOBILE)
    			|| (is(PGBROWSING) && on(Device.BROWSING_EVO))
    			) && since("5.0");
    }

	public boolean hasAroundMeSorts() {
		return is(PGMOBILE) && on(Device.ANDROID) && prior("4.3.0");
	}
	
	public boolean supportsServicesAsFilters() {
		return
			is(PGMOBILE)&&
				(since("5.0") && on(Device.APPLE)
				|| since("5.0") && on(Device.ANDROID));
	}

	/**
	 * gamification qualifies at any version here.
	 */
	public boolean supportsPBPriority() {
		return
			(is(PBBROWSING) &&
					this.since("2.0"))
		|| 	(is(PBMOBILE) &&
					(this.since("2.0") && on(Device.APPLE)
					|| this.since("2.1") && on(Device.ANDROID)
					|| this.since("1.0") && on(Device.WINDOWS_PHONE)))
		|| 	is(PARTNER_GAMIFICATION);
	}

	public boolean supportsPBGC() {
		return
			is(PBBROWSING)
		||
			(is(PBMOBILE) &&
					(	(since("2.1") && on(Device.APPLE))
				|| 	(since("1.2") && on(Device.ANDROID))
				|| 	(since("1.1") && on(Device.WINDOWS_PHONE))))
		||
			is(PARTNER_GAMIFICATION);
	}

	public boolean supportsFallbackPGSearch() {
		return
				(is(PBBROWSING) &&
						since("2.0"))
			|| 	(is(PBMOBILE) &&
						(	(since("1.5") && on(Device.APPLE))
					||	(since("1.0") && on(Device.ANDROID))));
	}

	/**
	 * On windowsphone, pbmobile qualifies at any version.
	 */
	public boolean supportsKeywordHighlightInDocuments() {
		return
			(is(PBBROWSING) && 
					since("3.0") && on(Device.BROWSING_EVO))
		||	(is(PBMOBILE) && 
					(	(since("3.8") && on(Device.APPLE))
				||	(since("3.0") && on(Device.ANDROID))
				|| 	on(Device.WINDOWS_PHONE)));
	}

	public boolean usesDeprecatedImmagineTag() {
		return is(PBMOBILE) && prior("1.1") && on(Device.ANDROID);
	}

	public boolean supportsPPGDetail() {
		return 
			(is(PGBROWSING) &&
					since("3.0") && on(Device.BROWSING_EVO))
		||	(is(PGMOBILE) &&
					(	(since("1.0") && on(Device.BB10))
				||	(since("2.0") && on(Device.SYMBIAN))))
		|| 	(is(PARTNER_GAMIFICATION) &&
					since("0.5"))
		||	is(SMARTCITY);
	}

	public boolean supportsPPGEvents() {
		return 
				(is(PGBROWSING) &&
						since("3.0") && on(Device.BROWSING_EVO))
			|| 	(is(PGMOBILE) &&
						(	(since("3.7") && on(Device.APPLE))
					||	(since("4.0") && on(Device.ANDROID))
					||	(since("4.0") && on(Device.WINDOWS_PHONE))
					||	(since("3.0") && on(Device.WINDOWS))
					||	(since("1.0") && on(Device.BB10))
					||	(since("2.0") && on(Device.SYMBIAN))))
			|| 	(is(ONMOBILE) &&
						since("1.3") && on(Device.APPLE))
			|| 	(is(TCMOBILE) &&
						(	(since("1.1") && on(Device.APPLE))
					||	(since("1.0") && on(Device.ANDROID))))
			|| 	(is(PARTNER_GAMIFICATION) &&
						since("0.5"))
			|| 	is(SMARTCITY);
	}

	public boolean supportsPPGMovieDetail() {
		return is(SMARTCITY);
	}

	public boolean supportsMoviePoster() {
		return 
				(is(PGBROWSING) &&
						since("3.0") && on(Device.BROWSING_EVO))
			|| 	(is(PGMOBILE) &&
						(	(since("3.7") && on(Device.APPLE))
					||	(since("3.4") && on(Device.ANDROID))
					||	(since("3.1") && on(Device.WINDOWS_PHONE))
					||	(since("1.0") && on(Device.BB10))))
			|| 	(is(ONMOBILE) &&
						since("1.5") && on(Device.APPLE))
			||	is(SMARTCITY);
	}

	/**
	 * True only for onmobile below 1.3 on Apple. That is the same bound from which supportsMyPG
	 * and supportsPPGEvents start accepting onmobile.
	 */
	public boolean supportsPPGGenreLabel() {
		return is(ONMOBILE) && prior("1.3") && on(Device.APPLE);
	}

	/**
	 * Non-browsing clients always pass, while browsing ones need 4.0 or later on an evo device.
	 */
	public boolean supportsEmptyWhere() {
		return !this.isBrowsing() || (this.since("4.0") && this.on(Device.BROWSING_EVO));
	}
	
	/**
	 * An empty name counts as supported here as well.
	 */
	public boolean supportsOneResultOnFreePhoneSearch() {
		return this.isUndefined()
			|| is(PGMOBILE)
			|| is(PBMOBILE)
			|| is(PGBROWSING)
			|| is(PBBROWSING);
	}

	/**
	 * Defaults to xml. Base devices get xhtml-mp and evo devices get json, and base is tested
	 * first. Both checks are prefix matches through on(), so any device name starting with "evo"
	 * yields json.
	 */
	public String getOutputFormat() {
		String outputFormat = "xml";
		if(on(Device.BROWSING_BASE)) {
			outputFormat = "xhtml-mp";
		} else if (on(Device.BROWSING_EVO)) {
			outputFormat = "json";
		}
		return outputFormat;
	}

	@Override
	public String toString() {
		// Concatenates the string forms of Version and Device. Unset fields print as null.
		return name + " " + version + " on " + device;
	}
	
	/**
	 * Valuta un'espressione su session per verificarne la corrispondenza con il client.
	 * 
	 * Un'espressione e' una catena di tag separati dalla congiunzione "or", ognuno dei quali denota l'intera specifica di un client, cioe' nome, versione e dispositivo
	 * (es. "pg since 2.3 on android").
	 *  
	 * @param expression l'espressione
	 * @return <code>true</code> se l'espressione e' vera per il client, <code>false</code> altrimenti
	 */
	public boolean matches(String expression) {
		// The result starts false and is OR-ed with each term, so one matching term is enough.
		// Once it is true, short-circuit evaluation skips the checks of later terms.
		boolean matches = false;
		// For example, "pgmobile since 2.3 on android or pgbrowsing" splits into two terms.
		String[] terms = expression.split(OR_SEP);
		
		for(String term: terms) {
			String version = "";
			// The device defaults to empty, and on("") is true because Device.is falls through to
			// startsWith(""). So a term without " on " accepts any device with a non-null name.
			String device = "";
			Boolean since = null;
			String[] clientAndRest = {term};
			
			// since is tested first, so a term containing both keywords is read as since. When
			// neither appears, since stays null and the version stays empty.
			if(term.contains(SINCE_SEP)) {
				since = true;
				clientAndRest = term.split(SINCE_SEP);
			} else if(term.contains(PRIOR_SEP)) {
				since = false;
				clientAndRest = term.split(PRIOR_SEP);
			} 
				
			// For "pgmobile since 2.3 on android" this gives client pgmobile, version 2.3 and
			// device android. Any parts beyond the second in either split are ignored.
			String client = clientAndRest[0];
			if(clientAndRest.length > 1) {
				String[] versionAndRest = clientAndRest[1].split(ON_SEP);
				version = versionAndRest[0];
				if(versionAndRest.length > 1) {
					device = versionAndRest[1];
				} 
			} 
			
			// without an explicit "prior" the version is checked with since()
			matches = matches ||
					(  is(client)
					&& ((since != null && !since) ? prior(version) : since(version))
					&& (on(device))
					);
			
		}
		return matches;
	}
	
}
