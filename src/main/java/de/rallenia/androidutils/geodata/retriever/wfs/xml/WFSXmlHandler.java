package de.rallenia.androidutils.geodata.retriever.wfs.xml;

import android.location.Location;

import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.adt.OSMPoint;
import de.rallenia.androidutils.adt.OSMPolygon;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax parser for wfs answers
 * // TODO handle srsname <gml:Point srsName="http://www.opengis.net/gml/srs/epsg.xml#4326">
 */
public class WFSXmlHandler extends DefaultHandler
{
    /**
     * callback of the original query call
     */
    private GeodataRetrieverCallback listener;
    
    /**
     * id of the original query call
     */
    private int reqId;
    
    /**
     * collector for parsed geodata
     */
    private GeodataContainer geodata;
    
    
    /**
     * temporary key
     */
    private String key;
    
    /**
     * temporary value
     */
    private StringBuilder value;
    
    /**
     * temporary keyvaluepairs
     */
    private HashMap<String, String> kvpairs;
    
    
    /**
     * initialize
     */
    public WFSXmlHandler(GeodataRetrieverCallback listener, int reqId)
    {
        this.listener = listener;
        this.reqId = reqId;
    }
    
    
    @Override
    public void startDocument() throws SAXException
    {
        // State is rebuilt at each document start, so one handler can parse several documents in
        // turn.
        geodata = new GeodataContainer();
        kvpairs = new HashMap<String, String>();
    }
    
    
    @Override
    public void endDocument() throws SAXException
    {
        // Fires once per document with every feature collected, tagged with the request id given
        // at construction.
        listener.onRawGeoDataRetrieved(reqId, geodata);
    }
    
    
    /**
     * tells the listener that the request failed: it gets null instead of a container
     */
    public void onFailure()
    {
        listener.onRawGeoDataRetrieved(reqId, null);
    }
    
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // init new value
        if(attributes != null  &&  localName != null  &&  uri != null  &&  qName != null)
        {
            // Each element start replaces the key and drops the buffered text. The key is the
            // local name without prefix, so gml:pos is stored as "pos".
            key = localName;
            value = new StringBuilder();
        }
    }
    
    
    /**
     * SAX may deliver one element's text in several chunks, so they are appended rather than
     * assigned.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // update current value
        value.append(ch, start, length);
    }
    

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // A feature is matched by prefixed qName or by local name. Its pairs must include osm_id.
        // The map is handed to the feature and a new one is started, so the next feature begins
        // empty.
        if(uri != null  &&  localName != null  &&  qName != null)
        {
            // if it is a point, create a point
            if(qName.equals("topp:planet_osm_point") || localName.equals("planet_osm_point"))
            {
                // create a location from the lon and lat
                String[] sep = kvpairs.get("pos").split(" ");
                // "pos" must be "lon lat" with a single space, e.g. "8.2 53.1" gives longitude
                // 8.2, latitude 53.1. A missing or non-numeric value throws.
                Location loc = new Location("osmpoint");
                loc.setLongitude(Double.valueOf(sep[0]));
                loc.setLatitude(Double.valueOf(sep[1]));
                
                // create the point
                geodata.add(new OSMPoint(Long.valueOf(kvpairs.get("osm_id")), kvpairs, loc));
                
                // forget all key-value pairs used by this point
                kvpairs = new HashMap<String, String>();
            }
            // if it is a linestring, create a linestring
            else if(qName.equals("topp:planet_osm_line") || qName.equals("topp:planet_osm_road") ||
                    localName.equals("planet_osm_line") || localName.equals("planet_osm_road"))
            {
                // create the linestring
                geodata.add(new OSMLineString(Long.valueOf(kvpairs.get("osm_id")), kvpairs));
                
                // forget all key-value pairs used by this linestring
                kvpairs = new HashMap<String, String>();
            }
            // if it is a polygon, create a polygon
            else if(qName.equals("topp:planet_osm_polygon") || localName.equals("planet_osm_polygon"))
            {
                // create the polygon
                geodata.add(new OSMPolygon(Long.valueOf(kvpairs.get("osm_id")), kvpairs));
                
                // forget all key-value pairs used by this polygon
                kvpairs = new HashMap<String, String>();
            }
            else
            {
                // put key value pair into map
                kvpairs.put(key, value.toString());
            }
        }
    }
}
