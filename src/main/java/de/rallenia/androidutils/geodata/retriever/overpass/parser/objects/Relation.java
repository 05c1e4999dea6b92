/*
 * A relation that keeps its members in order and can flatten them into the points they reach.
 */
package de.rallenia.androidutils.geodata.retriever.overpass.parser.objects;

import de.rallenia.androidutils.adt.OSMData;

import java.util.ArrayList;
import java.util.List;

public class Relation extends OSMData {

    public List<Member> members = new ArrayList<Member>();

    /**
     * Walks the members in order. A point member adds itself, a way member adds all its nodes in
     * way order, and a member whose ref is null or of another type adds nothing, so a point shared
     * by two member ways appears twice.
     */
    public List<RoutableOverpassPoint> getNodes(){
        List<RoutableOverpassPoint> nodes = new ArrayList<RoutableOverpassPoint>();
        for (Member member : members) {
            if(member.ref instanceof RoutableOverpassPoint){
                nodes.add((RoutableOverpassPoint)member.ref);
            }
            else if(member.ref instanceof Way){
                Way way = (Way)member.ref;
                nodes.addAll(way.nodes);
            }
        }
        return nodes;
    }
}
