/*
 * An empty class with no members; the generator collects instances in a list.
 */
package de.rallenia.androidutils.routing.turnbyturn;

public class TurningInstructionListener {
}
