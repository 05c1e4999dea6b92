/*
 * Checked exception with no members; OSMLineString.getElementsAsPoints throws it on every call.
 */
package de.rallenia.androidutils.adt;

public class OSMNotImplementedException extends Exception {

}
