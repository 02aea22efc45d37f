/*
 * Static stroke effects for a drawing view with mirrored tiling: each method either jitters the
 * touch point or appends curves, circles, offsets or connecting segments to up to four
 * SerializablePath objects, one per tile. In the wave and connect methods, path 0 takes the point
 * as is, path 2 flips it about PaintView.height, path 3 flips both axes, and path 1 flips
 * vertically when tiling is 2 and horizontally otherwise. When the paint view is in mic or snoop
 * mode, its mic level replaces the stroke distance as the effect strength. Random, distance and
 * angle helpers are shared, as are static fields holding a result Point, a Random and a
 * PathMeasure.
 */
package com.alrera.paint;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;

import java.util.Random;
import java.util.Vector;

public class PaintEffects {

	/**
	 * Shared result returned by both speedShape methods; each call overwrites it, so a Point kept
	 * by a caller changes on the next call.
	 */
	static Point p = new Point();
	static Random rand = new Random();
	static double angle;
	/**
	 * connect1 replaces this with a new measure on each pass, while connect2 and connectAll create
	 * it only when null and otherwise rebind it with setPath.
	 */
	static PathMeasure pm;
	
	/**
	 * Mutates xy in place and copies it into p. The offset on each axis is random between the axis
	 * delta and twice it, so a move of dx=3 shifts x by 3 to 6.
	 */
	public static Point speedShape(Point xy,Point lastXY){
		// The parity of x picks whether the point is pushed forward or backward.
		if (xy.x % 2 == 0) {
			xy.x+=getRandomNumberBetween(Math.abs(xy.x-lastXY.x), Math.abs(xy.x-lastXY.x)*2);
			xy.y+=getRandomNumberBetween(Math.abs(xy.y-lastXY.y), Math.abs(xy.y-lastXY.y)*2);
		}
		else
		{
			xy.x-=getRandomNumberBetween(Math.abs(xy.x-lastXY.x), Math.abs(xy.x-lastXY.x)*2);
			xy.y-=getRandomNumberBetween(Math.abs(xy.y-lastXY.y), Math.abs(xy.y-lastXY.y)*2);			
		}
	p.set(xy.x, xy.y);
	return p;
}

public static Point speedShape2(Point xy,Point lastXY){
	// The straight-line distance becomes one strength for both axes, unlike speedShape's per-axis
	// deltas.
	int d = distance(xy, lastXY);
	
	if(MainActivity.paintView.isMicEnabled() || MainActivity.paintView.isSnoopEnabled()){
		d = MainActivity.paintView.getMicLevel();
	}
	
	if (xy.x % 2 == 0) {
		xy.x+=getRandomNumberBetween(Math.abs(d), Math.abs(d)*2);
		xy.y+=getRandomNumberBetween(Math.abs(d), Math.abs(d)*2);
	}
	else
	{
		xy.x-=getRandomNumberBetween(Math.abs(d), Math.abs(d)*2);
		xy.y-=getRandomNumberBetween(Math.abs(d), Math.abs(d)*2);			
	}
p.set(xy.x, xy.y);
return p;
}

public static void wave(Point xy,Point[] lastXY, Vector<SerializablePath> path, int tiling){
	// The deltas are clamped to at least 1 so the jitter range -xD..xD always has more than one
	// value.
	int xD = Math.abs(xy.x-lastXY[0].x);
	int yD = Math.abs(xy.y-lastXY[0].y);
	
	if(xD < 1){
		xD = 1;
	}
	if(yD < 1){
		yD = 1;
	}
	
	// Runs once, so every tile shares one jitter pair.
	for (int c = 1; c > 0; c--) {
		int xRand = 0;
		int yRand = 0;
		if(MainActivity.paintView.isMicEnabled() || MainActivity.paintView.isSnoopEnabled()){
			// The mic level scales the jitter: with xD=4 and level 6, xRand falls between -12 and
			// 12.
			xRand = getRandomNumberBetween(-xD, xD)*MainActivity.paintView.getMicLevel()/2;
			yRand = getRandomNumberBetween(-yD, yD)*MainActivity.paintView.getMicLevel()/2;
		}
		else{
			xRand = getRandomNumberBetween(-xD, xD)*2;
			yRand = getRandomNumberBetween(-yD, yD)*2;						
		}
		
		for(int i=0; i < path.size(); i++){
			int pX = 0, pY = 0;
			switch(i){
			case 0:
				pX = xy.x;
				pY = xy.y;
				// The control point is the previous point plus the jitter; mirrored tiles negate
				// the jitter on their flipped axis so the curves stay mirror images.
				path.get(i).quadTo(lastXY[i].x + xRand, lastXY[i].y + yRand, pX, pY);
				break;
			case 1:
				if(tiling == 2){
					pX = xy.x;
					pY = PaintView.height-xy.y;
					path.get(i).quadTo(lastXY[i].x + xRand, lastXY[i].y - yRand, pX, pY);
				}
				else{
					pX = PaintView.width-xy.x;
					pY = xy.y;
					path.get(i).quadTo(lastXY[i].x - xRand, lastXY[i].y + yRand, pX, pY);
				}
				break;
			case 2:
				pX = xy.x;
				pY = PaintView.height-xy.y;
				path.get(i).quadTo(lastXY[i].x + xRand, lastXY[i].y - yRand, pX, pY);
				break;
			case 3:
				pX = PaintView.width-xy.x;
				pY = PaintView.height-xy.y;
				path.get(i).quadTo(lastXY[i].x - xRand, lastXY[i].y - yRand, pX, pY);
				break;
			}
		}
	}
}

public static void splatter(Point xy,Point[] lastXY, Vector<SerializablePath> path, int tiling){
	int d = distance(xy, lastXY[0]);
	if(MainActivity.paintView.isMicEnabled() || MainActivity.paintView.isSnoopEnabled()){
		d = MainActivity.paintView.getMicLevel();
	}
	// A zero radius is raised to 1 so the random range 1..d below is valid.
	if(d == 0){
		d = 1;
	}
	if(!MainActivity.paintView.isMicEnabled() && !MainActivity.paintView.isSnoopEnabled()){
		d = getRandomNumberBetween(1, d);
	}
	for(int i=0; i < path.size(); i++){
		// Circles go at the previous points, so lastXY needs an entry for every path.
		path.get(i).addCircle(lastXY[i].x, lastXY[i].y, d, Path.Direction.CW);
	}
}

public static void connect1(Point xy,Point[] lastXY, Vector<SerializablePath> path, int tiling){
	
	for(int i=0; i < path.size(); i++){
		SerializablePath cPath = path.get(i);
		// The measure is bound before the new segment is appended.
		pm = new PathMeasure(cPath, false);
		float[] aCoordinates = {0f, 0f};
		
		switch(i){
		case 0:
			cPath.lineTo(xy.x, xy.y);
			break;
		case 1:
			if(tiling == 2){
				cPath.lineTo(xy.x, PaintView.height-xy.y);
			}
			else{
				cPath.lineTo(PaintView.width-xy.x, xy.y);
			}
			break;
		case 2:
			cPath.lineTo(xy.x, PaintView.height-xy.y);
			break;
		case 3:
			cPath.lineTo(PaintView.width-xy.x, PaintView.height-xy.y);
			break;
		}
		
		// Once the path is longer than 100, it turns back to the points 80 and 100 units before
		// the measured end, leaving a spike.
		if(pm.getLength() > 100){
			pm.getPosTan(pm.getLength()-80, aCoordinates, null);
			cPath.lineTo((int) aCoordinates[0], (int) aCoordinates[1]);
			pm.getPosTan(pm.getLength()-100, aCoordinates, null);
			Point nearPoint = new Point((int) aCoordinates[0], (int) aCoordinates[1]);
			cPath.lineTo((int) aCoordinates[0], (int) aCoordinates[1]);
			cPath.lineTo(nearPoint.x, nearPoint.y);
		}
	}
}

public static void connect2(Point xy,Point[] lastXY, Vector<SerializablePath> path, int tiling){
	
	for(int i=0; i < path.size(); i++){
		SerializablePath cPath = path.get(i);
		if(pm == null){
			pm = new PathMeasure(cPath, false);
		}
		else{
			pm.setPath(cPath, false);
		}
		float[] aCoordinates = {0f, 0f};
		
		switch(i){
		case 0:
			cPath.lineTo(xy.x, xy.y);
			break;
		case 1:
			if(tiling == 2){
				cPath.lineTo(xy.x, PaintView.height-xy.y);
			}
			else{
				cPath.lineTo(PaintView.width-xy.x, xy.y);
			}
			break;
		case 2:
			cPath.lineTo(xy.x, PaintView.height-xy.y);
			break;
		case 3:
			cPath.lineTo(PaintView.width-xy.x, PaintView.height-xy.y);
			break;
		}
		
		if(pm.getLength() > 100){
			int startDistance = 0;
			// Long paths only revisit their last 500 units: a length of 1200 gives samples at 700,
			// 750, up to 1150.
			if(pm.getLength() > 1000){
				startDistance = (int) (pm.getLength()-500);
			}
			for(int c = startDistance; c < pm.getLength()-1; c+=50){
				pm.getPosTan(c, aCoordinates, null);
				Point nearPoint = new Point((int) aCoordinates[0], (int) aCoordinates[1]);
				cPath.lineTo(nearPoint.x, nearPoint.y);
			}
		}
	}
}

public static void connectAll(Point xy,Point[] lastXY, Vector<SerializablePath> path, int tiling){
	
	// Distances are in the units passed to Tools.numtodp together with MainActivity.c.
	int distanceTillConnect = 100;
	
	if(MainActivity.paintView.isMicEnabled() || MainActivity.paintView.isSnoopEnabled()){
		distanceTillConnect = 5*MainActivity.paintView.getMicLevel();
	}
	
	// Holds the new endpoint of the current tile, which the samples are compared against.
	Point curPoint = new Point(0,0);
	
	for(int i=0; i < path.size(); i++){
		SerializablePath cPath = path.get(i);
		if(pm == null){
			pm = new PathMeasure(cPath, false);
		}
		else{
			pm.setPath(cPath, false);
		}
	
		float[] aCoordinates = {0f, 0f};
		
		switch(i){
		case 0:
			curPoint.set(xy.x, xy.y);
			cPath.lineTo(xy.x, xy.y);
			break;
		case 1:
			if(tiling == 2){
				curPoint.set(xy.x, PaintView.height-xy.y);
				cPath.lineTo(xy.x, PaintView.height-xy.y);
			}
			else{
				curPoint.set(PaintView.width-xy.x, xy.y);
				cPath.lineTo(PaintView.width-xy.x, xy.y);
			}
			break;
		case 2:
			curPoint.set(xy.x, PaintView.height-xy.y);
			cPath.lineTo(xy.x, PaintView.height-xy.y);
			break;
		case 3:
			curPoint.set(PaintView.width-xy.x, PaintView.height-xy.y);
			cPath.lineTo(PaintView.width-xy.x, PaintView.height-xy.y);
			break;
		}
		
		if(pm.getLength() > 100){
			int lineDrawn = 0;
			// Samples every 50 units from the path start, so any earlier part of the stroke near
			// the new point can be linked.
			for(int c = 0; c < pm.getLength(); c+=50){
				pm.getPosTan(c, aCoordinates, null);
				Point nearPoint = new Point((int) aCoordinates[0], (int) aCoordinates[1]);
				// At most 20 connecting lines per path per call. The threshold is 100, or 5 times
				// the mic level, passed through Tools.numtodp.
				if(lineDrawn < 20 && distance(nearPoint, curPoint) < (Tools.numtodp(distanceTillConnect, MainActivity.c))){
					lineDrawn++;
					cPath.lineTo(nearPoint.x, nearPoint.y);
				}
			}
		}
	}
}


/**
 * Samples 20 evenly spaced points along the path; entries the loop never reaches stay null, so an
 * empty path yields only nulls.
 */
private static Point[] getPoints(SerializablePath path){
	Point[] points = new Point[20];
	PathMeasure pm = new PathMeasure(path, false);
	float length = pm.getLength();
	float distance = 0f;
	float speed = length / 20;
	int counter = 0;
	float[] aCoordinates = new float[2];
	
	while ((distance < length) && (counter < 20)) {
	    // getPosTan gives us the coordinates of the position 
	    // we specified with the distance.
	    pm.getPosTan(distance, aCoordinates, null);
	 
	    points[counter] = new Point((int) aCoordinates[0], (int) aCoordinates[1]);
	    counter++;
	    distance = distance + speed;
	}
	return points;
}

public static void displace(Point xy,Point lastXY,Point[] firstxy, Vector<SerializablePath> path, int tiling){
	// The offset moves the paths from xy toward lastXY.
	int vX = lastXY.x-xy.x;
	int vY = lastXY.y-xy.y;
	
	// The mic level adds to each component's magnitude and keeps its sign; zero components
	// stay zero.
	if(MainActivity.paintView.isMicEnabled() || MainActivity.paintView.isSnoopEnabled()){
		if(vX < 0){
			vX -= MainActivity.paintView.getMicLevel();
		}
		if(vX > 0){
			vX += MainActivity.paintView.getMicLevel();
		}
		if(vY<0){
			vY -= MainActivity.paintView.getMicLevel();
		}
		if(vY>0){
			vY += MainActivity.paintView.getMicLevel();
		}
	}
	
	for(int i=0; i < path.size(); i++){
		switch(i){
		case 0:
			path.get(i).offset(vX,  vY);
			break;
		case 1:
			// Tiling 1 or 3 mirrors path 1 horizontally, tiling 2 mirrors it vertically, and any
			// other value leaves it in place.
			if(tiling == 1 || tiling == 3){
				path.get(i).offset(-vX,  vY);
			}
			if(tiling == 2){
				path.get(i).offset(vX,  -vY);
			}
			break;
		case 2:
			path.get(i).offset(vX,  -vY);
			break;
		case 3:
			path.get(i).offset(-vX,  -vY);
			break;
		}
	}
}

/**
 * Both bounds are inclusive: min 3 and max 6 gives nextInt(4)+3, so 3 to 6. max must not be below
 * min, or nextInt gets a non-positive bound and throws.
 */
private static int getRandomNumberBetween(int min, int max){
	return rand.nextInt(max - min + 1) + min;
}

/**
 * Measures from xy toward lastXY in degrees between -180 and 180; with xy (0,0) and lastXY (0,10)
 * it returns 90.
 */
public static double getAngle(Point xy,Point lastXY){
	double inRads = 0;
	float xDiff = lastXY.x - xy.x;
	float yDiff = lastXY.y - xy.y;
	
	inRads = Math.atan2(yDiff, xDiff);
	
	return inRads*(180/Math.PI);
}

public static int distance(Point a, Point b){
	// The products are taken in double so large coordinates do not overflow int; the result is
	// truncated, so (0,0) to (1,1) gives 1.
	return (int) Math.sqrt((((double)(a.x-b.x))*((a.x-b.x)))+(((double)(a.y-b.y))*((a.y-b.y))));
}

/**
 * Draws nothing unless moveTo is true; otherwise it adds line segments to points on a circle of
 * radius r around (x,y).
 */
public static void addArc(Path tempPath, int r, int startAngle, int sweepAngle, int x, int y, boolean moveTo){
	angle = startAngle;
	int increment = 5;
	if(moveTo){
		// sweepAngle serves as the end angle, not excluded: start 0 and sweep 90 visit 0, 5, up to
		// 85 degrees.
		for (int i = startAngle; i < (sweepAngle); i+=increment) {
			// degrees to radians
			double rad = i*Math.PI*2/360;
			tempPath.lineTo((int)(x + r*Math.cos(rad)), (int)(y + r*Math.sin(rad)));
		}
	}

}

}
