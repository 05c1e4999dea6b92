/*
 * Wraps a reflected no-argument method as a Runnable that invokes it on the given view, which is
 * how RendererSurfaceView runs renderLoop on its own thread.
 */
package de.rallenia.androidutils.map.renderer.RendererSurface;

import java.lang.reflect.Method;

final class RenderSurfaceRunnableAdapter implements Runnable {
	
	private RendererSurfaceView parent;
	private Method run;

	RenderSurfaceRunnableAdapter(RendererSurfaceView parent, Method run) {
		this.parent = parent;
		this.run = run;
	}

	@Override
	public void run() {
		try {
			this.run.invoke(this.parent, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
			// Any invocation failure, including an exception thrown inside the method, ends the
			// thread with this unchecked exception.
			throw new RuntimeException("RunnableAdapter could not invoke Method");
		}
	}
}
