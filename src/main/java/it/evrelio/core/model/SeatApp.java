/*
 * Immutable value with three int fields and two string fields, all public and final and set once
 * by the constructor.
 */
package it.evrelio.core.model;

public final class SeatApp {
	public final int titleRes;
	public final String packageString;
	public final int iconRes;
	public final int descriptionRes;
	public final String shinyAction;

	public SeatApp(final int titleRes, final String packageString, final int iconRes, final int descriptionRes, final String shinyAction) {
		this.titleRes = titleRes;
		this.packageString = packageString;
		this.iconRes = iconRes;
		this.descriptionRes = descriptionRes;
		this.shinyAction = shinyAction;
	}
}
