/*
 * Builds an OGC DWithin filter string that matches features within a distance of a path given as
 * an ordered list of waypoints. Each waypoint's location contributes one coordinate pair to a GML
 * LineString, and toString appends the distance in metres.
 */
package de.rallenia.androidutils.geodata.retriever.wfs.filter;

import de.rallenia.androidutils.routing.waypoint.Waypoint;

import java.util.List;

/**
 * An implementation of the DWithin filter of OGC CF, creating a
 * 2+Distance geofence around a LineString
 */
@Deprecated
public class OGCDWithinFilterLineString extends OGCFilter
{
    protected static final String TAG = "OGCDWithinFilter";
    
    private List<Waypoint> lineString;
    private int distance;
    
    public OGCDWithinFilterLineString(List<Waypoint> lineString,
                                      int distance)
    {
        this.lineString = lineString;
        this.distance = distance;
    }
    
    @Override
    public String toString()
    {
        String retVal = new String();
        retVal += "<ogc:DWithin>";
        retVal += "<ogc:PropertyName></ogc:PropertyName>";
        retVal += "<gml:LineString>";
        
        retVal += "<gml:posList>";
        // Each waypoint appends "lon lat " with a trailing space, so two waypoints give "13.4 52.5
        // 11.6 48.1 ". An empty list yields an empty posList.
        for (Waypoint l : lineString)
            retVal += l.getLocation().getLongitude() + " " + l.getLocation().getLatitude() + " ";
        retVal += "</gml:posList>";
        
        retVal += "</gml:LineString>";
        // The distance is written as an integer and labelled as metres.
        retVal += "<gml:Distance units=\"m\">" + distance + "</gml:Distance>";
        retVal += "</ogc:DWithin>";
        
        return retVal;
    }
}
