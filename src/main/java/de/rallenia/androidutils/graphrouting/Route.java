/*
 * Holds a routing result and exposes it only through iteration and an emptiness test.
 */
package de.rallenia.androidutils.graphrouting;

import java.util.Iterator;
import java.util.List;

/**
 * The nodes of a route from its start to its goal. A route without nodes is invalid: no path was
 * found.
 */
public class Route<T> implements Iterable<T> {

	/**
	 * Kept as given, not copied, so later changes to the list show through.
	 */
	private final List<T> nodes;

	public Route(List<T> nodes) {
		this.nodes = nodes;
	}

	public boolean isInvalid() {
		return nodes.isEmpty();
	}

	@Override
	public Iterator<T> iterator() {
		return nodes.iterator();
	}
}
