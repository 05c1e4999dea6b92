package de.rallenia.androidutils.geodata.retriever.filter;

/**
 * as superclass for all geo filter
 * 
 **/
public class GeoFilter {
}
