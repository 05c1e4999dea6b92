/*
 * Accumulates bracketed Overpass tag filters that are appended after a set's parentheses.
 */
package de.rallenia.androidutils.adt.overpass;

public class OverpassFilter
{

    private String filter;

    public OverpassFilter(String... strings)
    {
	super();
	filter = "";
	for (final String string : strings)
	{
	    // Empty strings are skipped, so new OverpassFilter("") means no filter.
	    if (string.length() > 0)
	    {
		setFilter(getFilter() + "[" + string + "]");
	    }
	}
    }

    public void addKeyValueFilter(String key, String value)
    {
	// Key "amenity" and value "cafe" append ["amenity"="cafe"]; filters combine in call order.
	filter = filter.concat("[\"" + key + "\"=\"" + value + "\"]");
    }

    public void addKeyFilter(String key)
    {
	filter = filter.concat("[\"" + key + "\"]");
    }

    public String getFilter()
    {
	return filter;
    }

    public void setFilter(String filter)
    {
	this.filter = filter;
    }

}
