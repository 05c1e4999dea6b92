package de.rallenia.androidutils.geodata.retriever;

import java.util.LinkedList;

/**
 * handles geodata retrieving requests
 * using the runnable pattern
 * 
 */
public class GeodataRetrieverDispatcher implements Runnable {
	private static final String TAG = GeodataRetrieverDispatcher.class.getSimpleName();
	/**
	 * At most one queued task is started per interval, so ten queued tasks take at least 750 ms to
	 * all start.
	 */
	private static int MINDISPATCHINTERVAL = 75;			//minimum task dispatching interval
	
	/**
	 * Static, so add and poll are serialized across all dispatchers, not just this one.
	 */
	private static Object MUTEX = new Object();				//mutual exclusive object
	
	
	private LinkedList<GeodataRetrieverRunner> runners;		//current geodata retrieving runners
	private Thread runner;									//current runner
	private volatile boolean running;						//defines if this run method should run
	



	/**
	 * creates a dispatcher
	 */
	public GeodataRetrieverDispatcher() {
		runners = new LinkedList<GeodataRetrieverRunner>();
	}
	
	/**
	 * should be called if all necessary resources should be started. 
	 */
	public void onStart() {
		// Only one dispatching thread per dispatcher; a repeated onStart does nothing while one
		// exists.
		if (runner == null) {
			// Set before the thread starts, so an onStop right after this call still ends it.
			running = true;
			runner = new Thread(this);
			runner.setName(this.getClass().getSimpleName());
			// A daemon thread does not keep the process alive on its own.
			runner.setDaemon(true);
			runner.start();
		}
	}

	/**
	 * should be called if all necessary resources should be closed to prevent memory leaks
	 */
	public void onStop() {
		try {
			//stop current runner if available
			running = false;
			if (runner != null) {
				// Waits for the loop to see running as false, which can take up to one sleep
				// interval.
				runner.join();
				runner = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * adds a new async task to the dispatcher task queue
	 * 
	 * @param r						new task
	 */
	public void add(GeodataRetrieverRunner r) {
		synchronized (MUTEX) {
			runners.add(r);
		}
	}

	@Override
	public void run() {
		try {
			while (running) {	//check for all runners
				synchronized (MUTEX) {
					if (!runners.isEmpty()) {	//check if runner exists
						// Tasks leave the queue in the order they were added, one per pass.
						GeodataRetrieverRunner r = runners.poll();
						r.start();
					}
				}
				Thread.sleep(MINDISPATCHINTERVAL);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
