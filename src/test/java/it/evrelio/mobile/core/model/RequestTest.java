/*
 * Checks that Request splits a URL path into an action and decoded query parameters, that toString
 * writes a URL which parses back to an equal Request, and that keys without a value are dropped.
 */
package it.evrelio.mobile.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RequestTest {

	@Test
	public void urlToRequestAndBack() {
		Request request = Request.fromUrl("/searchpg?what=pizza%20margherita&where=Torino&page=2");
		assertEquals("searchpg", request.getAction());
		assertEquals("pizza margherita", request.getParam("what"));
		assertEquals("Torino", request.getParam("where"));

		Request again = Request.fromUrl(request.toString());
		assertEquals(request, again);
		assertEquals("2", again.getParams().get("page"));
	}

	@Test
	public void pairsWithoutValueAreDropped() {
		// Both the bare key id and lat with an empty value after = are left out, both in the
		// parameters and in the rebuilt URL.
		Request request = Request.fromUrl("detailpg?id&lon=7.68&lat=");
		assertFalse(request.hasParam("id"));
		assertFalse(request.hasParam("lat"));
		assertEquals("7.68", request.getParam("lon"));
		assertEquals("detailpg?lon=7.68", request.toString());
	}
}
