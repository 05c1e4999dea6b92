/*
 * Lets a node carry the screen Point it was last projected to.
 */
package de.rallenia.androidutils.projection;

import android.graphics.Point;

/**
 * A node that keeps its projected screen point.
 */
public interface ProjectionEnabledNode {

	public void setProjection(Point proj);

	public Point getProjection();

}
