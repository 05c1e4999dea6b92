/*
 * Draws a small bitmap for each nearby point of interest and paints a solid rectangle in that
 * POI's own colour on a separate hit canvas. When the user clicks, the colour read from the hitmap
 * is matched back to a POI, and that POI's description dialog is shown. prepare builds a fixed set
 * of POIs from constants and does not read the container, preSelectDrawnPoints filters that set by
 * distance, and draw and registerClick both work on the filtered set. prepare must precede
 * preSelectDrawnPoints and preSelectDrawnPoints must precede registerClick, since each loops over
 * a set that starts out null. Because colour is the only link between a rectangle and a POI, POIs
 * that share a colour all open their dialogs on one click.
 */
package de.rallenia.androidutils.map.renderer.TypeOverlay.PoiOverlay;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.util.Log;

import de.rallenia.androidutils.R;
import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.map.renderer.Projection;
import de.rallenia.androidutils.map.renderer.TypeOverlay.DynamicOverlay;
import de.rallenia.androidutils.map.renderer.Types.PoiType;
import de.rallenia.androidutils.map.renderer.Types.poi.Poi;
import de.rallenia.androidutils.utils.CollectionFactory;

import java.util.Collection;

/**
 * This class is prints all points of interest as little images on the map and
 * allows the user to click on them, opening a further detailed description about them.
 *
 */
public class IconPoiOverlay implements DynamicOverlay {

    private static final String TAG = IconPoiOverlay.class.getSimpleName();
	
	Context context = null;
	
	/**
	 * An android.graphics.Matrix that is reset and reused for every POI in draw.
	 */
	private Matrix matrix;
	/**
	 * Set for each POI in draw to the bench or café bitmap.
	 */
	private Bitmap fillBMP;
	private Bitmap benchBMP;
	private Bitmap cafeBMP;
	
	private double maxDistanceDrawn;
	
	/**
	 * currentPoint, currentColor and currentHitBox are overwritten for each POI during draw.
	 */
	private Point currentPoint;
	Paint currentColor;
	Rect currentHitBox;
	
	/**
	 * Every POI built by prepare; drawnPois holds the ones within maxDistanceDrawn of the last
	 * position.
	 */
	private Collection<Poi> unrenderedPois;
	private Collection<Poi> drawnPois;
	
	/**
	 * Constructor for the IconPoiOverlay
	 * @param context The context this is called from
	 * @param maxDistanceDrawn From what distance on the POIs are preselected be the overlay / drawn on the map.
	 */
	public IconPoiOverlay(Context context, double maxDistanceDrawn){
		this.matrix = new Matrix();
		this.fillBMP = null;
		this.benchBMP = null;
		this.cafeBMP = null;
		this.context = context;
		// Only these two bitmaps are used on the map; a POI's own icon resource is passed only to
		// the dialog.
		this.benchBMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_amenity_bench);
		this.cafeBMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_amenity_cafe);
	
		this.maxDistanceDrawn = maxDistanceDrawn;
		
		this.currentPoint = null;
		
		this.unrenderedPois = null;
		this.drawnPois = null;
	}

	@Override
	public void prepare(GeodataContainer data) {
		// The points of interest are fixed here; the given data is not used.
		
		this.unrenderedPois = CollectionFactory.createSet();
		
		// Every POI below is built the same way: location, type, icon and image resources, name, a
		// colour that serves as its hit-map key, and description.
		Location schuechtermannCafeLocation = new Location("null");
		schuechtermannCafeLocation.setLatitude(52.1124655);
		schuechtermannCafeLocation.setLongitude(8.1647222);
		
		Poi schuechtermannCafePoi = new Poi();
		schuechtermannCafePoi.setLocation(schuechtermannCafeLocation);
		
		schuechtermannCafePoi.setType(PoiType.CAFE);
		schuechtermannCafePoi.setIconResource(R.drawable.poi_amenity_cafe);
		schuechtermannCafePoi.setImageResource(R.drawable.poi_amenity_cafe);
		schuechtermannCafePoi.setName("Cafe im Beispielhaus");
		// Cyan is the colour this POI is identified by on the hit canvas.
		schuechtermannCafePoi.setColor(Color.CYAN);
		schuechtermannCafePoi.setDescription("Das Cafe im Beispielhaus");
		
		unrenderedPois.add(schuechtermannCafePoi);
        Log.i(TAG, "Poi with color " + schuechtermannCafePoi.getColor() + " created!");
		
		Location bank1loc = new Location("null");
		bank1loc.setLatitude(52.111637);
		bank1loc.setLongitude(8.1642146);
		
		Poi bank1poi = new Poi();
		bank1poi.setLocation(bank1loc);
		
		bank1poi.setType(PoiType.BENCH);
		bank1poi.setIconResource(R.drawable.poi_amenity_bench);
		// The dialog shows this image resource, while the map icon comes from the BENCH type in
		// draw.
		bank1poi.setImageResource(R.drawable.poi_amenity_bicycle_parking);
		bank1poi.setName("Eine Bank");
		bank1poi.setColor(Color.GRAY);
		bank1poi.setDescription("Eine Bank");
		
		unrenderedPois.add(bank1poi);
        Log.i(TAG, "Poi with color " + bank1poi.getColor() + " created!");

		
		Location bank2loc = new Location("null");
		bank2loc.setLatitude(52.1114398);
		bank2loc.setLongitude(8.1633948);
		
		Poi bank2poi = new Poi();
		bank2poi.setLocation(bank2loc);
		
		bank2poi.setType(PoiType.BENCH);
		bank2poi.setIconResource(R.drawable.poi_amenity_bench);
		bank2poi.setImageResource(R.drawable.poi_amenity_bicycle_parking);
		bank2poi.setName("Eine Bank");
		bank2poi.setColor(Color.BLACK);
		bank2poi.setDescription("Eine Bank");
		
		unrenderedPois.add(bank2poi);
        Log.i(TAG, "Poi with color " + bank2poi.getColor() + " created!");
		
		Location bredaCafeLocation = new Location("null");
		bredaCafeLocation.setLatitude(52.1106361);
		bredaCafeLocation.setLongitude(8.1617794);
		
		Poi bredaCafePoi = new Poi();
		bredaCafePoi.setLocation(bredaCafeLocation);
		
		bredaCafePoi.setType(PoiType.CAFE);
		bredaCafePoi.setIconResource(R.drawable.poi_amenity_cafe);
		bredaCafePoi.setImageResource(R.drawable.poi_amenity_cafe);
		bredaCafePoi.setName("Cafe im Beispielhaus");
		bredaCafePoi.setColor(Color.GREEN);
		bredaCafePoi.setDescription("Das Cafe im Beispielhaus");
		
		unrenderedPois.add(bredaCafePoi);
        Log.i(TAG, "Poi with color " + bredaCafePoi.getColor() + " created!");

		
		Location bank3loc = new Location("null");
		bank3loc.setLatitude(52.1094478);
		bank3loc.setLongitude(8.161821);
		
		Poi bank3poi = new Poi();
		bank3poi.setLocation(bank3loc);
		
		bank3poi.setType(PoiType.BENCH);
		bank3poi.setIconResource(R.drawable.poi_amenity_bench);
		bank3poi.setImageResource(R.drawable.poi_amenity_bicycle_parking);
		bank3poi.setName("Eine Bank");
		bank3poi.setColor(Color.BLUE);
		bank3poi.setDescription("Eine Bank");
		
		unrenderedPois.add(bank3poi);
        Log.i(TAG, "Poi with color " + bank3poi.getColor() + " created!");

		
		Location fountain1loc = new Location("null");
		fountain1loc.setLatitude(52.1086522);
		fountain1loc.setLongitude(8.1618343);
		
		Poi fountain1poi = new Poi();
		fountain1poi.setLocation(fountain1loc);
		
		// The BENCH type makes draw show this POI with the bench bitmap; its water-park resources
		// appear only in the dialog.
		fountain1poi.setType(PoiType.BENCH);
		fountain1poi.setIconResource(R.drawable.poi_leisure_water_park);
		fountain1poi.setImageResource(R.drawable.poi_leisure_water_park);
		fountain1poi.setName("Ein Brunnen");
		fountain1poi.setColor(Color.MAGENTA);
		fountain1poi.setDescription("Keine weiteren Informationen verf√ºgbar.");
		
		unrenderedPois.add(fountain1poi);
        Log.i(TAG, "Poi with color " + fountain1poi.getColor() + " created!");

		
		Location strathmannCafeLocation = new Location("null");
		strathmannCafeLocation.setLatitude(52.1106361);
		// Same coordinates as the green café above, so their icons and hit rectangles overlap, and
		// whichever is painted later in the set's order owns the shared hit pixels.
		strathmannCafeLocation.setLongitude(8.1617794);
		
		Poi strathmannCafePoi = new Poi();
		strathmannCafePoi.setLocation(strathmannCafeLocation);
		
		strathmannCafePoi.setType(PoiType.CAFE);
		strathmannCafePoi.setIconResource(R.drawable.poi_amenity_cafe);
		strathmannCafePoi.setImageResource(R.drawable.poi_amenity_cafe);
		strathmannCafePoi.setName("Cafe Musterfeld");
		strathmannCafePoi.setColor(Color.RED);
		strathmannCafePoi.setDescription("Keine weiteren Informationen verf√ºgbar.");
		
		unrenderedPois.add(strathmannCafePoi);
        Log.i(TAG, "Poi with color " + strathmannCafePoi.getColor() + " created!");

		
		Location bank4loc = new Location("null");
		bank4loc.setLatitude(52.111637);
		// Same coordinates as the first, grey bench.
		bank4loc.setLongitude(8.1642146);
		
		Poi bank4poi = new Poi();
		bank4poi.setLocation(bank4loc);
		
		bank4poi.setType(PoiType.BENCH);
		bank4poi.setIconResource(R.drawable.poi_amenity_bench);
		bank4poi.setImageResource(R.drawable.poi_amenity_bicycle_parking);
		bank4poi.setName("Eine Bank");
		bank4poi.setColor(Color.YELLOW);
		bank4poi.setDescription("Eine Bank");
		
		unrenderedPois.add(bank4poi);
		
        Log.i(TAG, "Poi with color " + bank4poi.getColor() + " created!");
		
	}
	
	@Override
	public void preSelectDrawnPoints(Location currentPosition) {
		
		// A fresh set on each position update; distanceTo is in metres, and a POI exactly at
		// maxDistanceDrawn is excluded.
		this.drawnPois = CollectionFactory.createSet();
		
		for(Poi poi : this.unrenderedPois){
			if(poi.getLocation().distanceTo(currentPosition) < maxDistanceDrawn){
				this.drawnPois.add(poi);
			}
		}
		
	}

	@Override
	public void draw(Projection proj, Canvas c, Canvas hitCanvas, float orientation, float scale) {
		
		if(drawnPois != null){
			
			for(Poi poi : this.drawnPois){

				this.currentPoint = proj.project(poi.getLocation());

				// A new fill paint for each POI, so the hit rectangle is a solid block of the
				// POI's colour.
				this.currentColor = new Paint();
				this.currentColor.setStyle(Paint.Style.FILL_AND_STROKE);
				
				// Any type other than BENCH or CAFE falls back to the bench bitmap.
				if(poi.getType().equals(PoiType.BENCH)){
					fillBMP = this.benchBMP;
				} else if(poi.getType().equals(PoiType.CAFE)){
					fillBMP = this.cafeBMP;
				} else {
					fillBMP = this.benchBMP;
				}
				
				// The POI's color identifies it on the hit canvas
				this.currentColor.setColor(poi.getColor());

				this.matrix.reset();
				// Anchors the bitmap's bottom centre on the point so the icon sits above the
				// location; a 32x32 icon at (200,300) is translated to (184,268).
				this.matrix.setTranslate(currentPoint.x - (fillBMP.getWidth()/2), currentPoint.y - fillBMP.getHeight());
				// Rotation and scaling pivot on the point, so the bottom-centre anchor stays on
				// the location.
				this.matrix.postRotate(-orientation, currentPoint.x, currentPoint.y);
				this.matrix.postScale(scale, scale, currentPoint.x, currentPoint.y);
				
				c.drawBitmap(fillBMP, this.matrix, null);
				
				this.currentHitBox = new Rect();
				
				// The hit box is 1.5 times the drawn size, so a 32x32 icon at scale 1 gets a 48x48
				// box.
				int scaledWidth = (int) (fillBMP.getWidth() * scale * 1.5);
				int scaledHeight = (int) (fillBMP.getHeight() * scale * 1.5);
				
				// For that 48x48 size at (200,300), the box spans (176,252) to (224,348).
				this.currentHitBox.set(currentPoint.x - scaledWidth/2, currentPoint.y - scaledHeight, currentPoint.x + scaledWidth/2, currentPoint.y + scaledHeight);
				// Drawn only on hitCanvas, never on c, so the box is invisible; a later POI
				// overwrites any pixels the two share.
				hitCanvas.drawRect(this.currentHitBox, currentColor);

			}
		
		}
				
	}

	@Override
	public void registerClick(final int x, final int y, final Activity parentActivity, final Bitmap hitMap) {
		
		// Without a hitmap a click does nothing.
		if(hitMap != null){
			
			// The bounds are strict, so clicks on column 0 or row 0 are ignored.
			if(x > 0 && x < hitMap.getWidth() && y > 0 && y < hitMap.getHeight()){
				
				// White marks areas without a POI
				if(hitMap.getPixel(x, y) != Color.WHITE){
					
					int hitMapColor = hitMap.getPixel(x, y);
					
					// Every drawn POI whose colour equals the pixel opens its own dialog, and a
					// colour with no match does nothing.
					for(Poi poi : this.drawnPois){
						if(poi.getColor() == hitMapColor){
                            Log.i(TAG, "Poi with color " + hitMapColor + " clicked!");

                            // The dialog gets the POI's name, description, image and icon and is
                            // shown through the activity's fragment manager under the tag
                            // "dialog".
                            DialogFragment newFragment = PoiDescriptionFragment.newInstance(poi.getName(), poi.getDescription(), poi.getImageResource(), poi.getIconResource());
                            newFragment.show(parentActivity.getFragmentManager(), "dialog");
						}
					}
					
				}
				
			}
		
			
		}
		
	}
	
}
