/*
 * Phone number with a type and a toll flag; in XML the flag is read through FlagConverter from an
 * isPayNumber element. format is the shared normaliser. It strips a leading 0039 or +39 and,
 * unless the number starts with one of the listed special-service prefixes, puts "+39 " in front.
 * The two-argument constructor stores the normalised number. computeType and setTollNumber
 * normalise before they match prefixes.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.model.convert.FlagConverter;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

public class Phone implements Serializable {

	public enum Type {
		fisso, cellulare, fax, fax_verde, satellitare, numero_verde, telex
	}

	private static final long serialVersionUID = 5165807650338425195L;

	@Element(required = false)
	private String number;

	@Element(required = false)
	private Type type;

	/**
	 * Defaults to false until setTollNumber or the XML reader sets it.
	 */
	@Element(name = "isPayNumber", required = false)
	@Convert(FlagConverter.class)
	private boolean isTollNumber = false;

	public Phone() {
		
	}
	
	public Phone(Type type, String number) {
		this.setType(type);
		this.setNumber(format(number));
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Type computeType(String number) {
		
		String numberFormatted = format(number);
		// The "+39 " that format added is removed again, so the prefix tests see the bare number.
		// For example "0039 333 1234567" becomes "+39 333 1234567", then "333 1234567", which is
		// typed cellulare.
		numberFormatted = numberFormatted.replaceFirst("\\+39 ", "");
		Type type = Type.fisso;
		if (numberFormatted.startsWith("3")) {
			type = Type.cellulare;
		}
		// A leading 8 gives numero_verde; every other number stays fisso.
		if (numberFormatted.startsWith("8")) {
			type = Type.numero_verde;
		}
		return type;
	}

	public boolean isTollNumber() {
		return this.isTollNumber;
	}

	public void setTollNumber() {
		// Works on the stored number, so number must already be set. This method only ever sets
		// the flag to true.
		String formattedNumber = format(number);
		/* a pagamento */
		if (formattedNumber.startsWith("899") || formattedNumber.startsWith("892") || formattedNumber.startsWith("895")
				|| formattedNumber.startsWith("894") || formattedNumber.startsWith("893") || formattedNumber.startsWith("199")
				|| formattedNumber.startsWith("178") || formattedNumber.startsWith("840") || formattedNumber.startsWith("848")) {
			this.isTollNumber = true;
		}
	}

	private String format(String number) {
		
		// Once 0039 is removed, a number that begins with 39 and a digit skips the +39 strip. "+39
		// 06..." does not match, so it loses its +39 and gets "+39 " back below.
		Pattern noPrefixIt = Pattern.compile("^39\\d{1}");
		String result = number.replaceFirst("^0039", "").trim();
		Matcher matcher = noPrefixIt.matcher(result);
		if (!matcher.find()) {
			result = result.replaceFirst("^\\+39", "").trim();
		}

		/* verdi, a paramento, premium rate, premium network */
		if (!result.startsWith("800") && !result.startsWith("803") && !result.startsWith("899") && !result.startsWith("892") && !result.startsWith("895")
				&& !result.startsWith("894") && !result.startsWith("893") && !result.startsWith("199") && !result.startsWith("178") && !result.startsWith("840")
				&& !result.startsWith("848")) {
			// Numbers that start with any listed prefix are returned without the country prefix.
			result = "+39 " + result;
		}

		return result;
	}

}
