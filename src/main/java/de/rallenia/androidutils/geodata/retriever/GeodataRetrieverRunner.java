package de.rallenia.androidutils.geodata.retriever;

/**
 * one queued retrieving task; the dispatcher calls start() while holding its lock, so the work
 * runs in run() on a thread of its own
 * 
 */
public abstract class GeodataRetrieverRunner extends Thread {
}
