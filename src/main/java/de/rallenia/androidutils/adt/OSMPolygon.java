/*
 * Polygon element holding only an id and tags; getName gives null rather than an empty string
 * without a name tag.
 */
package de.rallenia.androidutils.adt;

import java.util.HashMap;

public class OSMPolygon extends OSMData {

        public OSMPolygon(long id, HashMap<String, String> attributes) {
                super(id, attributes);
        }

        @Override
        public String getName() {
                return this.attributes.get("name");
        }
}
