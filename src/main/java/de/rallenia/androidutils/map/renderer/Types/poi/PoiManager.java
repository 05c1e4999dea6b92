/*
 * Keeps an in-memory list of Poi objects that callers add, remove and query, and filters that list
 * by straight-line distance from a given location. A static factory builds a manager preloaded
 * with three sample points, each given a drawable icon, coordinates and a name.
 */
package de.rallenia.androidutils.map.renderer.Types.poi;

import android.content.Context;
import android.location.Location;

import de.rallenia.androidutils.R;

import java.util.ArrayList;
import java.util.List;

public class PoiManager
{
    /**
     * Kept in insertion order; addPoi does no duplicate check, so the same Poi can be stored
     * twice.
     */
    List<Poi> pois;
    
    public PoiManager()
    {
        pois = new ArrayList<Poi>();
    }
    
    public void addPoi(Poi poi)
    {
        pois.add(poi);
    }
    
    public boolean removePoi(Poi poi)
    {
        // Removes only the first element equal to poi and returns false when none matches.
        return pois.remove(poi);
    }
    
    public boolean contains(Poi poi)
    {
        return pois.contains(poi);
    }
    
    /**
     * Builds a new list on each call, empty when nothing qualifies, and leaves the stored list
     * unchanged.
     */
    public List<Poi> getNearPois(Location location, int maxDistanceInMeters)
    {
        List<Poi> nearPois = new ArrayList<Poi>();
        for (Poi poi : pois)
        {
            // Uses Location.distanceTo in meters with a strict comparison, so a point exactly 500
            // m away is left out when maxDistanceInMeters is 500.
            if (location.distanceTo(poi.getLocation()) < maxDistanceInMeters)
                nearPois.add(poi);
        }
        
        return nearPois;
    }
    
    public static PoiManager getExamplePoiManager(Context context)
    {
        PoiManager poiManager = new PoiManager();
        Poi uni = new Poi();
        uni.setIconResource(R.drawable.university);
        Location uniLocation = new Location("null");
        uniLocation.setLatitude(53.14687);
        uniLocation.setLongitude(8.1813);
        uni.setLocation(uniLocation);
        uni.setName("Universit\u221a\u00a7t Oldenburg");
        poiManager.addPoi(uni);
        Poi office = new Poi();
        office.setIconResource(R.drawable.workoffice);
        Location offisLocation = new Location("null");
        offisLocation.setLatitude(53.14882);
        offisLocation.setLongitude(8.20002);
        office.setLocation(offisLocation);
        office.setName("Example Institute");
        poiManager.addPoi(office);
        Poi garden = new Poi();
        garden.setIconResource(R.drawable.flowers);
        Location gardenLocation = new Location("null");
        gardenLocation.setLatitude(53.14781);
        gardenLocation.setLongitude(8.19687);
        garden.setLocation(gardenLocation);
        garden.setName("Botanischer Garten");
        poiManager.addPoi(garden);
        
        return poiManager;
    }
}
