package de.rallenia.androidutils.graphrouting;

/**
 * Restricts the neighbours a RoutingEnabledNode hands out while routing.
 */
public interface RoutingFilter {

}
