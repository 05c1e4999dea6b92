/*
 * Holds one renderer each for roads, buildings and areas as independent settable slots; each
 * starts null and no defaults are supplied.
 */
package de.rallenia.androidutils.map.renderer;

import de.rallenia.androidutils.map.renderer.TypeRenderer.AreaRenderer.AreaRenderer;
import de.rallenia.androidutils.map.renderer.TypeRenderer.BuildingRenderer.BuildingRenderer;
import de.rallenia.androidutils.map.renderer.TypeRenderer.RoadRenderer.RoadRenderer;

public class Scheme {
	
	private RoadRenderer roadRenderer = null;
	private BuildingRenderer buildingRenderer = null;
	private AreaRenderer areaRenderer = null;

	/**
	 * Returns null until setRoadRenderer is called; the building and area getters behave the same
	 * way.
	 */
	public RoadRenderer getRoadRenderer() {
		return roadRenderer;
	}

	public void setRoadRenderer(RoadRenderer standard) {
		this.roadRenderer = standard;
	}

	public BuildingRenderer getBuildingRenderer() {
		return buildingRenderer;
	}

	public void setBuildingRenderer(BuildingRenderer standard) {
		this.buildingRenderer = standard;
	}

	public AreaRenderer getAreaRenderer() {
		return areaRenderer;
	}

	public void setAreaRenderer(AreaRenderer standard) {
		this.areaRenderer = standard;
	}
}
