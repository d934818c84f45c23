/*
 * Base for map drawables that holds an owning overlay, an id taken from IdGenerator at
 * construction and a visibility flag. Equality and hashing rest on the id alone, so two drawables
 * with the same id compare equal whatever their layer or visibility.
 */
package it.seat.android.opengl.map.internal;

import it.seat.android.opengl.map.utils.IdGenerator;

public class BaseDrawable<Overlay> {
	protected final int id;
	protected final Overlay layer;
	protected boolean visible;
	
	public BaseDrawable(Overlay layer, boolean visible) {
		this.layer = layer;
		this.id = IdGenerator.getNewId();
		this.visible = visible;
	}
	
	public int getId() {
		return id;
	}
	
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns true only when the flag actually changed, so a caller can skip redrawing when asked
	 * to set the value it already holds.
	 */
	protected boolean changeVisible(boolean visible) {
		boolean update = false;
		if (this.visible != visible) {
			update = true;
			this.visible = visible;
		}
		return update;
	}
	
	@Override
    public boolean equals(Object o) {
        if (this == o) {
        	return true;
        }
        if (!(o instanceof BaseDrawable)) {
        	return false;
        }

        BaseDrawable<?> that = (BaseDrawable<?>) o;
        if (id != that.id) {
        	return false;
        }	
        
        return true;
    }

	@Override
	public int hashCode() {
	    return id;
	}
}
