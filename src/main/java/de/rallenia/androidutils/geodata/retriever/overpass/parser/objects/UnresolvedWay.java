package de.rallenia.androidutils.geodata.retriever.overpass.parser.objects;

import de.rallenia.androidutils.adt.OSMData;

import java.util.List;

public class UnresolvedWay extends OSMData {
    public List<Long> nodeIds;
}
