package de.rallenia.androidutils.adt.types;

import java.util.Arrays;
import java.util.List;

/**
 * Constant names are category and class joined by an underscore. getCategory and getClass split on
 * it, so new constants must keep that form.
 */
public enum LandmarkType {
	UNKNOWN,
	
	// leisure The leisure key is used to tag features associated with leisure.
	LEISURE, LEISURE_SPORTS_CENTRE, LEISURE_WATER_PARK, LEISURE_MARINA,
	LEISURE_PARK, LEISURE_PLAYGROUND, LEISURE_GARDEN, LEISURE_MINIATURE_GOLF,

	// amenity The amenity key is used to map a range of features
	// most commonly found in and around villages and towns such as fuel, bank,
	// pharmacy, waste_basket, parking.
	AMENITY, AMENITY_RESTAURANT, AMENITY_FAST_FOOD, AMENITY_DRINKING_WATER, AMENITY_PUB,
	AMENITY_POST_BOX, AMENITY_BAR, AMENITY_CAFE, AMENITY_BIERGARTEN,
	AMENITY_ICE_CREAM, AMENITY_BICYCLE_PARKING, AMENITY_BICYCLE_RENTAL,
	AMENITY_BUS_STATION, AMENITY_ATM, AMENITY_BANK, AMENITY_PHARMACY,
	AMENITY_CINEMA, AMENITY_NIGHTCLUB, AMENITY_THEATRE, AMENITY_SAUNA,
	AMENITY_SHELTER, AMENITY_TOILETS, AMENITY_CLOCK, AMENITY_BENCH,

	// tourism The tourism key is used to tag features of interest to tourism
	// and related activities such as hotels, museums, theme parks,
	// viewpoints, information bureaux and so on.
	TOURISM, TOURISM_ATTRACTION, TOURISM_INFORMATION, TOURISM_MUSEUM,
	TOURISM_THEME_PARK, TOURISM_VIEWPOINT, TOURISM_ZOO,

	// historic A historic site, building, monument or similar.
	HISTORIC, HISTORIC_CASTLE, HISTORIC_MEMORIAL, HISTORIC_MONUMENT, HISTORIC_WRECK,
	
	// information The information key is used to mark/tag information for
	// tourists.
	INFORMATION, INFORMATION_OFFICE, INFORMATION_TERMINAL, INFORMATION_AUDIOGUIDE,
	INFORMATION_GUIDEPOST, INFORMATION_MAP, INFORMATION_TACTILE_MAP,
	INFORMATION_TACTILE_MODEL, INFORMATION_BOARD,
	
	//Shops
	SHOP, SHOP_SUPERMARKET, SHOP_BAKERY;
	
	/**
	 * An exact name match is tried first, so "amenity_bank" gives AMENITY_BANK. Only without one
	 * does a prefix pick the category, so "shop_florist" gives SHOP. A null argument throws
	 * NullPointerException.
	 */
	public static LandmarkType getLandmarkType(String t){
		for (LandmarkType type : LandmarkType.values()){
			if (type.toString().equals(t.toUpperCase()))
				return type;
		}
		
		if (t.toUpperCase().startsWith("LEISURE"))
			return LandmarkType.LEISURE;
		if (t.toUpperCase().startsWith("AMENITY"))
			return LandmarkType.AMENITY;
		if (t.toUpperCase().startsWith("TOURISM"))
			return LandmarkType.TOURISM;
		if (t.toUpperCase().startsWith("HISTORIC"))
			return LandmarkType.HISTORIC;
		if (t.toUpperCase().startsWith("INFORMATION"))
			return LandmarkType.INFORMATION;
		if (t.toUpperCase().startsWith("SHOP"))
			return LandmarkType.SHOP;
		return UNKNOWN;
	}
	
	/**
	 * Example: AMENITY_FAST_FOOD gives "amenity"; UNKNOWN gives "unknown".
	 */
	public static String getCategory(LandmarkType t){
		String[] div = t.toString().split("_");
		if (div != null && div.length > 0)
			return div[0].toLowerCase();
		else
			return UNKNOWN.toString().toLowerCase();
	}
	
	/**
	 * With no underscore, indexOf returns -1, so the whole name is used. LEISURE gives "leisure";
	 * AMENITY_FAST_FOOD gives "fast_food".
	 */
	public static String getClass(LandmarkType t){
		return t.toString().substring(t.toString().indexOf("_") + 1).toLowerCase();
	}
	
	/**
	 * INFORMATION is not listed. The list from Arrays.asList is fixed-size, so add or remove
	 * throws UnsupportedOperationException.
	 */
	public static List<String> getCategoryTypes(){
		String[] types = new String[]{"LEISURE", "TOURISM", "AMENITY", "HISTORIC", 
				"SHOP"};
		return Arrays.asList(types);
	}
}
