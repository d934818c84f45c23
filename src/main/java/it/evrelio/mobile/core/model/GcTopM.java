/*
 * Holds an optional title, a Banner, and an Action read from the gcCustomButton element. Each of
 * the three getters returns null when its element is missing.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class GcTopM implements Serializable {

	private static final long serialVersionUID = -4913036040296446190L;

	@Element(required = false)
	private String title;
	@Element(required = false)
	private Banner banner;
	@Element(required = false)
	private Action gcCustomButton;

	public String getTitle() {
		return title;
	}

	public Banner getBanner() {
		return banner;
	}

	public Action getGcCustomButton() {
		return gcCustomButton;
	}
}
