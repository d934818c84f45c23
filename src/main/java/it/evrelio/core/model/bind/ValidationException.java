/*
 * Checked exception holding the failed annotation's int message, which getRes returns.
 */
package it.evrelio.core.model.bind;

public class ValidationException extends Exception {
	private int res;

	public ValidationException(int res) {
		super();
		this.res = res;
	}

	public int getRes() {
		return res;
	}
}
