/*
 * Contract for whatever supplies the Difficulty markers that a renderer draws along a highway
 * line, with one call per line.
 */
package de.rallenia.androidutils.map.renderer;

import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.map.renderer.TypeRenderer.DifficultyRenderer.Difficulty;

import java.util.List;

/**
 * Computes the difficulty points of one highway line from measured data the implementation holds.
 */
public interface DifficultyCalculator {

	public List<Difficulty> calculateLineDifficulties(OSMLineString line);

}
