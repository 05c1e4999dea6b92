/*
 * Builds the XML text of an OGC DWithin filter that matches features lying within a given distance
 * of the straight segment between a start and an end point. The constructor stores the two
 * coordinate pairs and the distance, and toString assembles them into a GML LineString plus a
 * Distance element.
 */
package de.rallenia.androidutils.geodata.retriever.wfs.filter;

/**
 * An implementation of the DWithin filter of OGC CF, creating a
 * 2+Distance geofence around a beeline between two points
 */
@Deprecated
public class OGCDWithinFilterBeeline extends OGCFilter
{
    protected static final String TAG = "OGCDWithinFilter";
    
    private double slat;
    private double slon;
    private double dlat;
    private double dlon;
    private int distance;
    
    public OGCDWithinFilterBeeline(double slat, double slon,
                                       double dlat, double dlon,
                                       int distance)
    {
        this.slat = slat;
        this.slon = slon;
        this.dlat = dlat;
        this.dlon = dlon;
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
        // GML posList pairs are written longitude first, so slat 52.5, slon 13.4, dlat 48.1, dlon
        // 11.6 yields "13.4 52.5 11.6 48.1".
        retVal += slon + " " + slat + " ";
        retVal += dlon + " " + dlat;
        retVal += "</gml:posList>";
        
        retVal += "</gml:LineString>";
        // The integer distance is emitted unchanged and labelled as metres.
        retVal += "<gml:Distance units=\"m\">" + distance + "</gml:Distance>";
        retVal += "</ogc:DWithin>";
        
        return retVal;
    }
}
