/*
 * Base for OSM elements: an id, -1 when built with no arguments, plus a string-to-string tag map.
 */
package de.rallenia.androidutils.adt;

import java.util.HashMap;

public abstract class OSMData {

protected long id;
protected HashMap<String, String> attributes;

public OSMData()
{
    this.id = -1;
    this.attributes = new HashMap<String, String>();
}

public OSMData(long id, HashMap<String, String> attributes) {
    super();
    this.id = id;
    this.attributes = attributes;
}

public void addKeyValuePair(String key, String value)
{
    attributes.put(key, value);
}

public HashMap<String, String> getAttributes() {
    return attributes;
}

public void setId(long id)
{
    this.id=id;
}

@Override
public boolean equals(Object o)
{
    // An id of -1 never compares equal, not even to the same object; otherwise any two OSMData
    // with the same id match here.
    if (o instanceof OSMData && this.id != -1)
    {
	final OSMData other = (OSMData)o;
	if (this.id == other.id)
	    return true;
    }
    return false;
}

public long getId() {
    return id;
}

public String getName()
{
    String name = attributes.get("name");
    // A missing name tag gives an empty string.
    if (name == null)
	name = "";
    return name;
}


}
