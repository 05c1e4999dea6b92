/*
 * Shared by types that hold one Overpass QL statement as a string.
 */
package de.rallenia.androidutils.adt.overpass;

public interface IHasQuery
{
    String getQuery();

    void setQuery(String s);

}
