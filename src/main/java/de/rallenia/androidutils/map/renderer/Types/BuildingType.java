/*
 * Building usage categories grouped as residential, commercial, religious, public and special
 * uses, with UNKNOWN as the fallback. Building's map-line constructor matches the building tag
 * against these names with case kept, so a tag that matches no name exactly, such as lowercase
 * "house", becomes UNKNOWN.
 */
package de.rallenia.androidutils.map.renderer.Types;

public enum BuildingType {
    /* Residential */

    APPARTMENTS,
    DORMITORY,
    HOTEL,
    HOUSE,
    RESIDENTIAL,
    TERRACE,

    /* Comercial */

    COMMERCIAL,
    INDUSTRIAL,
    RETAIL,
    WAREHOUSE,

    /* Churches */

    CATHEDRAL,
    CHAPEL,
    CHURCH,

    /* Public */

    CIVIC,
    HOSPITAL,
    SCHOOL,
    TRAINSTATION,
    TRANSPORTATION,
    UNIVERSITY,
    PUBLIC,

    /* Special */

    BRIDGE,
    BUNKER,
    CABIN,
    CONSTRUCTION,
    FARMAUXILIARY,
    GARAGE,
    GARAGES,
    GREENHOUSE,
    HANGAR,
    HUT,
    ROOF,
    SHED,
    STABLE,

    /* fallback */

    UNKNOWN
}
