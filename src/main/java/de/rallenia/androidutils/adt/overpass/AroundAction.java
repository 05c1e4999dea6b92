/*
 * Action that renders as "around.<set>:<meters>", e.g. 50f gives the suffix ":50.0".
 */
package de.rallenia.androidutils.adt.overpass;

public class AroundAction extends OverpassAction
{

    public AroundAction(float metersAround)
    {
	super();
	this.setActionPrefix("around");
	this.setActionSuffix(":" + String.valueOf(metersAround));
    }
}
