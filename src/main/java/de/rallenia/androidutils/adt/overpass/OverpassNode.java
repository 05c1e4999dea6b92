/*
 * Node flavour of OverpassBase: every constructor fixes base type "node" and recursion symbol "n".
 * Only the no-argument constructor is public; the rest are protected. The backwardRecursion flag
 * is inverted into the base's forwardRecursion, and overloads without it recurse forward.
 */
package de.rallenia.androidutils.adt.overpass;

import android.location.Location;

public class OverpassNode extends OverpassBase
{

    public OverpassNode()
    {
	super("n", "node");
    }

    protected OverpassNode(long id)
    {
	super(id, "n", "node");
    }

    protected OverpassNode(OverpassBase b, boolean backwardRecursion)
    {
	// The recursion symbol used is b's, not "n": recursing backward from a node set "abc" gives
	// "node(bn.abc)".
	super(!backwardRecursion, b, "n", "node");
    }

    protected OverpassNode(OverpassBase b, boolean backwardRecursion,
	    OverpassFilter filter)
    {
	super(!backwardRecursion, b, filter, "n", "node");
    }

    protected OverpassNode(OverpassBase b)
    {
	this(b, false);
    }

    protected OverpassNode(OverpassBase b, OverpassFilter filter)
    {
	this(b, false, filter);
    }

    protected OverpassNode(OverpassAction action, OverpassBase b)
    {
	super(action, b, "n", "node");
    }

    protected OverpassNode(OverpassAction action, OverpassBase b,
	    OverpassFilter filter)
    {
	super(action, b, filter, "n", "node");
    }

    protected OverpassNode(Location b1, Location b2, OverpassFilter filter)
    {
	super(b1, b2, filter, "n", "node");
    }

    protected OverpassNode(Location b1, Location b2)
    {
	super(b1, b2, "n", "node");
    }

}
