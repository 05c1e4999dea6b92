/*
 * Relation element: each constructor forwards to OverpassBase with "r" and "relation" and differs
 * only in the input, action or filter it starts from. The backwardRecursion flag is passed
 * inverted.
 */
package de.rallenia.androidutils.adt.overpass;

public class OverpassRelation extends OverpassBase {

    public OverpassRelation(){
        super("r", "relation");
    }

    protected OverpassRelation(long id) {
        super(id, "r", "relation");
    }

    protected OverpassRelation(OverpassBase b, boolean backwardRecursion) {
        super(!backwardRecursion, b, "r", "relation");
    }

    protected OverpassRelation(OverpassBase b) {
        this(b, false);
    }

    protected OverpassRelation(OverpassAction action, OverpassBase b){
        super(action, b, "r", "relation");
    }

    protected OverpassRelation(OverpassAction action, OverpassBase b, OverpassFilter filter){
        super(action, b, filter, "r", "relation");
    }
}
