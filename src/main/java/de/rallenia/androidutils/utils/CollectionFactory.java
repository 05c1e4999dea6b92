/*
 * Hands out new, empty, mutable collections; each call returns a fresh instance.
 */
package de.rallenia.androidutils.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates the collections the renderer uses. Both keep insertion order, so drawing order stays
 * the order things were added in.
 */
public class CollectionFactory {

	public static <T> List<T> createList() {
		return new ArrayList<T>();
	}

	public static <T> Set<T> createSet() {
		// The set drops a duplicate but keeps the position of its first add.
		return new LinkedHashSet<T>();
	}
}
