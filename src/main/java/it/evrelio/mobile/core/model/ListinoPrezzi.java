/*
 * Serializable bean holding a name, a description and a list of Cluster groups, with plain
 * accessors and an add method.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ListinoPrezzi implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String nomeListino;
    private String descListino;
    private ArrayList<Cluster> gruppiListino;
    
	public String getNomeListino() {
		return nomeListino;
	}
	
	public void setNomeListino(String nomeListino) {
		this.nomeListino = nomeListino;
	}
	
	public String getDescListino() {
		return descListino;
	}
	
	public void setDescListino(String descListino) {
		this.descListino = descListino;
	}
	
	public ArrayList<Cluster> getGruppiListino() {
		return gruppiListino;
	}
	
	public void setGruppiListino(ArrayList<Cluster> gruppiListino) {
		this.gruppiListino = gruppiListino;
	}
	
	/**
	 * Creates the list on the first add, so a new object can be filled without setGruppiListino;
	 * getGruppiListino returns null until then.
	 */
	public void addGruppoListino(Cluster item) {
		if (gruppiListino == null)
			gruppiListino = new ArrayList<Cluster>();
		gruppiListino.add(item);
	}
    
}
