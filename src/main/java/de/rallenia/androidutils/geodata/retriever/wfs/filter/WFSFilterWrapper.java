/*
 * Turns generic GeoFilter objects into OGC Filter XML fragments for a WFS request. filterToString
 * checks the runtime type and hands the filter to one of three private builders for bounding box,
 * property equality or radius. Any other type is logged as an error and produces an empty string.
 */
package de.rallenia.androidutils.geodata.retriever.wfs.filter;

import android.util.Log;

import de.rallenia.androidutils.geodata.retriever.filter.BboxFilter;
import de.rallenia.androidutils.geodata.retriever.filter.GeoFilter;
import de.rallenia.androidutils.geodata.retriever.filter.PropertyEqualFilter;
import de.rallenia.androidutils.geodata.retriever.filter.RadiusFilter;

public class WFSFilterWrapper
{
    private static final String TAG = WFSFilterWrapper.class.getSimpleName();
    
    
    /**
     * Returns an empty string for unsupported filters. A null filter fails every instanceof test,
     * so the else branch calls getClass on null and throws a NullPointerException.
     */
    public static String filterToString(GeoFilter filter)
    {
        String s = "";
        
        if(filter instanceof BboxFilter)
        {
            s = bboxToString((BboxFilter)filter);
        }
        else if(filter instanceof PropertyEqualFilter)
        {
            s = propertyEqualToString((PropertyEqualFilter)filter);
        }
        else if(filter instanceof RadiusFilter)
        {
            s = radiusToString((RadiusFilter)filter);
        }
        else
        {
            // Falls through with s still empty, so callers receive "" rather than an exception.
            Log.e(TAG, "filter " + filter.getClass().getSimpleName() + " not supported by this retriever");
        }
        
        return s;
    }
    
    
    private static String bboxToString(BboxFilter filter)
    {
        String retVal = new String();
        retVal += "<ogc:BBOX>";
        retVal += "<ogc:PropertyName></ogc:PropertyName>";
        retVal += "<gml:Envelope srsName=\"EPSG:4326\">";
        
        retVal += "<gml:lowerCorner>";
        // The lower corner takes Tlon with Blat and the upper corner takes Blon with Tlat, each
        // written longitude first, inside an EPSG:4326 envelope.
        retVal += filter.getTlon() + " " + filter.getBlat();
        retVal += "</gml:lowerCorner>";
        retVal += "<gml:upperCorner>";
        retVal += filter.getBlon() + " " + filter.getTlat();
        retVal += "</gml:upperCorner>";
        retVal += "</gml:Envelope>";
        
        retVal += "</ogc:BBOX>";
    
        return retVal;    
    }
    
    
    private static String propertyEqualToString(PropertyEqualFilter filter)
    {
    	String retVal = new String();
        retVal += "<ogc:PropertyIsEqualTo>";
        
        retVal += "<ogc:PropertyName>" + filter.getProperty() + "</ogc:PropertyName>";
        // The value's toString output is inserted as the literal, so any object type can be
        // compared.
        retVal += "<ogc:Literal>" + filter.getValue().toString() + "</ogc:Literal>";
 
        retVal += "</ogc:PropertyIsEqualTo>";
        
        return retVal;
    }
    
    
    private static String radiusToString(RadiusFilter filter)
    {
    	String retVal = new String();
        retVal += "<ogc:DWithin>";
        retVal += "<ogc:PropertyName></ogc:PropertyName>";
        retVal += "<gml:Point>";
        retVal += "<gml:pos>";
        // The centre is written longitude first, and the radius follows as the distance labelled
        // in metres.
        retVal += filter.getCenter().getLongitude() + " " + filter.getCenter().getLatitude();
        retVal += "</gml:pos>";
        retVal += "</gml:Point>";
        retVal += "<gml:Distance units=\"m\">" + filter.getRadius() + "</gml:Distance>";
        retVal += "</ogc:DWithin>";
        
        return retVal;
    }
}
