/*
 * An empty Serializable type that carries only its serialVersionUID.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

public class MobileApp implements Serializable {

	private static final long serialVersionUID = 1L;
}
