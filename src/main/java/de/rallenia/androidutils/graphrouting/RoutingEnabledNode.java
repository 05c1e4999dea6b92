/*
 * Contract a graph node meets so that a search such as AStar can expand it and price its steps.
 */
package de.rallenia.androidutils.graphrouting;

import java.util.Collection;

/**
 * A node of a graph that can be routed through: it knows its neighbours and the cost of the step
 * to another node.
 */
public interface RoutingEnabledNode<T> {

	public Collection<T> getConnectedNodes();

	/**
	 * Same as the no-argument form, but limited by the given filter.
	 */
	public Collection<T> getConnectedNodes(RoutingFilter f);

	public float getCosts(T dest);

}
