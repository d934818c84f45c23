/*
 * Read-only response holder with an ok or ko status and three strings, offering getters but no
 * setters or constructor logic.
 */
package it.evrelio.core.model.pgcasa;

public class PgCasaResponse { 
	public enum StatusType { ok, ko }

	private StatusType status;
	private String insegna;
	private String preventivo;
	private String generico;
	
	public StatusType getStatus() {
		return status;
	}
	
	public String getInsegna() {
		return insegna;
	}
	
	public String getPreventivo() {
		return preventivo;
	}
	
	public String getGenerico() {
		return generico;
	}
}
