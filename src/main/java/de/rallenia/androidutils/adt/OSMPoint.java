/*
 * Point element with an optional Location; the picture and description tags are read lazily and
 * cached once found. Equality and hash code use class and id only, so two points with id -1 are
 * equal here, unlike under OSMData.equals.
 */
package de.rallenia.androidutils.adt;

import android.location.Location;

import java.util.HashMap;

public class OSMPoint extends OSMData {

    protected Location location;
    protected String picture;
    protected String description;
    
    public OSMPoint(long id, HashMap<String, String> attributes,
	    Location location) {
	super(id, attributes);
	this.location = location;
    }

    public OSMPoint(long id, HashMap<String, String> attributes) {
	this(id, attributes, null);
    }

    /**
     * Shares p's attribute map and Location by reference; a null p leaves id 0 and attributes
     * null.
     */
    public OSMPoint(OSMPoint p)
    {
	super(0,null);
	if (p != null)
	{
	    this.id = p.id;
	    this.attributes = p.attributes;
	    this.location=p.location;
	}
    }

    @Override
    public HashMap<String, String> getAttributes() {
	return attributes;
    }

    public Location getLocation() {
	return location;
    }

    public String getPicture()
    {
	// Checks containsKey first, so an absent tag leaves picture null and is looked up again on the
	// next call.
	if (picture == null && attributes.containsKey("picture"))
		{
		    picture=attributes.get("picture");
		}
	return picture;
    }
    
    public String getDescription()
    {
	if (description == null && attributes.containsKey("description"))
		description=attributes.get("description");
	return description;
    }
    
    @Override
    public String toString() {
	final StringBuffer buf = new StringBuffer();
	// One tab-indented "key: value" line per tag.
	for (final String key : attributes.keySet()) {
	    buf.append('\t');
	    buf.append(key);
	    buf.append(": ");
	    buf.append(attributes.get(key));
	    buf.append('\n');
	}
	return buf.toString();
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + (int) (this.getId() ^ (this.getId() >>> 32));
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	final OSMPoint other = (OSMPoint) obj;
	if (this.getId() != other.getId())
	    return false;
	return true;
    }

}
