/*
 * Map view that draws the area around the current position into a large off-screen bitmap on a
 * background thread, then shows it rotated by the compass heading and scaled by a pinch gesture.
 * Position fixes, touch gestures and heading changes set dirty flags and call update(), which sets
 * a flag and notifies the render thread. renderLoop wakes and either renders afresh or only shifts
 * the cached render, copies it into displayBitmap and posts an invalidate. onDraw then composes
 * that bitmap with rotation and pinch scale, dynamic overlays, a fixed position marker and info
 * overlays. The render thread object is the monitor for update and finish, and startRendering
 * needs a renderer and a laid-out size.
 */
package de.rallenia.androidutils.map.renderer.RendererSurface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import de.rallenia.androidutils.geodata.retriever.overpass.OverpassNodeManager;
import de.rallenia.androidutils.map.renderer.NewRenderer;
import de.rallenia.androidutils.map.renderer.Projection;
import de.rallenia.androidutils.map.renderer.TypeOverlay.DynamicOverlay;
import de.rallenia.androidutils.map.renderer.TypeOverlay.InfoOverlay.InfoOverlay;
import de.rallenia.androidutils.map.renderer.TypeOverlay.Overlay;
import de.rallenia.androidutils.map.renderer.TypeOverlay.StaticOverlay;
import de.rallenia.androidutils.sensors.orientation.OrientationListener;
import de.rallenia.androidutils.utils.CollectionFactory;

import java.util.ArrayList;
import java.util.List;

// TODO Clean this dirty mess up
public class RendererSurfaceView extends SurfaceView {
	private static final String TAG = RendererSurfaceView.class.getSimpleName();
	/**
	 * Handed to dynamic overlays on each accepted click; null until setParentActivity is called.
	 */
	private Activity parentActivity = null;

	private Location position = null;
	/**
	 * Set whenever the position or the scale changes; renderLoop clears it before deciding between
	 * a shift and a full render.
	 */
	private boolean locationDirty = true;
	private float orientation = 0.0f;
	/**
	 * Metres are divided by this value to get pixels, so spreading the fingers in a pinch makes it
	 * smaller.
	 */
	private float pixelPerMeter = 0.5f;
	private boolean pixelPerMeterDirty = true;

	/**
	 * Running pinch factor of the current gesture: the product of the new-to-old finger distance
	 * ratios, back to 1 when the touch ends.
	 */
	private float baseDistance = 1.0f;

	private boolean compassEnabled = true;

	/**
	 * Field initializers run after the super constructor, so getContext() is already available
	 * here; the listener object also serves as the lock for compassEnabled and orientation.
	 */
	private OrientationListener orientationListener = new OrientationListener(
			this.getContext(), 0);

	private OverpassNodeManager nodeManager = new OverpassNodeManager();
	private NewRenderer renderer = null;

	/**
	 * Non-null only while rendering; it is also the monitor guarding update and finish.
	 */
	private Thread renderThread = null;
	private boolean update = false;
	private boolean finish = false;

	/**
	 * Twice the display bitmap's size in each dimension, so the view can be shifted for small
	 * moves without a fresh render.
	 */
	private Bitmap renderBitmap;
	private Canvas renderCanvas;

	/**
	 * Live pinch scale about the view centre, applied only in onDraw and reset when the touch
	 * ends.
	 */
	Matrix scaleMatrix = new Matrix();
	Matrix renderDisplayMatrix;
	/**
	 * Shift in pixels from renderLocation to the current position, reset on every full render.
	 */
	Matrix translationMatrix = new Matrix();
	Matrix temporaryDisplayMatrix = new Matrix();

	/**
	 * Location that renderBitmap was last drawn around.
	 */
	private Location renderLocation = null;
	private boolean renderLocationDirty = true;

	private Path positionMarker = null;
	private Path positionMarkerOutline = null;
	private Paint positionMarkerPaint = null;
	private Paint positionMarkerOutlinePaint = null;

	/**
	 * Null until startRendering creates it; onDraw paints plain white until then.
	 */
	private Bitmap displayBitmap;
	/**
	 * Same size as displayBitmap; dynamic overlays draw into it through hitCanvas and receive it
	 * on click.
	 */
	private Bitmap hitMap;
	private Canvas hitCanvas;
	Matrix displayMatrix;

	private List<DynamicOverlay> dynamicOverlays = new ArrayList<DynamicOverlay>();
	private Canvas displayCanvas;
	private float scale = 1f;
	private Projection projection = new Projection(1f);
	private Point center = null;

	/**
	 * Drawn into renderBitmap on top of the base map, so they move with the cached render.
	 */
	private List<StaticOverlay> staticOverlays = CollectionFactory
			.createList();
	/**
	 * Drawn last in plain screen coordinates, unaffected by rotation or pinch.
	 */
	private List<InfoOverlay> infoOverlays = CollectionFactory.createList();

	private OverlayRequestUpdateAdapter infoOverlayRequestAdapter = new OverlayRequestUpdateAdapter(this);
	
	private Matrix overlayMatrix = new Matrix();
	Matrix drawMatrix;
	Matrix rotationMatrix;
	
	/**
	 * Time of the last accepted click, starting at construction.
	 */
	long time = System.currentTimeMillis();

	public RendererSurfaceView(Context context) {
		super(context);
		new RendererSurfaceMotionEventAdapter(this);
		// SurfaceView skips onDraw by default; clearing the will-not-draw flag lets postInvalidate
		// reach onDraw.
		this.setWillNotDraw(false);
		orientationListener.addListener(new RenderSurfaceOrientationListener(
				this));
	}

	public RendererSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new RendererSurfaceMotionEventAdapter(this);
		this.setWillNotDraw(false);
		orientationListener.addListener(new RenderSurfaceOrientationListener(
				this));
	}

	public RendererSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		new RendererSurfaceMotionEventAdapter(this);
		this.setWillNotDraw(false);
		orientationListener.addListener(new RenderSurfaceOrientationListener(
				this));
	}

	void onClick(int x, int y) {
		Log.v(TAG, "Click on (" + x + ", " + y + ")");

		// Clicks are debounced: after an accepted click at t=400 ms, one at 1000 passes (600 >
		// 500) and one at 1300 is dropped (300).
		if (System.currentTimeMillis() - time > 500) {
			for (DynamicOverlay overlay : dynamicOverlays) {
				overlay.registerClick(x, y, this.parentActivity, hitMap);
			}
			time = System.currentTimeMillis();
		}
	}

	void onLongClick(int x, int y) {
		Log.v(TAG, "LongClick on (" + x + ", " + y + ")");
	}

	void onMove(int oldx, int oldy, int x, int y) {
		Log.v(TAG, "Move from (" + oldx + ", " + oldy + ") to (" + x + ", " + y
				+ ")");
	}

	void onZoomRotate(int oldx1, int oldy1, int oldx2, int oldy2, int x1,
			int y1, int x2, int y2) {
		int diffxold = oldx1 - oldx2;
		int diffyold = oldy1 - oldy2;
		int diffx = x1 - x2;
		int diffy = y1 - y2;
		double olddistance = Math.sqrt(diffxold * diffxold + diffyold
				* diffyold);
		double newdistance = Math.sqrt(diffx * diffx + diffy * diffy);
		// Example: fingers 100 px apart then 150 give a factor of 1.5, and a next event going from
		// 150 to 180 makes baseDistance 1.8.
		baseDistance *= newdistance / olddistance;

		scaleMatrix.setScale(baseDistance, baseDistance, getWidth() / 2,
				getHeight() / 2);
		update();
	}

	void onTouchFinished() {
		// Folds the pinch into the map scale: 0.5 with a pinch of 2 becomes 0.25, and the dirty
		// flags force a full render at that scale.
		pixelPerMeter /= baseDistance;
		baseDistance = 1.0f;
		scaleMatrix.reset();
		pixelPerMeterDirty = true;
		locationDirty = true;
		update();
	}

	public void setRenderer(NewRenderer renderer) {
		if (renderThread != null) {
			synchronized (renderThread) {
				this.renderer = renderer;
			}
		} else {
			this.renderer = renderer;
		}
	}

	public void setNewPosition(Location loc) {
		this.position = loc;

		if (nodeManager == null) {
			nodeManager = new OverpassNodeManager(loc);
		}
		this.locationDirty = true;
		this.update();
	}

	public void addOverlay(Overlay overlay) {
		// Anything that is neither a StaticOverlay nor an InfoOverlay is rejected; dynamic
		// overlays are added through addDynamicOverlay.
		if (overlay instanceof StaticOverlay) {
			staticOverlays.add((StaticOverlay) overlay);
			
		} else if (overlay instanceof InfoOverlay) {
			InfoOverlay o = (InfoOverlay) overlay;
			this.infoOverlays.add(o);
			// The shared adapter makes an overlay's update request wake the render thread.
			o.setUpdateRequestListener(infoOverlayRequestAdapter);
		} else {
			throw new RuntimeException("Unknown overlay type");
		}
	}

	public void toggleCompass() {
		synchronized (this.orientationListener) {
			this.compassEnabled = !this.compassEnabled;

			// Disabling the compass resets the heading so the map is drawn north-up; holding the
			// lock keeps a concurrent sensor reading from overwriting that reset.
			if (!this.compassEnabled) {
				this.orientation = 0;
			}
			this.update();
		}
	}

	void onOrientationChanged(float orientation) {
		synchronized (this.orientationListener) {
			// Readings are ignored while the compass is off; otherwise the pass triggered by
			// update() ends in postInvalidate, so onDraw picks up the new heading.
			if (compassEnabled) {
				this.orientation = orientation;
				this.update();
			}
		}
	}

	public boolean startRendering() {
		// Returns false if a thread already exists or no renderer is set.
		if (this.renderThread == null && this.renderer != null) {
			// A restart after stopRendering runs the loop again and fills the new bitmaps
			this.finish = false;
			this.renderLocationDirty = true;

			// The side length is at least the view diagonal, so the square display bitmap covers
			// the view at any rotation: 480x800 gives sqrt(240²+400²)=466.47, rounded up to 467,
			// then 934. An unlaid-out view has size 0, and Bitmap.createBitmap rejects zero sizes.
			int minWidth = 2 * (int) Math.ceil(Math.sqrt(this.getWidth() / 2
					* (this.getWidth() / 2) + this.getHeight() / 2
					* (this.getHeight() / 2)));
			renderBitmap = Bitmap.createBitmap(2 * minWidth, 2 * minWidth,
					Bitmap.Config.RGB_565);
			displayBitmap = Bitmap.createBitmap(minWidth, minWidth,
					Bitmap.Config.RGB_565);
			hitMap = Bitmap.createBitmap(displayBitmap.getWidth(),
					displayBitmap.getHeight(), Bitmap.Config.RGB_565);

			renderCanvas = new Canvas(renderBitmap);
			
			displayCanvas = new Canvas(displayBitmap);

			hitCanvas = new Canvas(hitMap);
			
			renderDisplayMatrix = new Matrix();
			// Centres the render bitmap on the display bitmap: with 934 and 1868, the offset is
			// 467-934 = -467 on both axes.
			renderDisplayMatrix.setTranslate(displayBitmap.getWidth() / 2
					- renderBitmap.getWidth() / 2,
					displayBitmap.getHeight() / 2 - renderBitmap.getHeight()
							/ 2);

			try {
				// getDeclaredMethod searches only the runtime class, so a subclass must declare
				// renderLoop itself; the package-private method can be invoked because the adapter
				// is in the same package.
				renderThread = new Thread(new RenderSurfaceRunnableAdapter(
						this, this.getClass()
								.getDeclaredMethod("renderLoop")));
				renderThread.start();
				return true;
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("renderLoop Method not found");
			}
		} else {
			return false;
		}
	}

	public boolean stopRendering() {
		if (this.renderThread != null) {
			synchronized (renderThread) {
				this.finish = true;
				this.renderThread.notifyAll();
			}
			try {
				// If interrupted while joining, the method returns false and renderThread stays
				// set, so a later call can wait again.
				this.renderThread.join();
				this.renderThread = null;
				return true;
			} catch (InterruptedException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	public void update() {
		if (this.renderThread != null) {
			synchronized (this.renderThread) {
				// Several calls before the loop wakes collapse into a single pass.
				this.update = true;
				this.renderThread.notifyAll();
			}
		}
	}

	private void render() {
		// Base map and static overlays are drawn around renderLocation, then copied into the
		// display bitmap with the current shift.
		renderer.render(renderCanvas, renderLocation, this.pixelPerMeter);

		for (StaticOverlay o : staticOverlays) {
			o.draw(renderCanvas, renderLocation, this.pixelPerMeter);
		}

		drawDisplayBitmap();

		for(DynamicOverlay overlay : this.dynamicOverlays) {
			overlay.preSelectDrawnPoints(this.position);
		}	
	}

	private void drawDisplayBitmap() {
		temporaryDisplayMatrix.set(renderDisplayMatrix);
		temporaryDisplayMatrix.postConcat(translationMatrix);
		displayCanvas.drawBitmap(renderBitmap, temporaryDisplayMatrix, null);
	}

	// Invoked by reflection from the render thread
	@SuppressWarnings("unused")
	void renderLoop() {
		while (true) {
			synchronized (this.renderThread) {
				// Flags are checked before waiting, so a notify that arrived while the loop was
				// busy is not lost; clearing update inside the lock lets a request made during the
				// pass trigger another one.
				if ((!update) && (!finish)) {
					try {
						this.renderThread.wait();
					} catch (InterruptedException e) {
					}
				}
				update = false;
			}
			// finish is read outside the lock, after the wait has ended.
			if (finish) {
				return;
			}

			if (locationDirty) {
				// Cleared before the work, like update, so a fix arriving during this pass is
				// handled in the next one.
				locationDirty = false;
				// A full render happens on the first fix, after a move of 100 m or more, or after
				// a scale change; smaller moves only shift the cached render.
				if (renderLocation == null
						|| renderLocation.distanceTo(position) >= 100
						|| pixelPerMeterDirty) {
					renderLocation = position;
					this.translationMatrix.reset();
					renderLocationDirty = true;

				} else {
					Point positionPoint = new Point();

					double angle = Math.toRadians(renderLocation
							.bearingTo(position));

					float distance = renderLocation.distanceTo(position);

					float pixelDistance = distance / pixelPerMeter;

					// Example: a bearing of 90° (east), 50 m and a scale of 0.5 give 100 px, so x
					// = -100 and y = 0, and the map slides left to keep the position centred.
					positionPoint.x = (int) (-Math.sin(angle) * pixelDistance);
					positionPoint.y = (int) (Math.cos(angle) * pixelDistance);

					this.translationMatrix.setTranslate(positionPoint.x,
							positionPoint.y);

					drawDisplayBitmap();
				}
			}
			// renderLocationDirty is also set by startRendering, so a restart always renders
			// afresh.
			if (renderLocationDirty || pixelPerMeterDirty) {
				render();

				pixelPerMeterDirty = false;
				renderLocationDirty = false;
			}
			// onDraw must run on the UI thread, so the invalidate is posted from here on every
			// pass, even one that only changed the heading.
			postInvalidate();
		}
	}

	// Draw the cached bitmap
	@Override
	protected void onDraw(Canvas canvas) {
		if (displayBitmap == null) {
			canvas.drawColor(Color.WHITE);
		} else {
			if(displayMatrix == null) {
				displayMatrix = new Matrix();
				// Computed once from the first canvas size, to centre the display bitmap on the
				// canvas.
				displayMatrix.setTranslate(canvas.getWidth() / 2
						- displayBitmap.getWidth() / 2, canvas.getHeight() / 2
						- displayBitmap.getHeight() / 2);
			}
			
			if(drawMatrix == null) {
				drawMatrix = new Matrix();
			}
			
			if(rotationMatrix == null) {
				rotationMatrix = new Matrix();
			}

			
			
			rotationMatrix.reset();
			// Rotating by the negated heading about the canvas centre turns the map so that the
			// heading points up; the pinch scale is applied after the rotation.
			rotationMatrix.postRotate(-orientation, canvas.getWidth() / 2, canvas.getHeight() / 2);
			
			drawMatrix.set(displayMatrix);
			drawMatrix.postConcat(rotationMatrix);
			drawMatrix.postConcat(scaleMatrix);
			// save and restore confine the overlay transform, so the marker and info overlays
			// below are drawn in plain screen coordinates.
			canvas.save();
			
			canvas.drawBitmap(displayBitmap, drawMatrix, null);
			
			drawOverlays(canvas, rotationMatrix);
			
			canvas.restore();

			drawPositionMarker(canvas, 50);

			for (InfoOverlay io : this.infoOverlays) {
				io.draw(canvas);
			}
		}
	}		

		private void drawOverlays (Canvas canvas, Matrix rotationMatrix) {
			// The hit canvas is cleared to white before every redraw, so only the current overlay
			// shapes are recorded in it.
			if(dynamicOverlays.size() > 0) {
				hitCanvas.drawColor(Color.WHITE);

				overlayMatrix.reset();
				
				// Includes the live pinch, since pixelPerMeter is divided by baseDistance only
				// once the touch ends.
				scale = this.pixelPerMeter / this.baseDistance;
				
				center = this.getProjection().project(
						position);
				
				// Moves the projected position to the canvas centre, applies the projection's
				// scale conversion about that centre, then the map rotation; the hit canvas takes
				// the same matrix so its pixels line up with the drawn shapes.
				overlayMatrix.postTranslate(canvas.getWidth() / 2 - center.x, canvas.getHeight() / 2 - center.y);
				overlayMatrix.postConcat(this.getProjection().getConversionMatrix(scale, new Point(canvas.getWidth() / 2, canvas.getHeight() / 2)));
				overlayMatrix.postConcat(rotationMatrix);
				canvas.concat(overlayMatrix);
				hitCanvas.setMatrix(canvas.getMatrix());
				
				for (DynamicOverlay overlay : dynamicOverlays) {
					overlay.draw(this.getProjection(), canvas, hitCanvas, -orientation, scale);
				}
			}
		}

		private void drawPositionMarker(Canvas canvas, float pixelSize) {
			// Built once from the first canvas size: with pixelSize 50 and centre (240,400), an
			// upward triangle with apex (240,375) and base corners (265,425) and (215,425).
			if (positionMarker == null) {
				positionMarker = new Path();
				float centerx = canvas.getWidth() / 2;
				float centery = canvas.getHeight() / 2;
				positionMarker.moveTo(centerx, centery - pixelSize / 2);
				positionMarker.lineTo(centerx + pixelSize / 2, centery
						+ pixelSize / 2);
				positionMarker.lineTo(centerx - pixelSize / 2, centery
						+ pixelSize / 2);

				positionMarkerOutline = new Path();

				Matrix scale = new Matrix();
				// The outline is the same triangle enlarged 7% about the centre and drawn first in
				// black, leaving a thin black rim around the red marker.
				scale.setScale(1.07f, 1.07f, centerx, centery);

				positionMarker.transform(scale, positionMarkerOutline);

				positionMarkerPaint = new Paint();
				positionMarkerPaint.setColor(Color.RED);

				positionMarkerOutlinePaint = new Paint();
				positionMarkerOutlinePaint.setColor(Color.BLACK);
			}

			canvas.drawPath(positionMarkerOutline, positionMarkerOutlinePaint);
			canvas.drawPath(positionMarker, positionMarkerPaint);
		}

		public void addDynamicOverlay(DynamicOverlay overlay) {
			dynamicOverlays.add(overlay);
		}

		public Projection getProjection() {
			return projection;
		}

		public void setProjection(Projection projection) {
			// Used by drawOverlays and passed on to each dynamic overlay's draw.
			this.projection = projection;
		}

		public Activity getParentActivity() {
			return parentActivity;
		}

		public void setParentActivity(Activity parentActivity) {
			this.parentActivity = parentActivity;
		}
}
