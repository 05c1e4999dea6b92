/*
 * Builds a drawable route from waypoints and draws it over the map. Waypoints come from a list, an
 * integer-array resource, or text files under the routes asset folder. Each source resolves node
 * ids against a given node list and passes the waypoints to the three-argument create. That create
 * runs A* between consecutive waypoints, projects every route node into one Path, and can also
 * record the nodes as a GPX track. draw needs a prior create call that got past its size check,
 * because it uses the stored projection and path.
 */
package de.rallenia.androidutils.map.renderer.TypeOverlay.RouteOverlay;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.util.Log;

import de.rallenia.androidutils.adt.RoutableOSMPoint;
import de.rallenia.androidutils.graphrouting.Route;
import de.rallenia.androidutils.graphrouting.astar.AStar;
import de.rallenia.androidutils.map.renderer.Projection;
import de.rallenia.androidutils.utils.CollectionFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class SimpleRouteOverlay implements RouteOverlay {
    private static final String TAG = SimpleRouteOverlay.class.getSimpleName();
    /**
     * Shared by every draw call; setColor also forces the STROKE style, so the route is drawn as a
     * line and not as a filled shape.
     */
    private Paint paint = new Paint();

    private Path rawPath;
    
    private Projection proj;
    private String name = null;
    /**
     * Written only by a successful create that asked for GPX; otherwise it keeps its previous
     * value, which is null at first.
     */
    private String gpx = null;
    
    public SimpleRouteOverlay(int initialColor) {
        setColor(initialColor);
    }

    public void setColor(int color) {
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getGPX() {
        return this.gpx;
    }
    
    public static List<SimpleRouteOverlay> readAssets(Context context, List<? extends RoutableOSMPoint> nodeList, Projection projection) throws IOException {
        return SimpleRouteOverlay.readAssets(context, nodeList, projection, false);
    }
    
    /**
     * Each file in routes yields one overlay, named after the file and colored white. A file is
     * skipped whole, with an error log, if any line is not a number or names an id missing from
     * nodeList. A file whose waypoints fail create is logged and left out.
     */
    public static List<SimpleRouteOverlay> readAssets(Context context, List<? extends RoutableOSMPoint> nodeList, Projection projection, boolean withGPX) throws IOException {
        
        List<SimpleRouteOverlay> result = CollectionFactory.createList();
        AssetManager assetManager = context.getAssets();
        
        String[] debugFiles = assetManager.list("routes");
        
        if(debugFiles == null) {
            return result;
        }
        
        routeloop:
        for(String fileName : debugFiles) {
            
            List<RoutableOSMPoint> waypoints = CollectionFactory.createList();
            String fullFileName = "routes/"+fileName;
            InputStream is = assetManager.open(fullFileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            // the first line is a header and is skipped
            br.readLine();
            String line;
            
            fileloop:
            while((line = br.readLine()) != null) {
                line = line.trim();
                Long id;
                try {
                    // Long.decode also accepts hex such as 0x1F and signed values; a blank line
                    // becomes an empty string after trimming, throws here, and drops the whole
                    // file.
                    id = Long.decode(line);
                } catch(NumberFormatException e) {
                    Log.e(TAG, "Invalid value \"" + line + "\" in "+ fullFileName);
                    br.close();
                    is.close();
                    continue routeloop;
                }
                
                // Linear search, so each id costs one pass over nodeList; the first node with a
                // matching id wins.
                for(RoutableOSMPoint node : nodeList) {
                    if(node.getId() == id.longValue()) {
                        waypoints.add(node);
                        continue fileloop;
                    }
                }
                Log.e(TAG, "This is bad! -> " + id + " not found.");
                br.close();
                is.close();
                continue routeloop;
            }
            br.close();
            is.close();
            
            // A file that holds only the header reaches this point with no waypoints, so create
            // returns false and the file is reported as unable to load.
            SimpleRouteOverlay newRoute = new SimpleRouteOverlay(Color.WHITE);
            newRoute.setName(fileName);
            if(newRoute.create(waypoints, projection, withGPX)) {
                result.add(newRoute);
                Log.i(TAG, "Loaded route from "+fullFileName);
            } else {
                Log.e(TAG, "Unable to load "+fullFileName);
            }
        }
        
        return result;
        
    }

    /**
     * Same lookup as readAssets, but ids come from an int array resource. It stops at the first
     * unknown id and returns false before the path is touched. Node ids are compared with the int
     * after widening, so ids outside the int range can never match.
     */
    public boolean create(Context context, List<? extends RoutableOSMPoint> nodeList,
            int debugRouteResID, Projection projection) {
		
		List<RoutableOSMPoint> waypoints = CollectionFactory.createList();
		
		int id;
		int[] debugRoutes = context.getResources().getIntArray(debugRouteResID);
		for(int i = 0; i < debugRoutes.length; i++) {
			id = debugRoutes[i];
			boolean found = false;
			for(RoutableOSMPoint node : nodeList) {
				if(node.getId() == id) {
					waypoints.add(node);
					found = true;
					break;
				}
			}
			if(! found) {
				Log.e("WUFF", "This is bad! -> "+id+" not found.");
				return false;
			}
		}
		
		return this.create(waypoints, projection);
	}
	
	@Override
	public boolean create(List<? extends RoutableOSMPoint> waypoints, Projection projection) {
        return create(waypoints, projection, false);
    }

    /**
     * Routes each consecutive pair of waypoints with A* and joins the legs into one path. With fewer
     * than two waypoints it returns false and changes nothing. Returns false on the first leg with
     * no valid route; the path built so far is kept and gpx is left unchanged.
     */
    public boolean create(List<? extends RoutableOSMPoint> waypoints, Projection projection, boolean withGPX) {
		if (waypoints.size() < 2) {
			return false;
		}
		
		AStar<RoutableOSMPoint> astar = new AStar<RoutableOSMPoint>();
		// proj and rawPath are replaced only after the size check, so a call with too few
		// waypoints leaves an earlier route drawable.
		proj = projection;

		this.rawPath = new Path();
        
		// i indexes current. With waypoints A, B, C the loop routes A to B with i at 1, then B to
		// C with i at 2. At that point i equals size minus one and the loop ends, giving one leg
		// per consecutive pair.
		int i = 1;
		RoutableOSMPoint last = waypoints.get(0);
		RoutableOSMPoint current = waypoints.get(1);
		Point projCurrent = projection.project(last.getLocation());
        StringBuilder sb = null;
		// The path starts at the first waypoint, and each leg only adds lineTo segments, so all
		// legs join into one continuous subpath.
		rawPath.moveTo(projCurrent.x, projCurrent.y);
		if (withGPX) {
			sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>");
			sb.append("<gpx version=\"1.1\" creator=\"HealthNavigator\">");
			sb.append("<trk>");
			sb.append("<trkseg>");
			sb.append("<trkpt lat=\"" + last.getLocation().getLatitude()
					+ "\"  lon=\"" + last.getLocation().getLongitude() + "\" />");
		}
		do {
			Route<RoutableOSMPoint> route = astar.route(last, current);
			if(route.isInvalid()) {
				return false;
			}
			// the first node of each route equals the last node of the previous one
			boolean firstStep = true;
			for(RoutableOSMPoint wp : route) {
				if(firstStep) {
					firstStep = false;
					continue;
				}
				projCurrent = projection.project(wp.getLocation());
				rawPath.lineTo(projCurrent.x, projCurrent.y);
				if (withGPX) {
					sb.append("<trkpt lat=\"" + wp.getLocation().getLatitude()
							+ "\"  lon=\"" + wp.getLocation().getLongitude()
							+ "\" />");
				}
			}
			if(i == waypoints.size() - 1) {
				break;
			}
			last = current;
			i += 1;
			current = waypoints.get(i);
		} while (true);

		if (withGPX) {
			sb.append("</trkseg>");
			sb.append("</trk>");
			sb.append("</gpx>");
			gpx = sb.toString();
		}
		return true;
	}
	
	@Override
	public void draw(Canvas canvas, Location position, float meterPerPixel) {
		
		// save and restore keep the matrix changes below from leaking into later drawing on the
		// same canvas.
		canvas.save();
		
		paint.setStrokeWidth(3.0f);
		Point projPosition = proj.project(position);
		// The conversion matrix is built around the canvas center, and the translation moves the
		// projected current position to that center, so the view stays centered on the position.
		canvas.concat(proj.getConversionMatrix(meterPerPixel, new Point(canvas.getWidth()/2, canvas.getHeight()/2)));
		canvas.translate(canvas.getWidth()/2 - projPosition.x, canvas.getHeight()/2 - projPosition.y);
		canvas.drawPath(rawPath, paint);

		canvas.restore();

	}
	
}
