package de.rallenia.androidutils.geodata.retriever.wfs.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of the Or combinator of OGC CF,
 * which combines multiple filters
 */
@Deprecated
public class OGCOr extends OGCFilter
{
	private List<OGCFilter> filters;
	
	public OGCOr()
	{
		filters = new ArrayList<OGCFilter>();
	}
	
	public void add(OGCFilter f)
	{
		filters.add(f);
	}
	
	
	@Override
	public String toString()
	{
	    String retVal = new String();
	    retVal += "<ogc:Or>";
	    
	    // Children are written in the order they were added. With none added, the result is an
	    // empty Or element.
	    for (OGCFilter f : filters)
			retVal += f.toString();
	    
	    retVal += "</ogc:Or>";	    
        return retVal;
	}
}
