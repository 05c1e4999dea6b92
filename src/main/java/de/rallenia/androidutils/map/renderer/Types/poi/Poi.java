/*
 * Mutable bean of POI data, filled through setters. It defines no equals or hashCode, so lookups
 * in sets and maps go by identity.
 */
package de.rallenia.androidutils.map.renderer.Types.poi;

import android.location.Location;

import de.rallenia.androidutils.map.renderer.Types.PoiType;

/**
 * A point of interest shown on the map: where it is, its type, icon and image resources, name,
 * description and the colour that marks it on the hit map. Two POIs are equal only if they are the
 * same object.
 */
public class Poi {

	/**
	 * Every field stays at its default, null or 0, until its setter is called; no setter checks
	 * its value.
	 */
	private Location location;
	private PoiType type;
	private int iconResource;
	private int imageResource;
	private String name;
	private int color;
	private String description;

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public PoiType getType() {
		return type;
	}

	public void setType(PoiType type) {
		this.type = type;
	}

	public int getIconResource() {
		return iconResource;
	}

	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}

	public int getImageResource() {
		return imageResource;
	}

	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
