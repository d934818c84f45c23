/*
 * Mutable holder for an item name, an image resource id kept as a String, and a selected flag, all
 * given to the constructor and changeable through setters.
 */
package it.evrelio.core.model;

public class DrawerItem {
	private String  itemName;
	private String  imgResID;
	private boolean isSelected;

	public DrawerItem(String itemName, String  imgResID, boolean isSelected) {
		this.itemName = itemName;
		this.imgResID = imgResID;
		this.isSelected = isSelected;
	}

	public String  getItemName() {
		return itemName;
	}

	public void setItemName(String  itemName) {
		this.itemName = itemName;
	}

	public String  getImgResID() {
		return imgResID;
	}

	public void setImgResID(String  imgResID) {
		this.imgResID = imgResID;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
