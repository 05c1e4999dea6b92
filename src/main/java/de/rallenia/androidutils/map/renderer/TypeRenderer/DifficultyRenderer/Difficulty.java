/*
 * Immutable value for one difficulty marker. Its equality looks at the Location only through
 * latitude and longitude and ignores the Location's other fields.
 */
package de.rallenia.androidutils.map.renderer.TypeRenderer.DifficultyRenderer;

import android.location.Location;

import java.util.Objects;

/**
 * A difficulty level from 1 to 4 at a point on a road, with the bearing (degrees clockwise from
 * north) of the road leaving it. Equal location, bearing and level make equal difficulties.
 */
public class Difficulty {

	private final Location location;
	private final float bearing;
	private final int difficulty;

	public Difficulty(Location location, float bearing, int difficulty) {
		this.location = location;
		this.bearing = bearing;
		this.difficulty = difficulty;
	}

	public Location getLocation() {
		return location;
	}

	public float getBearing() {
		return bearing;
	}

	public int getDifficulty() {
		return difficulty;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Difficulty)) {
			return false;
		}
		Difficulty d = (Difficulty) o;
		// Floats and doubles are compared with ==, so equal means exactly equal. hashCode uses the
		// same four values, which keeps equals and hashCode consistent.
		return d.location.getLatitude() == location.getLatitude()
				&& d.location.getLongitude() == location.getLongitude()
				&& d.bearing == bearing && d.difficulty == difficulty;
	}

	@Override
	public int hashCode() {
		return Objects.hash(location.getLatitude(), location.getLongitude(), bearing, difficulty);
	}
}
