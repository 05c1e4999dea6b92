/*
 * Prefix and suffix that OverpassBase places inside parentheses as prefix, a dot, another set's
 * name, then suffix; both default empty, so a plain action yields "(.name)".
 */
package de.rallenia.androidutils.adt.overpass;

public class OverpassAction
{

    private String actionPrefix;
    private String actionSuffix;

    public OverpassAction()
    {
	this.actionPrefix = "";
	this.actionSuffix = "";
    }

    public String getActionPrefix()
    {
	return actionPrefix;
    }

    public void setActionPrefix(String actionPrefix)
    {
	this.actionPrefix = actionPrefix;
    }

    public String getActionSuffix()
    {
	return actionSuffix;
    }

    public void setActionSuffix(String actionSuffix)
    {
	this.actionSuffix = actionSuffix;
    }

}
