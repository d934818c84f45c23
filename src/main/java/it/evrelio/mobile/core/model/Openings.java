/*
 * Holds a place's opening days and a summary state relative to a given moment, readable from XML
 * through Simple XML annotations. The second constructor turns a list of Date entries into Day
 * objects with Timespans. In the same pass it picks the state from the first range whose date or
 * end falls on the same day as now and that decides it: open, open_today, open_soon or
 * closed_soon. The field in holds the minute count, and closingTime holds the end of the current
 * range. If no range decides, the state becomes closed.
 */
package it.evrelio.mobile.core.model;

import io.gsonfire.annotations.ExposeMethodResult;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Openings implements Serializable {
	
	private static final long serialVersionUID = -1228204123188774069L;

	public static enum State {
		open, closed, open_soon, closed_soon,open_today,closed_today;
	}
	
	@Attribute(required=false)
	private State state;
	/**
	 * Minutes until the state changes, as text; the constructor sets it only with open_soon or
	 * closed_soon.
	 */
	@Attribute(required=false)
	private String in;
	
	@ElementList(inline=true, required=false)
	private ArrayList<Day> days;
	
	@Element(required=false)
	private String openingTime;
	
	@Element(required=false)
	private String closingTime;
	
	@Element(required=false)
	private String festivita;
	
	@Element(required=false)
	private String codiceFestivita;
	
	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
	
	public String getIn() {
		return in;
	}
	
	public void setIn(String in) {
		this.in = in;
	}
	
	public ArrayList<Day> getDays() {
		return days;
	}

	public void setDays(ArrayList<Day> days) {
		this.days = days;
	}
	
	public void addDay(Day day) {
		if(this.days == null) {
			this.days = new ArrayList<Day>();
		}
		this.days.add(day);
	}
	
	public Openings() {
		
	}
	
	/**
	 * Any exception, such as a range with fewer than two Time entries, is printed and ends the
	 * loop. The days added so far are kept, and the default to closed is skipped, so state may
	 * stay null.
	 */
	public Openings(ArrayList<Date> d, java.util.Date now) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		try {
			for(Date date : d) {
				Day day = new Day();
				day.setValue(date.getValue());
				ArrayList<Times> times = date.getTimes();
				if(times != null) {
					for(Times time : times) {
						ArrayList<Time> t = time.getTimes();
						if(t != null) {
							// Each range is read as its first two Time entries: start, then end.
							java.util.Date from = t.get(0).getValue();
							java.util.Date to = t.get(1).getValue();
							Timespan timespan = new Timespan();
							timespan.setType(Timespan.Type.valueOf(time.getSpan().name()));
							timespan.addTime(Utils.parseDate(from, true));
							timespan.addTime(Utils.parseDate(to, true));
							day.addTimespan(timespan);
							// Once a range has set the state, later ranges and days no longer
							// change it.
							if(this.state == null && (Utils.areSameDay(date.getValue(), now) || Utils.areSameDay(to, now))) {
								final DateFormat df = new SimpleDateFormat("HH:mm:ss");
								// The Day is marked open for every range checked here, even when
								// now is outside that range.
								day.setState(Day.State.open);
								// Ranges starting at 00:00:00 or ending at 23:59:59 never give
								// open_soon. Otherwise, when Utils reports at most 30 minutes to
								// the start, the state is open_soon; if not, it stays null and
								// later ranges are checked.
								if(now.before(from) && !sdf.format(from).equals("00:00:00") && !sdf.format(to).equals("23:59:59") ) {
									long diff = Utils.getMinutesBetween(from, now);
									if(diff <= 30) {
										this.state = State.open_soon;
										this.in = diff+"";
									}
								} else if(now.after(from) && now.before(to)) {
									// Inside the range the state is open, or open_today for an
									// extra opening. Unless the range is whole-day, it becomes
									// closed_soon with at most 30 minutes left, and the range end
									// is recorded as closingTime.
									this.state = date.isExtraOpening() ? State.open_today : State.open;
									if(!sdf.format(from).equals("00:00:00") && !sdf.format(to).equals("23:59:59") )
									{
										long diff = Utils.getMinutesBetween(now, to);
										if(diff <= 30) {
											this.state = State.closed_soon;
											this.in = diff+"";
										}
										this.setClosingTime(df.format(to));
									}
								}
							}
						}
					}
				}
				if(date.isOpeningDay()){
					day.setOpeningDay(true);
				}else{
					day.setOpeningDay(false);
				}
				
				
				this.addDay(day);
			}
			// No range decided the state, so it defaults to closed.
			if(this.state == null) {
				this.state = State.closed;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@ExposeMethodResult("isOpen")
	public boolean isOpen() {
		// open_today counts as open and closed_today as closed.
		return this.state == State.open || this.state == State.open_today;
	}
	
	@ExposeMethodResult("isOpenSoon")
	public boolean isOpenSoon() {
		return this.state == State.open_soon;
	}
	
	@ExposeMethodResult("isClosedSoon")
	public boolean isClosedSoon() {
		return this.state == State.closed_soon;
	}
	
	@ExposeMethodResult("isClosed")
	public boolean isClosed() {
		return this.state == State.closed || this.state == State.closed_today;
	}

	public String getOpeningTime() {
		return openingTime;
	}

	public void setOpeningTime(String openingTime) {
		// Keeps the first value set; later calls are ignored while a value is held.
		if( this.openingTime == null )
			this.openingTime = openingTime;
	}

	public String getClosingTime() {
		return closingTime;
	}

	public void setClosingTime(String closingTime) {
		// Also keeps the first value, so the constructor's closing time is not overwritten by
		// later calls.
		if( this.closingTime == null )
			this.closingTime = closingTime;
	}

	public String getFestivita() {
		return festivita;
	}

	public void setFestivita(String festivita) {
		this.festivita = festivita;
	}

	public String getCodiceFestivita() {
		return codiceFestivita;
	}

	public void setCodiceFestivita(String codiceFestivita) {
		this.codiceFestivita = codiceFestivita;
	}
	
}
