/*
 * Way element: each constructor forwards to OverpassBase with "w" and "way" and differs only in
 * the input, action or filter it starts from.
 */
package de.rallenia.androidutils.adt.overpass;

public class OverpassWay extends OverpassBase {

    public OverpassWay(){
        super("w", "way");
    }

    protected OverpassWay(long id) {
        super(id, "w", "way");
    }

    protected OverpassWay(OverpassBase b, boolean backwardRecursion) {
        // The flag is inverted before it reaches the base, so true here arrives there as false.
        super(!backwardRecursion, b, "w", "way");
    }

    protected OverpassWay(OverpassBase b, boolean backwardRecursion, OverpassFilter filter) {
        super(!backwardRecursion, b, filter, "w", "way");
    }

    /**
     * The default of false for backwardRecursion means OverpassBase receives true.
     */
    protected OverpassWay(OverpassBase b) {
        this(b, false);
    }

    protected OverpassWay(OverpassBase b, OverpassFilter filter) {
        this(b, false, filter);
    }

    protected OverpassWay(OverpassAction action, OverpassBase b){
        super(action, b, "w", "way");
    }

    protected OverpassWay(OverpassAction action, OverpassBase b, OverpassFilter filter){
        super(action, b, filter, "w", "way");
    }
}
