package de.rallenia.androidutils.map.renderer.Types;

import android.location.Location;

import java.util.List;

/**
 * The name of a road with the points it runs along.
 */
public class RoadName {

	private final String name;
	private final List<Location> points;

	public RoadName(String name, List<Location> points) {
		this.name = name;
		this.points = points;
	}

	public String getName() {
		return name;
	}

	public List<Location> getPoints() {
		return points;
	}
}
