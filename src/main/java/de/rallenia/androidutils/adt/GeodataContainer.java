/*
 * Holds a list of OSM elements and keeps a set of the element kinds (point, line, polygon) present
 * in it, so contains can answer by type without scanning the list. add extends that set
 * incrementally, while remove rebuilds it from the whole list because the removed element may have
 * been the last of its kind. getPoints, getLines and getPointWithId scan the list and filter by
 * runtime class.
 */
package de.rallenia.androidutils.adt;

import de.rallenia.androidutils.adt.types.ElementType;

import java.util.HashSet;
import java.util.LinkedList;

public class GeodataContainer {

private LinkedList<OSMData>geodata;
private HashSet<ElementType>containedTypes;

public GeodataContainer() {
    super();
    geodata = new LinkedList<OSMData>();
    containedTypes = new HashSet<ElementType>();
}

/**
 * Uses the passed list itself, not a copy, and derives the type set from its current contents.
 */
public GeodataContainer(LinkedList<OSMData> geodata)
{
    super();
    this.geodata = geodata;
    containedTypes = new HashSet<ElementType>();
    updateContainedTypes();
}

public void add(OSMData d)
{
    geodata.add(d);
    addToContainedTypes(d);
}

public void remove(OSMData d)
{
    geodata.remove(d);
    updateContainedTypes();
}

public boolean contains(ElementType type)
{
    for (ElementType e : containedTypes)
	if (e == type)
	    return true;
    return false;
}

public LinkedList<OSMPoint> getPoints()
{
    LinkedList<OSMPoint>retVal = new LinkedList<OSMPoint>();
    for (OSMData d : geodata)
    {
	if (d instanceof OSMPoint)
	    retVal.add((OSMPoint)d);
    }
    return retVal;
}

public OSMPoint getPointWithId(long id)
{
    for (OSMData d : geodata)
    {
	if (d instanceof OSMPoint && d.getId() == id)
	    return (OSMPoint)d;
    }
    return null;
}

public LinkedList<OSMLineString> getLines()
{
    LinkedList<OSMLineString>retVal = new LinkedList<OSMLineString>();
    for (OSMData d : geodata)
    {
	if (d instanceof OSMLineString)
	    retVal.add((OSMLineString)d);
    }
    return retVal;
}

/**
 * Returns the live list; elements added through it do not reach the type set.
 */
public LinkedList<OSMData> getGeodata() {
    return geodata;
}

private void updateContainedTypes()
{
    containedTypes.clear();
    for (OSMData o : geodata)
    {
	addToContainedTypes(o);
    }
}

private void addToContainedTypes(OSMData data)
{
    if (data instanceof OSMPoint)
	containedTypes.add(ElementType.POINT);
    else if (data instanceof OSMLineString)
	containedTypes.add(ElementType.LINE);
    else if (data instanceof OSMPolygon)
	containedTypes.add(ElementType.POLYGON);
}


}
