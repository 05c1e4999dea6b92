/*
 * Base for modules that hold a Context and must implement all five lifecycle hooks, even if empty.
 */
package org.dormenix.hcimodules;

import android.content.Context;

/**
 * An interaction module bound to a Context. The host Activity forwards its lifecycle to the five
 * hooks.
 */
public abstract class HCIModule {

	/**
	 * Protected and not final, so subclasses may use or replace it.
	 */
	protected Context context;

	public HCIModule(Context context) {
		this.context = context;
	}

	public abstract void onStart();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onStop();

	public abstract void onDestroy();
}
