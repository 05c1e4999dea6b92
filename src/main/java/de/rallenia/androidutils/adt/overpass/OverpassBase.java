/*
 * Builds one Overpass QL statement whose result is stored in a named set via " -> .name;". The
 * name is a random lowercase string assigned in the two-argument constructor, which every other
 * constructor calls first, so getInternalName is ready before the query is formed and later
 * statements can reference this set. The input can be an id, another set by recursion or by an
 * action, or a bounding box, each with an optional tag filter.
 */
package de.rallenia.androidutils.adt.overpass;

import android.location.Location;

import de.rallenia.androidutils.utils.Utils;

public abstract class OverpassBase implements IHasQuery
{

    private String query, internalName, recursionSymbol, baseType;

    public OverpassBase(String recursionSymbol, String baseType)
    {
	super();
	query = "";
	internalName = "";
	this.recursionSymbol = "";
	this.baseType = "";
	setRecursionSymbol(recursionSymbol);
	setBaseType(baseType);
	setInternalName(Utils.buildRandomString("abcdefghijklmnopqrstuvwxyz"));
    }

    public OverpassBase(long id, String recursionSymbol, String baseType)
    {
	this(recursionSymbol, baseType);
	// Example: baseType "node", id 42 and name "abc" give "node(42) -> .abc;".
	setQuery(getBaseType() + "(" + id + ") -> ." + getInternalName() + ";");
    }

    public OverpassBase(boolean forwardRecursion, OverpassBase b,
	    String recursionSymbol, String baseType)
    {
	// An empty-string filter adds nothing, so these overloads mean no filter.
	this(forwardRecursion, b, new OverpassFilter(""), recursionSymbol,
		baseType);
    }

    public OverpassBase(boolean forwardRecursion, OverpassBase b,
	    OverpassFilter filter, String recursionSymbol, String baseType)
    {
	this(recursionSymbol, baseType);
	String recursionType = b.getRecursionSymbol();
	if (!forwardRecursion)
	{
	    // Backward recursion prefixes "b": from a set with symbol "w" and name "abc", forward
	    // gives "(w.abc)", backward "(bw.abc)".
	    recursionType = "b" + recursionType;
	}

	setQuery(getBaseType() + "(" + recursionType + "."
		+ b.getInternalName() + ")" + filter.getFilter() + " -> ."
		+ getInternalName() + ";");
    }

    public OverpassBase(OverpassAction action, OverpassBase b,
	    String recursionSymbol, String baseType)
    {
	this(action, b, new OverpassFilter(""), recursionSymbol, baseType);
    }

    public OverpassBase(OverpassAction action, OverpassBase b,
	    OverpassFilter filter, String recursionSymbol, String baseType)
    {
	this(recursionSymbol, baseType);
	// With an AroundAction of 50 around set "abc" this gives "node(around.abc:50.0) -> .xyz;".
	setQuery(getBaseType() + "(" + action.getActionPrefix() + "."
		+ b.getInternalName() + action.getActionSuffix() + ")"
		+ filter.getFilter() + " -> ." + getInternalName() + ";");
    }

    public OverpassBase(Location b1, Location b2, String recursionSymbol,
	    String baseType)
    {
	this(b1, b2, new OverpassFilter(""), recursionSymbol, baseType);
    }

    public OverpassBase(Location b1, Location b2, OverpassFilter filter,
	    String recursionSymbol, String baseType)
    {
	this(recursionSymbol, baseType);
	double lat1 = b1.getLatitude();
	double lon1 = b1.getLongitude();
	double lat2 = b2.getLatitude();
	double lon2 = b2.getLongitude();

	// Sorting each coordinate pair makes the box south, west, north, east whatever the corner
	// order: corners (50.2, 8.4) and (50.0, 8.1) give "(50.0,8.1,50.2,8.4)".
	if (lat1 > lat2)
	{
	    double t = lat1;
	    lat1 = lat2;
	    lat2 = t;
	}

	if (lon1 > lon2)
	{
	    double t = lon1;
	    lon1 = lon2;
	    lon2 = t;
	}

	setQuery(getBaseType() + "(" + lat1 + "," + lon1 + "," + lat2 + ","
		+ lon2 + ")" + filter.getFilter() + " -> ." + getInternalName()
		+ ";");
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

    public String getInternalName()
    {
	return internalName;
    }

    public void setInternalName(String internalName)
    {
	this.internalName = internalName;
    }

    public String getRecursionSymbol()
    {
	return recursionSymbol;
    }

    public void setRecursionSymbol(String recursionSymbol)
    {
	this.recursionSymbol = recursionSymbol;
    }

    public String getBaseType()
    {
	return baseType;
    }

    public void setBaseType(String baseType)
    {
	this.baseType = baseType;
    }
}
