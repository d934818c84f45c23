/*
 * Bounded list of search Requests, newest first, stored in XML under recent-searches with a limit
 * attribute; RequestConverter is declared as the converter for the entries. Every accessor creates
 * the list lazily, so an instance read back with no entries still works. addRecentSearch moves a
 * repeated request to the front and trims the tail to the limit. XML conversion uses Simple XML
 * with an annotation strategy and JSON uses gsonfire. XML errors are printed and give null.
 */
package it.evrelio.mobile.core.model;

import io.gsonfire.GsonFireBuilder;

import it.evrelio.mobile.core.model.convert.RequestConverter;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;
import org.simpleframework.xml.stream.Style;

@Root(name = "recent-searches")
public class RecentSearches implements Serializable {

	private static final long serialVersionUID = 2800725976587366573L;

	/**
	 * Limit used by the no-argument constructor.
	 */
	private static final int RECENT_SEARCHES_LIMIT = 10;

	@ElementList(required = false, inline = true)
	@Convert(value = RequestConverter.class)
	private ArrayList<Request> recentSearches;

	/**
	 * A required attribute, so XML read back without a limit attribute does not parse.
	 */
	@Attribute
	private int limit;

	public RecentSearches() {
		this(RECENT_SEARCHES_LIMIT);
	}

	public RecentSearches(int limit) {
		this.limit = limit;
	}

	public boolean isEmpty() {
		if (recentSearches == null)
			recentSearches = new ArrayList<Request>();
		return recentSearches.isEmpty();
	}

	public ArrayList<Request> getAll() {
		if (recentSearches == null)
			recentSearches = new ArrayList<Request>();
		return recentSearches;
	}

	public RecentSearches addRecentSearch(Request recentSearch) {
		if (recentSearches == null)
			recentSearches = new ArrayList<Request>();
		// Both calls use Request.equals, so an equal request is moved rather than duplicated.
		if (recentSearches.contains(recentSearch))
			recentSearches.remove(recentSearch);
		// Each call adds one item, so removing the single index limit keeps the size at limit.
		// With limit 10 and 10 entries, the 11th push drops index 10; with limit 0, the new item
		// itself is removed at once.
		recentSearches.add(0, recentSearch);
		// keep at most "limit" entries, dropping the oldest
		if (recentSearches.size() > limit)
			recentSearches.remove(limit);
		return this;
	}

	public String toXml() {
		Strategy strategy = new AnnotationStrategy();
		Serializer serializer = new Persister(strategy);
		Writer writer = new StringWriter();
		String result;
		try {
			serializer.write(this, writer);
			String xml = writer.toString();
			// Adds an XML declaration and removes whitespace between tags, so the output is a
			// single line.
			result = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + xml.replaceAll(">\\s*<", "><");
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any write failure is printed, and the caller gets null.
			result = null;
		}
		return result;
	}

	public String toJson() {
		GsonFireBuilder builder = new GsonFireBuilder().enableExposeMethodResult();
		return builder.createGson().toJson(this);
	}

	public static RecentSearches fromXml(String xml) {
		return (RecentSearches) fromXml(xml, RecentSearches.class);
	}

	protected static Object fromXml(String xml, Class<?> type) {
		Strategy strategy = new AnnotationStrategy();
		// HyphenStyle maps camelCase field names to hyphenated XML names when reading.
		Style style = new HyphenStyle();
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);
		Reader reader = new StringReader(xml);
		Object object;
		try {
			// The false argument makes the read non-strict, so XML elements that no field maps are
			// ignored.
			object = serializer.read(type, reader, false);
		} catch (Exception ex) {
			ex.printStackTrace();
			object = null;
		}
		return object;
	}

	public static RecentSearches fromJson(String json) {
		return (RecentSearches) fromJson(json, RecentSearches.class);
	}

	public static Object fromJson(String json, Class<?> type) {
		GsonFireBuilder builder = new GsonFireBuilder().enableExposeMethodResult();
		// Unlike fromXml, Gson parse errors are not caught here and reach the caller.
		return builder.createGson().fromJson(json, type);
	}

	/**
	 * Adds two requests, so the searchpb one ends up first, and then round-trips the list through
	 * XML.
	 */
	public static void main(String[] args) {
		RecentSearches rs = new RecentSearches();
		rs.addRecentSearch(Request.fromUrl("searchpg?what=pizza&where=milano"));
		rs.addRecentSearch(Request.fromUrl("searchpb?what=mistretta&where=torino"));
		String serialized = rs.toXml();
		rs = RecentSearches.fromXml(serialized);
		rs = RecentSearches.fromJson(serialized);
	}

}
