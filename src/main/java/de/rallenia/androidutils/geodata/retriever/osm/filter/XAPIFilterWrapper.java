/*
 * Turns a filter container into an XAPI predicate string for an OSM server request. filterToString
 * walks the filters once. It appends a bbox predicate for each bbox filter straight away and
 * collects the property-equality filters, which are merged by property and appended after all bbox
 * text. Filters of any other type are logged and left out of the string, so an empty or fully
 * unsupported container yields an empty string.
 */
package de.rallenia.androidutils.geodata.retriever.osm.filter;

import android.util.Log;

import de.rallenia.androidutils.geodata.retriever.filter.BboxFilter;
import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;
import de.rallenia.androidutils.geodata.retriever.filter.GeoFilter;
import de.rallenia.androidutils.geodata.retriever.filter.PropertyEqualFilter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * creates xapi strings based on filter
 */
public class XAPIFilterWrapper {
    private static final String TAG = XAPIFilterWrapper.class.getSimpleName();

    /**
     * @return string which is sent to osm server
     */
    public static String filterToString(FilterContainer filterContainer) {
        String retVal = "";
        Vector<PropertyEqualFilter> pef = new Vector<PropertyEqualFilter>();

        for (GeoFilter gf : filterContainer.getFilters()) {
            if (gf instanceof BboxFilter) {
                retVal += bboxToString((BboxFilter) gf);
            } else if (gf instanceof PropertyEqualFilter) {
                pef.add((PropertyEqualFilter) gf);
            } else {
                Log.e(TAG, "filter " + gf.getClass().getSimpleName() + " not supported by this retriever");
            }
        }

        if (pef.size() > 0) {
            retVal += propertyEqualToString(pef);
        }

        return retVal;
    }

    /**
     * Writes the corners in the order Tlon, Blat, Blon, Tlat; for example 8.0, 53.0, 8.5, 53.5
     * gives "[bbox=8.0,53.0,8.5,53.5]".
     */
    private static String bboxToString(BboxFilter filter) {
        String retVal = new String();
        retVal += "[";
        retVal += "bbox=";
        retVal += filter.getTlon() + ",";
        retVal += filter.getBlat() + ",";
        retVal += filter.getBlon() + ",";
        retVal += filter.getTlat();
        retVal += "]";
        return retVal;
    }

    private static String propertyEqualToString(Vector<PropertyEqualFilter> filter) {
        // Groups values by property so each property yields one bracket with its values joined by
        // "|"; equal values for the same property are not merged and appear twice.
        HashMap<String, LinkedList<Object>> helpMap = new HashMap<String, LinkedList<Object>>();

        for (PropertyEqualFilter pef : filter) {
            if (helpMap.containsKey(pef.getProperty())) {
                helpMap.get(pef.getProperty()).add(pef.getValue());
            } else {
                LinkedList<Object> elem = new LinkedList<Object>();
                elem.add(pef.getValue());
                helpMap.put(pef.getProperty(), elem);
            }
        }

        String retVal = new String();
        // Keys come out in HashMap order, not the order the filters were added: amenity=cafe,
        // shop=bakery, amenity=bar gives "[amenity=cafe|bar]" and "[shop=bakery]" in either order.
        for (String k : helpMap.keySet()) {
            LinkedList<Object> elements = helpMap.get(k);

            retVal += "[";
            retVal += k;
            retVal += "=";

            // Every value but the last is followed by a separator, so a single value gets none;
            // values are written with toString.
            for (int i = 0; i < elements.size(); i++) {
                if (i != elements.size() - 1) {
                    retVal += elements.get(i).toString() + "|";
                } else {
                    retVal += elements.get(i).toString();
                }
            }

            retVal += "]";

        }

        return retVal;
    }
}
