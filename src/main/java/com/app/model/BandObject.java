/*
 * Groups a label with its list of cast items and an optional band type.
 */
package com.app.model;

import com.app.common.CastItem;
import com.app.common.DBLabel;

import java.util.List;

public class BandObject {

	public enum BandType {
		GalleryVideo,
		GalleryImage,
		FB,
		Collection,
		Header;
	}
	
	DBLabel 	label;
	List<CastItem> items;
	/**
	 * The constructor does not set this, so it stays null until setBandType is called.
	 */
	private BandType bandType;
	
	public BandObject(DBLabel label,List<CastItem> items){
		this.label = label;
		this.items = items;
	}
	
	public DBLabel getLabel(){
		return label;
	}
	
	public List<CastItem> getItems(){
		return items;
	}

	public BandType getBandType() {
		return bandType;
	}

	public void setBandType(BandType bandType) {
		this.bandType = bandType;
	}
}
