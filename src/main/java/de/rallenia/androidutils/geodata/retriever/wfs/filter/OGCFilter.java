package de.rallenia.androidutils.geodata.retriever.wfs.filter;

/**
 * A database filter base class; subclasses generate an xml
 * representation of the filter, that can then be used to specify
 * the conditions of a database request
 */
@Deprecated
public class OGCFilter
{
	
}
