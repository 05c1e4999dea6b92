/*
 * Builds the XML body of a WFS 1.1.0 GetFeature request. The root element carries fixed service,
 * version and namespace attributes, plus a feature limit when given, and then wraps the XML of
 * each query in list order.
 */
package de.rallenia.androidutils.geodata.retriever.wfs;

import java.util.HashMap;
import java.util.LinkedList;

public class WFSGetFeatureRequest {

    protected static final String TAG = WFSGetFeatureRequest.class.getSimpleName();

    private HashMap<String, String> attributes = new HashMap<String, String>();

    private LinkedList<WFSQuery> queries;

    /**
     * Sets the fixed WFS root attributes and keeps the query list.
     */
    public WFSGetFeatureRequest(LinkedList<WFSQuery> queries) {

        attributes.put("service", "WFS");
        attributes.put("version", "1.1.0");
        attributes.put("xmlns:topp", "http://www.openplans.org/topp");
        attributes.put("xmlns:wfs", "http://www.opengis.net/wfs");
        attributes.put("xmlns:ogc", "http://www.opengis.net/ogc");
        attributes.put("xmlns:gml", "http://www.opengis.net/gml");
        attributes.put("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        attributes.put("xsi:schemaLocation", "http://www.opengis.net/wfs " + "http://schemas.opengis.net/wfs/1.1.0/wfs.xsd");

        this.queries = queries;
    }

    public WFSGetFeatureRequest(LinkedList<WFSQuery> queries, int maxfeatures) {
        this(queries);

        // Stored as text, so 50 becomes maxFeatures="50".
        attributes.put("maxFeatures", "" + maxfeatures);
    }

    /**
     * Attributes are written in HashMap order, which is not fixed. A null query list gives an
     * empty GetFeature element.
     */
    @Override
    public String toString() {

        String retVal = new String();

        retVal += "<wfs:GetFeature ";
        for (String key : attributes.keySet()) {
            retVal += key + "=\"" + attributes.get(key) + "\" ";
        }
        retVal += ">";

        if (queries != null) {
            for (WFSQuery q : queries) {
                retVal += q.toString();
            }
        }

        retVal += "</wfs:GetFeature>";

        return retVal;
    }

}
