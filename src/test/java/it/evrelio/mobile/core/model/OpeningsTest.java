/*
 * Builds Openings from one XML opening day with a morning span (09:00 to 13:00) and an afternoon
 * span (15:00 to 19:00), then checks its state, countdown and formatted times at four moments of
 * that day.
 */
package it.evrelio.mobile.core.model;

import static org.junit.Assert.assertEquals;

import it.evrelio.mobile.core.service.Utils;

import org.junit.Test;

public class OpeningsTest {

	private static final String DETAIL = "<response><detail><dates>"
			+ "<date opening-day='true'><value>2026-12-14T00:00:00</value>"
			+ "<times span='morning'><time><value>2026-12-14T09:00:00</value></time><time><value>2026-12-14T13:00:00</value></time></times>"
			+ "<times span='afternoon'><time><value>2026-12-14T15:00:00</value></time><time><value>2026-12-14T19:00:00</value></time></times>"
			+ "</date></dates></detail></response>";

	private Openings at(String now) {
		return new Openings(Response.fromString(DETAIL).getDetail().getDates(), Utils.toDate(now));
	}

	@Test
	public void stateFollowsTheTimeOfDay() {
		// At 08:40 the first span starts at 09:00, so the state is open_soon and getIn gives the
		// 20 minutes left as a string.
		Openings soon = at("2026-12-14T08:40:00");
		assertEquals(Openings.State.open_soon, soon.getState());
		assertEquals("20", soon.getIn());

		Openings open = at("2026-12-14T16:00:00");
		assertEquals(Openings.State.open, open.getState());
		// The closing time keeps its seconds, while the span times below are cut to hours and
		// minutes.
		assertEquals("19:00:00", open.getClosingTime());
		assertEquals("15:00", open.getDays().get(0).getTimespans()[1].getTimes().get(0));

		// 12:45 is inside the morning span and 15 minutes before it ends, while 20:00 is after the
		// afternoon span.
		assertEquals(Openings.State.closed_soon, at("2026-12-14T12:45:00").getState());
		assertEquals(Openings.State.closed, at("2026-12-14T20:00:00").getState());
	}
}
