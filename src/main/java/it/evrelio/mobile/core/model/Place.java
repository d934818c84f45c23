/*
 * Place description mapped by Simple XML. It holds street fields, a postal code list, nested
 * Location elements for fraction, city, province, region and country, telephone prefixes and
 * coordinates. A Location keeps its description as element text and its codes as attributes; a
 * Prefix holds a typed text value. Each Location level has a String setter that wraps the text in
 * a new Location. isComplete and toString read only the city and province descriptions, plus
 * address and civic in the full form.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Text;

public class Place implements Serializable {
	
	private static final long serialVersionUID = -2303493277656270107L;
	
	/**
	 * An uppercase letter from A to Y followed by three digits. The country pattern uses Z, so the
	 * two never match the same code.
	 */
	public static final Pattern PATTERN_CITY_CODE = Pattern.compile("[A-Y]\\d{3}");
	public static final Pattern PATTERN_COUNTRY_CODE = Pattern.compile("Z\\d{3}");
	
	@Element(required = false)
	private String codLoc;
	
	@ElementList(required = false)
	private ArrayList<String> caplist;
	
	@Element(required = false)
	private String civic;
	@Element(required = false)
	private String address;
	@Element(required = false)
	private String zip;
	
	@Element(required = false)
	private Location fraction;
	@Element(required = false)
	private Location city;
	@Element(required = false)
	private Location province;
	@Element(required = false)
	private Location region;
	@Element(required = false)
	private Location country;
	
	@Element(required = false)
	private Integer offset;
	
	@ElementList(required = false)
	private ArrayList<Prefix> prefixes;
	
	@Element(required = false)
	private Float longitude;
	@Element(required = false)
	private Float latitude;
	
	public String getCodLoc() {
		return codLoc;
	}
	public void setCodLoc(String codLoc) {
		this.codLoc = codLoc;
	}
	public ArrayList<String> getCaplist() {
		return caplist;
	}
	public void setCaplist(ArrayList<String> caplist) {
		this.caplist = caplist;
	}
	public String getCivic() {
		return civic;
	}
	public void setCivic(String civic) {
		this.civic = civic;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public Location getFraction() {
		return fraction;
	}
	public void setFraction(String fraction) {
		this.fraction = new Location(fraction);
	}
	public void setFraction(Location fraction) {
		this.fraction = fraction;
	}
	public Location getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = new Location(city);
	}
	public void setCity(Location city) {
		this.city = city;
	}
	public Location getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = new Location(province);
	}
	public void setProvince(Location province) {
		this.province = province;
	}
	public Location getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = new Location(region);
	}
	public void setRegion(Location region) {
		this.region = region;
	}
	public Location getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = new Location(country);
	}
	public void setCountry(Location country) {
		this.country = country;
	}
	public Integer getOffset() {
		return offset;
	}
	public void setOffset(Integer offset) {
		this.offset = offset;
	}
	public ArrayList<Prefix> getPrefixes() {
		return prefixes;
	}
	public void setPrefixes(ArrayList<Prefix> prefixes) {
		this.prefixes = prefixes;
	}
	/**
	 * Wraps the text in a Prefix whose type stays null.
	 */
	public void addPrefix(String prefix) {
		Prefix p = new Prefix();
		p.setValue(prefix);
		addPrefix(p);
	}
	public void addPrefix(Prefix prefix) {
		// The list is created on first use, so getPrefixes returns null until something is added.
		if (prefixes == null) {
			prefixes = new ArrayList<Prefix>();
		}
		prefixes.add(prefix);
	}
	public Float getLongitude() {
		return longitude;
	}
	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}
	public Float getLatitude() {
		return latitude;
	}
	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}
	
	public boolean isComplete() {
		// Both city and province must exist and have non-empty descriptions; codes are not
		// checked.
		return city != null && !city.isEmpty() && province != null && !province.isEmpty();
	}
	
	public String toString() {
		return toString(true);
	}
	
	public String toString(boolean full) {
		// Location.toString gives the description. City Roma, province RM, address A and civic 5
		// give "Roma (RM), A 5". A null city is joined as the text null.
		String where = city + (province != null ? " (" + province + ")" : "");
		// The two checks are separate, so civic is appended even when address is null.
		if (full) {
			if (address != null) {
				where += ", " + address;
			} if (civic != null) {
				where += " " + civic;
			}
		}
		return where;
	}
	
	/**
	 * One administrative level: description is the XML text, and the three codes are optional
	 * attributes.
	 */
	public static class Location implements Serializable {
		
		private static final long serialVersionUID = -646344576654894369L;
		
		@Attribute(required = false)
		private String extDescription;
		@Attribute(required = false)
		private String code;
		@Attribute(required = false)
		private String lbscode;
		@Text(required = false)
		private String description;
		
		public Location() {}
		
		public Location(String description) {
			this.description = description;
		}
		
		public String getExtDescription() {
			return extDescription;
		}
		
		public void setExtDescription(String extDescription) {
			this.extDescription = extDescription;
		}
		
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getLbscode() {
			return lbscode;
		}
		public void setLbscode(String lbscode) {
			this.lbscode = lbscode;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		/**
		 * Emptiness depends only on the description; a Location that has codes but no description
		 * is empty.
		 */
		public boolean isEmpty() {
			return Utils.isEmpty(description);
		}
		public String toString() {
			return description;
		}
		
	}
	
	/**
	 * Telephone prefix value with an optional direction type written as an attribute.
	 */
	public static class Prefix implements Serializable {
		
		private static final long serialVersionUID = 6466144526024838114L;
		
		public enum Type {
		     from_italy, to_italy			
		}
		
		@Attribute(required = false)
		private Type type;
		
		@Text(required = false)
		private String value;
		
		public Prefix() {
			
		}
		
		public Prefix(Type type, String value) {
			this.setType(type);
			this.setValue(value);
		}

		public Type getType() {
			return type;
		}

		public void setType(Type type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
		
	}
	
}
