/*
 * Highway line kinds, with mappings to and from lowercase category, class and tag-suffix strings.
 */
package de.rallenia.androidutils.adt.types;

public enum LineType {

	UNKNOWN, HIGHWAY_PATH, HIGHWAY_TRACK, 
	HIGHWAY_SERVICE, 
	HIGHWAY_LIVING_STREET, HIGHWAY_FOOTWAY, HIGHWAY_RESIDENTIAL,
	HIGHWAY_TERTIARY, HIGHWAY_SECONDARY, HIGHWAY_PRIMARY, HIGHWAY_TRUNK,
	HIGHWAY_MOTORWAY;
	
	public static String getCategory(LineType t){
		// Takes the part before the first underscore, so HIGHWAY_LIVING_STREET gives "highway" and
		// UNKNOWN gives "unknown".
		String[] div = t.toString().split("_");
		if (div != null && div.length > 0)
			return div[0].toLowerCase();
		else
			return UNKNOWN.toString().toLowerCase();
	}
	
	/**
	 * When there is no underscore, indexOf returns -1 and the substring starts at 0, so UNKNOWN
	 * gives "unknown" while HIGHWAY_LIVING_STREET gives "living_street".
	 */
	public static String getClass(LineType t){
		return t.toString().substring(t.toString().indexOf("_") + 1).toLowerCase();
	}
	
	/**
	 * Case-sensitive suffix tests are tried in order, so "footpath" becomes HIGHWAY_PATH.
	 * Unmatched text gives UNKNOWN, and null throws NullPointerException.
	 */
	public static LineType getLineType(String t){
		return t.endsWith("path") ? HIGHWAY_PATH : t.endsWith("track") ? HIGHWAY_TRACK
				: t.endsWith("service") ? HIGHWAY_SERVICE
				: t.endsWith("living_street") ? HIGHWAY_LIVING_STREET : t.endsWith("footway") ? HIGHWAY_FOOTWAY
				: t.endsWith("residential") ? HIGHWAY_RESIDENTIAL : t.endsWith("tertiary") ? HIGHWAY_TERTIARY
				: t.endsWith("secondary") ? HIGHWAY_SECONDARY : t.endsWith("primary") ? HIGHWAY_PRIMARY
				: t.endsWith("trunk") ? HIGHWAY_TRUNK : t.endsWith("motorway") ? HIGHWAY_MOTORWAY : UNKNOWN;
		
	}
}
