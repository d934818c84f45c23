/*
 * Groups a title and a type attribute with a list of Item entries, each a type attribute plus
 * text. Code can also build the list one item at a time.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Text;

/**
 * A titled group of typed values: keywords, payments, a price list group.
 */
public class Cluster implements Serializable {

	private static final long serialVersionUID = -6262125346929785453L;

	@Element(required = false)
	private String title;
	@Attribute(required = false)
	private String type;
	/**
	 * inline = true puts each <item> element directly inside the cluster element, with no wrapper
	 * list element.
	 */
	@ElementList(required = false, inline = true, entry = "item")
	private ArrayList<Item> items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	public boolean hasItems() {
		return items != null && !items.isEmpty();
	}

	/**
	 * The list is created on the first add, so a cluster that is never filled keeps items null.
	 * hasItems treats null and empty the same.
	 */
	public void addItem(Item item) {
		if (items == null)
			items = new ArrayList<Item>();
		items.add(item);
	}

	public static class Item implements Serializable {
		private static final long serialVersionUID = 4131716400946185283L;
		@Attribute(required = false)
		private String type;
		/**
		 * value is the element's text content: <item type="x">text</item> gives type x and value
		 * text.
		 */
		@Text(required = false)
		private String value;

		public String getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
	}
}
