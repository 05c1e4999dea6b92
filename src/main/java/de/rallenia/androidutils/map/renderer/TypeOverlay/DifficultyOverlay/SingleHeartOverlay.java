/*
 * Turns the highway lines of a geodata container into difficulty points, keeps the ones near the
 * current position, and draws a heart bitmap for each beside its map location. prepare must run
 * before preSelectDrawnPoints, because the latter loops over the difficulty set, which is null
 * until prepare fills it. draw paints nothing until preSelectDrawnPoints has filled
 * drawnDifficulties. The matrices, fillBMP, current and currentPoint are scratch fields that each
 * call overwrites, and clicks are ignored.
 */
package de.rallenia.androidutils.map.renderer.TypeOverlay.DifficultyOverlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;

import de.rallenia.androidutils.R;
import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.map.renderer.DifficultyCalculator;
import de.rallenia.androidutils.map.renderer.Matrix;
import de.rallenia.androidutils.map.renderer.Projection;
import de.rallenia.androidutils.map.renderer.TypeOverlay.DynamicOverlay;
import de.rallenia.androidutils.map.renderer.TypeRenderer.DifficultyRenderer.Difficulty;
import de.rallenia.androidutils.utils.CollectionFactory;

import java.util.Collection;
import java.util.List;

/**
 * This class is only announcing the difficulties to the user, on individual points.
 *
 */
public class SingleHeartOverlay implements DynamicOverlay{

	
	Context context = null;
	
	private Matrix matrix;
	private Matrix correctionMatrix;
	/**
	 * Set in draw for each difficulty; null means that level has no heart bitmap and the point is
	 * skipped.
	 */
	private Bitmap fillBMP;
	private Bitmap oneHeartBMP;
	private Bitmap twoHeartBMP;
	private Bitmap threeHeartBMP;
	private Bitmap fourHeartBMP;
	
	private double maxScaleWhereDrawn;
	private double maxDistanceDrawn;
	/**
	 * Length of the offset from the projected point, in the projection's screen units, applied
	 * along each difficulty's bearing.
	 */
	private float distanceToCrossing;
	private Location current;
	private Point currentPoint;
	
	private Collection<Difficulty> difficulties;
	/**
	 * Subset of difficulties within maxDistanceDrawn of the last position; null until
	 * preSelectDrawnPoints first runs.
	 */
	private Collection<Difficulty> drawnDifficulties;
	
	/**
	 * May be null, in which case prepare leaves the difficulty set empty.
	 */
	private DifficultyCalculator dc;
	
	
	/**
	 * Constructor for the SingleHeartOverlay
	 * @param context The context this is called from
	 * @param maxScaleWhereDrawn From where on the overlay will be drawn in the map (in a scaling factor).
	 * @param maxDistanceDrawn From what distance on a Laptyping is pre-selected by the overlay / Up to which distance the Laptypings will be drawn.
	 * @param distanceToCrossing The distance that need to be in between the on-Laptyping Points and the off-Laptyping difficulty point.
	 * @param difficultyCalculator The calculator for the measured data.
	 */
	public SingleHeartOverlay(Context context, double maxScaleWhereDrawn, double maxDistanceDrawn, float distanceToCrossing, DifficultyCalculator difficultyCalculator){
		// Both are the renderer's own Matrix type and are reused for every point on every draw.
		this.matrix = new Matrix();
		this.correctionMatrix = new Matrix();
		this.fillBMP = null;
		this.oneHeartBMP = null;
		this.twoHeartBMP = null;
		this.threeHeartBMP = null;
		this.fourHeartBMP = null;
		this.context = context;
		// The four bitmaps match difficulty levels 1 to 4 in draw.
		this.oneHeartBMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_1);
		this.twoHeartBMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_2);
		this.threeHeartBMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_3);
		this.fourHeartBMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_4);
	
		this.maxScaleWhereDrawn = maxScaleWhereDrawn;
		this.maxDistanceDrawn = maxDistanceDrawn;
		this.distanceToCrossing = distanceToCrossing;
			
		this.current = null;
		this.currentPoint = null;
		
		this.difficulties = null;
		this.drawnDifficulties = null;
		
		this.dc = difficultyCalculator;
	}

	@Override
	public void prepare(GeodataContainer data) {
		
		// Each call starts a fresh set, so difficulties from earlier data are dropped.
		this.difficulties = CollectionFactory.createSet();
		List<Difficulty> lineDifficulties = null;
		
		for(OSMLineString line : data.getLines()){
			// Only lines with a highway attribute, of any value, are evaluated.
			if(line.getAttributes().get("highway") != null && dc != null){

				lineDifficulties = dc.calculateLineDifficulties(line);
				
				difficulties.addAll(lineDifficulties);
				
			}
		}
		
	}
	
	@Override
	public void preSelectDrawnPoints(Location currentPosition) {
		
		this.drawnDifficulties = CollectionFactory.createSet();
		
		for(Difficulty d : this.difficulties){
			
			this.current = d.getLocation();
			
			// Location.distanceTo gives metres, so maxDistanceDrawn is in metres; a point exactly
			// at that distance is left out because the test is strict.
			if(this.current.distanceTo(currentPosition) < maxDistanceDrawn){
				this.drawnDifficulties.add(d);
			}
			
		}
		
	}

	@Override
	public void draw(Projection proj, Canvas c, Canvas hitCanvas, float orientation, float scale) {
		
		if(drawnDifficulties != null){
			
			this.correctionMatrix.reset();
			
			// With maxScaleWhereDrawn 2.0, scale 2.0 draws nothing and scale 1.5 draws.
			if(scale < maxScaleWhereDrawn){	
				
				for(Difficulty d : drawnDifficulties){
					
					this.current = d.getLocation();
					// The projected point is copied so the offset below changes only this copy.
					this.currentPoint = new Point(proj.project(current));
					
					// Offset the point along the bearing by distanceToCrossing
					this.correctionMatrix.setTranslate((float) (Math.sin(Math.toRadians(d.getBearing())) * distanceToCrossing),(float) (- Math.cos(Math.toRadians(d.getBearing())) * distanceToCrossing));
					// Bearing 90 with distance 20 gives a translation of (20, 0); bearing 0 gives
					// (0, -20), which moves the point up the screen.
					this.correctionMatrix.mapPoint(currentPoint);
					
					// Any level outside 1 to 4 leaves fillBMP null and nothing is drawn for that
					// point.
					if(d.getDifficulty() == 1){
						fillBMP = this.oneHeartBMP;
					} else if(d.getDifficulty() == 2){
						fillBMP = this.twoHeartBMP;
					} else if(d.getDifficulty() == 3){
						fillBMP = this.threeHeartBMP;
					} else if(d.getDifficulty() == 4){
						fillBMP = this.fourHeartBMP;
					} else {
						fillBMP = null;
					}
					
					if(fillBMP != null){

						this.matrix.reset();
						// Centres the bitmap on the point; a 40x40 heart at (100,100) is
						// translated to (80,80).
						this.matrix.setTranslate(currentPoint.x - (fillBMP.getWidth()/2), currentPoint.y - (fillBMP.getHeight()/2));
						// Rotation and scaling both pivot on the point, so the heart stays centred
						// there.
						this.matrix.postRotate(-orientation, currentPoint.x, currentPoint.y);
						// The heart is drawn at 1.25 times the map scale, so a scale of 0.8 gives
						// size factor 1.0.
						this.matrix.postScale(scale * 1.25f, scale * 1.25f, currentPoint.x, currentPoint.y);
						
						c.drawBitmap(fillBMP, this.matrix, null);
					}
					
				}
				
			}
		
		}
		
	}

	/**
	 * Clicks have no effect on this overlay.
	 */
	@Override
	public void registerClick(final int x, final int y, final Activity parentActivity, final Bitmap hitmap) {
	}
	
	
}
