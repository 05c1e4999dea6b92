/*
 * Collects the filters of one geodata request and turns them into an Overpass query string. The
 * setters store an area filter, an element-type filter, a maximum-count filter and any number of
 * property filters. createQuery selects nodes in the area's box, then the ways over those nodes
 * that match the property filters, then the nodes of those ways, and emits output for nodes, ways
 * or both. An area filter must be set before createQuery, and each setter replaces its previous
 * value.
 */
package de.rallenia.androidutils.geodata.retriever.overpass;

import android.location.Location;

import de.rallenia.androidutils.adt.overpass.OverpassFilter;
import de.rallenia.androidutils.adt.overpass.OverpassNode;
import de.rallenia.androidutils.adt.overpass.OverpassOutput;
import de.rallenia.androidutils.adt.overpass.OverpassQueryBuilder;
import de.rallenia.androidutils.adt.overpass.OverpassWay;
import de.rallenia.androidutils.adt.types.ElementType;
import de.rallenia.androidutils.geodata.retriever.filter.BboxFilter;
import de.rallenia.androidutils.geodata.retriever.filter.ElementTypeFilter;
import de.rallenia.androidutils.geodata.retriever.filter.GeoFilter;
import de.rallenia.androidutils.geodata.retriever.filter.MaxElementsFilter;
import de.rallenia.androidutils.geodata.retriever.filter.PropertyEqualFilter;
import de.rallenia.androidutils.geodata.retriever.filter.RadiusFilter;

import java.util.ArrayList;
import java.util.Random;

class InternalRequest {
    private int id;
    /**
     * Must hold a BboxFilter or RadiusFilter by the time createQuery runs.
     */
    private GeoFilter area = null;
    /**
     * createQuery casts it to ElementTypeFilter, so any other non-null value throws
     * ClassCastException there.
     */
    private GeoFilter elements = null;
    private MaxElementsFilter elementCount = null;
    private ArrayList<GeoFilter> properties = new ArrayList<GeoFilter>();
    
    protected InternalRequest() {
        Random rnd = new Random();
        // Random int, which can be negative; it is the id returned to the caller of the retriever
        // and passed to the background task.
        id = rnd.nextInt();
    }
    
    public int getId() {
        return id;
    }
    
    public void setAreaFilter(GeoFilter filter) {
        area = filter;
    }
    
    public void setElementFilter(GeoFilter filter) {
        elements = filter;
    }
    
    public void setElementCountFilter(GeoFilter filter) {
        // Other filter types are ignored and leave any earlier count filter in place.
        if (filter instanceof MaxElementsFilter) {
            elementCount = (MaxElementsFilter)filter;
        }
    }
    
    public void addPropertyFilter(GeoFilter filter) {
        properties.add(filter);
    }
    
    private OverpassFilter createOverpassFilterFromProperties() {
        OverpassFilter result = new OverpassFilter("");
        
        // Only PropertyEqualFilter entries count, and one with an empty property adds nothing.
        // Example: ("amenity", "cafe") becomes a key-value test, and ("highway", "") becomes a
        // test that the key exists.
        for (GeoFilter filter : properties) {
            if (filter instanceof PropertyEqualFilter) {
                PropertyEqualFilter peFilter = (PropertyEqualFilter)filter;
                
                if (!peFilter.getProperty().equals("") && !peFilter.getValue().equals("")) {
                    result.addKeyValueFilter(peFilter.getProperty(), (String) peFilter.getValue());
                } else if (!peFilter.getProperty().equals("") && peFilter.getValue().equals("")) {
                    result.addKeyFilter(peFilter.getProperty());
                }
            }
        }
        
        return result;
    }

    public String createQuery() {
        OverpassQueryBuilder builder = new OverpassQueryBuilder();
        OverpassNode allNodes;
        OverpassWay allWays;
        OverpassFilter propertyFilter = createOverpassFilterFromProperties();
        
        // Bbox corners go in as given: b1 from Tlat/Tlon, b2 from Blat/Blon.
        if (area instanceof BboxFilter) {
            BboxFilter bf = (BboxFilter)area;
            Location b1 = new Location("null");
            b1.setLatitude(bf.getTlat());
            b1.setLongitude(bf.getTlon());
            Location b2 = new Location("null");
            b2.setLatitude(bf.getBlat());
            b2.setLongitude(bf.getBlon());
            allNodes = builder.queryNode(b1,b2);
        } else if (area instanceof RadiusFilter) {
            RadiusFilter rf = (RadiusFilter)area;
            Location center = rf.getCenter();
            // A radius becomes the box that contains the circle, so points near the box corners
            // can lie farther away than the radius.
            Location[] radiusBoundingBox = GeoUtils.calculateBoundingBox(center, rf.getRadius());
            allNodes = builder.queryNode(radiusBoundingBox[0], radiusBoundingBox[1]);
        } else {
            // Any other or missing area filter ends the call with a RuntimeException, which
            // reaches the caller of startRetrieveData.
            throw new RuntimeException();
        }
        
        // The property filter is applied to the ways found over the area's nodes.
        allWays = builder.queryWay(allNodes, true, propertyFilter);

        // allNodes is replaced by nodes derived from those ways, so node output below uses this
        // set, not the plain area nodes.
        allNodes = builder.queryNode(allWays, propertyFilter);
        
        // Without an element filter both nodes and ways are output, the same as for the mixed
        // types.
        if (elements != null) {
            ElementTypeFilter filter = (ElementTypeFilter) elements;
            ElementType type = filter.getElementType();
            switch(type) {
            case POINT:
                if (elementCount != null) {
                    // With a count filter, its maximum is passed as the limit of each output
                    // statement.
                    builder.createOutput(allNodes, OverpassOutput.OutputAttribute.meta, true, elementCount.getMaxElements());
                } else {
                    builder.createOutput(allNodes, OverpassOutput.OutputAttribute.meta, true);
                }
                break;
            // Polygons are closed ways, so they are output as ways.
            case LINE:
            case POLYGON:
            case LINE_POLYGON:
                if (elementCount != null) {
                    builder.createOutput(allWays, OverpassOutput.OutputAttribute.meta, true, elementCount.getMaxElements());
                } else {
                    builder.createOutput(allWays, OverpassOutput.OutputAttribute.meta, true);
                }
                break;
            // Points mixed with lines or polygons, and any other type, output both nodes and ways,
            // each limited separately.
            case POINT_LINE:
            case POINT_POLYGON:
            case POINT_LINE_POLYGON:
            default:
                if (elementCount != null) {
                    builder.createOutput(allNodes, OverpassOutput.OutputAttribute.meta, true, elementCount.getMaxElements());
                    builder.createOutput(allWays, OverpassOutput.OutputAttribute.meta, true, elementCount.getMaxElements());
                } else {
                    builder.createOutput(allNodes, OverpassOutput.OutputAttribute.meta, true);
                    builder.createOutput(allWays, OverpassOutput.OutputAttribute.meta, true);
                }
                break;
            }
        } else {
            if (elementCount != null) {
                builder.createOutput(allNodes, OverpassOutput.OutputAttribute.meta, true, elementCount.getMaxElements());
                builder.createOutput(allWays, OverpassOutput.OutputAttribute.meta, true, elementCount.getMaxElements());
            } else {
                builder.createOutput(allNodes, OverpassOutput.OutputAttribute.meta, true);
                builder.createOutput(allWays, OverpassOutput.OutputAttribute.meta, true);
            }
        }
        
        return builder.buildQuery();
    }
}
