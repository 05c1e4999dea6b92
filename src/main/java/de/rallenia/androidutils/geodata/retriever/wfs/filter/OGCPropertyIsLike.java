package de.rallenia.androidutils.geodata.retriever.wfs.filter;

/**
 * An implementation of the PropertyIsLike filter of OGC CF,
 * which compares a column with some regex-like string
 */
@Deprecated
public class OGCPropertyIsLike extends OGCFilter
{
    private String propertyname;
    private String literal;
    
    public OGCPropertyIsLike(String propertyname,
                             String literal)
    {
        this.propertyname = propertyname;
        this.literal = literal;
    }
    
    @Override
    public String toString()
    {
        String retVal = new String();
        // In the literal, '*' matches any run of characters, '%' matches one character and '!'
        // escapes either of them.
        retVal += "<ogc:PropertyIsLike wildCard='*' singleChar='%' escapeChar='!'>";
        
        retVal += "<ogc:PropertyName>" + propertyname + "</ogc:PropertyName>";
        // Both strings are inserted as given, so XML markup characters in them must already be
        // escaped by the caller.
        retVal += "<ogc:Literal>" + literal + "</ogc:Literal>";
 
        retVal += "</ogc:PropertyIsLike>";
        
        return retVal;
    }
}
