/*
 * Each render sorts the node manager's lines into buildings, roads and areas. Each of the scheme's
 * renderers turns its group into RenderUnits in the projection's plane. The units are then drawn
 * with one matrix that moves the location to the canvas centre and scales to metresPerPixel. Areas
 * come first, then buildings, then roads, so later groups paint over earlier ones.
 */
package de.rallenia.androidutils.map.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;

import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.geodata.retriever.overpass.OverpassNodeManager;
import de.rallenia.androidutils.map.renderer.Types.Area;
import de.rallenia.androidutils.map.renderer.Types.Building;
import de.rallenia.androidutils.map.renderer.Types.Road;
import de.rallenia.androidutils.utils.CollectionFactory;

import java.util.Collection;
import java.util.List;

/**
 * Draws the lines of a node manager's data as areas, buildings and roads with the renderers of a
 * Scheme, north up, with the given location at the canvas centre. The data is read at each render.
 */
public class NewRenderer {

	private final Scheme scheme;
	private final Projection projection;
	private final OverpassNodeManager data;

	/**
	 * projection must be the view's own, so that overlays and routes line up with the map.
	 */
	public NewRenderer(Scheme scheme, Projection projection, OverpassNodeManager data) {
		this.scheme = scheme;
		this.projection = projection;
		this.data = data;
	}

	public void render(Canvas canvas, Location location, float metresPerPixel) {
		// A light land colour, so the white route of a route overlay shows on it
		canvas.drawColor(Color.rgb(242, 239, 233));

		Collection<Area> areas = CollectionFactory.createList();
		Collection<Building> buildings = CollectionFactory.createList();
		Collection<Road> roads = CollectionFactory.createList();
		for (OSMLineString line : data.getAllGeoData().getLines()) {
			// Lines without elements carry no geometry and are skipped.
			if (line.getElements().isEmpty()) {
				continue;
			}
			// A building tag takes precedence over a highway tag; any other line is tried as an
			// Area.
			if (line.getAttributes().get("building") != null) {
				buildings.add(new Building(line));
			} else if (line.getAttributes().get("highway") != null) {
				roads.add(new Road(line));
			} else {
				try {
					areas.add(new Area(line));
				} catch (IllegalArgumentException e) {
					// neither road, building nor a known area
				}
			}
		}

		List<RenderUnit> units = CollectionFactory.createList();
		// A scheme may leave out any of its renderers, in which case that group is not drawn.
		if (scheme.getAreaRenderer() != null) {
			units.addAll(scheme.getAreaRenderer().render(areas, projection));
		}
		if (scheme.getBuildingRenderer() != null) {
			units.addAll(scheme.getBuildingRenderer().render(buildings, projection));
		}
		if (scheme.getRoadRenderer() != null) {
			units.addAll(scheme.getRoadRenderer().render(roads, projection));
		}

		Point position = projection.project(location);
		Point centre = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);
		android.graphics.Matrix m = projection.getConversionMatrix(metresPerPixel, centre);
		// preTranslate applies before the scale: the location's plane point is moved to the
		// centre, and scaling about the centre keeps it there. For example, position (500, -200)
		// on a 400x800 canvas shifts by (-300, 600) to (200, 400).
		m.preTranslate(centre.x - position.x, centre.y - position.y);

		// save and restore keep the matrix from affecting later drawing on the same canvas.
		canvas.save();
		canvas.concat(m);
		for (RenderUnit unit : units) {
			canvas.drawPath(unit.getPath(), unit.getPaint());
		}
		canvas.restore();
	}
}
