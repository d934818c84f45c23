/*
 * Feeds Response and PGListingResponse text as JSON, as JSON wrapped in a callback call, and as
 * XML, then checks the parsed status, results, paging and request. It also round-trips a response
 * through toJson, including a date field. Truncated, wrapped-less or empty text yields null rather
 * than an exception.
 */
package it.evrelio.mobile.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ResponseTest {

	private static final String JSON = "{\"status\":\"200\",\"resultsNumber\":2,\"currentPage\":1,"
			+ "\"results\":[{\"id\":\"to1\",\"name\":\"Bar Roma\",\"latitude\":45.07,\"longitude\":7.68},{\"id\":\"to2\"}],"
			+ "\"request\":{\"action\":\"searchpg\",\"params\":{\"params\":{\"what\":\"bar\",\"where\":\"Torino\"}}}}";

	@Test
	public void readsJsonAndJsonp() {
		// The second text wraps the same JSON in a JSONP-style callback, and both texts must parse
		// to the same values.
		for (String text : new String[] {JSON, "cb(" + JSON + ");"}) {
			PGListingResponse response = PGListingResponse.fromString(text);
			assertTrue(response.isOk());
			assertEquals(2, response.getResults().size());
			assertEquals("Bar Roma", response.getResults().get(0).getName());
			assertEquals("bar", response.getWhat());
			assertTrue(response.isPGSearch());
			assertEquals(1, response.getLastPage());
		}
	}

	@Test
	public void readsXml() {
		// Status 302 reads here as an address ambiguity and as not ok; the &amp; in the XML
		// request decodes to &, which separates the two parameters.
		Response response = Response.fromString("<response><status>302</status><results-number>1</results-number>"
				+ "<request>searchpg?what=farmacia&amp;where=Roma</request>"
				+ "<results><result><id>rm1</id><name>Farmacia Centrale</name></result></results></response>",
				PGListingResponse.class);
		assertTrue(((ListingResponse) response).isAddressAmbiguity());
		assertFalse(response.isOk());
		assertEquals("farmacia", response.getRequest().getParam("what"));
		assertEquals("Farmacia Centrale", response.getResults().get(0).getName());
	}

	@Test
	public void toJsonReadsBackWithDates() {
		// The calendar uses the default time zone, but only the millisecond value is compared, so
		// the zone does not change the result.
		long expires = new GregorianCalendar(2026, Calendar.DECEMBER, 24, 18, 30).getTimeInMillis();
		// The expiry date arrives as an object with a millisecond time field; toJson must write it
		// so that fromString reads back the same instant.
		Response response = Response.fromString("{\"status\":\"OK\",\"detail\":{\"id\":\"mi3\",\"expires\":{\"time\":" + expires + "}}}");

		Response back = Response.fromString(response.toJson());
		assertTrue(back.isOk());
		assertEquals("mi3", back.getDetail().getId());
		assertEquals(expires, back.getDetail().getExpires().getTime());
	}

	@Test
	public void badInputGivesNoResponse() {
		assertNull(Response.fromString("{\"status\":"));
		assertNull(Response.fromString("<response><status>"));
		assertNull(Response.fromString("no callback here"));
		assertNull(Response.fromString(""));
	}
}
