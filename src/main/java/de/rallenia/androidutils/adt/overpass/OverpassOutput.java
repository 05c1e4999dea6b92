/*
 * Builds the out statement that prints a named set, as ".name out", then optional type, "qt" and
 * limit, then ";".
 */
package de.rallenia.androidutils.adt.overpass;

public class OverpassOutput implements IHasQuery
{

    private String query;

    /**
     * Overpass QL keyword that sorts output by quadtile, that is by location.
     */
    public static final String ORDER_ATTRIBUTE = "qt";

    public enum OutputAttribute
    {
	body, skel, ids, meta
    }

    protected OverpassOutput(OverpassBase base)
    {
	super();
	query = "";
	setQuery("." + base.getInternalName() + " out;");
    }

    protected OverpassOutput(OverpassBase base, OutputAttribute type)
    {
	super();
	query = "";
	// An enum constant prints as its name, so type body gives ".abc out body;".
	setQuery("." + base.getInternalName() + " out " + type + ";");
    }

    protected OverpassOutput(OverpassBase base, OutputAttribute type,
	    boolean orderByLocation)
    {
	super();
	query = "";
	if (orderByLocation)
	{
	    setQuery("." + base.getInternalName() + " out " + type + " "
		    + ORDER_ATTRIBUTE + ";");
	}
	else
	{
	    setQuery("." + base.getInternalName() + " out " + type + ";");
	}
    }

    protected OverpassOutput(OverpassBase base, OutputAttribute type,
	    boolean orderByLocation, int outputLimit)
    {
	// Builds the unlimited form first and replaces it only for a positive limit: body, ordered,
	// limit 10 gives ".abc out body qt 10;"; zero or less keeps no limit.
	this(base, type, orderByLocation);
	if (outputLimit > 0)
	{
	    if (orderByLocation)
	    {
		setQuery("." + base.getInternalName() + " out " + type + " "
			+ ORDER_ATTRIBUTE + " " + outputLimit + ";");
	    }
	    else
	    {
		setQuery("." + base.getInternalName() + " out " + type + " "
			+ outputLimit + ";");
	    }
	}
    }

    @Override
    public String getQuery()
    {
	return query;
    }

    @Override
    public void setQuery(String query)
    {
	this.query = query;
    }
}
