/*
 * One relation member with its type, role, unresolved id and resolved element.
 */
package de.rallenia.androidutils.geodata.retriever.overpass.parser.objects;

import de.rallenia.androidutils.adt.OSMData;

public class Member {
    public String type;
    public String role;
    public Long unresolvedRef;
    public OSMData ref;
}
