/*
 * a parser calls onParsingStarted once, then onElement per row in document order, then
 * onParsingFinished once
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm;

import org.dormenix.hcimodules.geodataretriever.retriever.osm.types.OSMElement;

/**
 * receives the rows a parser reads from OSM data
 */
public interface OSMElementListener {

	public void onParsingStarted();

	public void onElement(OSMElement element);

	public void onParsingFinished();
}
