/*
 * PaintObject records one stroke from touch points and renders it, together with its mirror
 * copies. The constructor copies the view's current settings into fields and registers the object
 * with the overlay. addData then grows the stroke: for the brush tool it adds bitmap stamp
 * positions, and for the other tools it adds one path per mirror copy. draw renders those
 * positions or paths either as a preview on the overlay canvas or as the final image on the
 * selected layer. firstPoint, lastPoint and lastXY carry state between calls and are read by the
 * PaintEffects helpers.
 */
package com.alrera.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PaintObject implements Serializable {
	private static final long serialVersionUID = -3529557355976108514L;
	PaintView paintView;
	PaintViewOverlay paintViewOverlay;
	Paint paint;
	int style;
	int stroke;
	Vector<SerializablePath> paths;

	Point[] firstPoint;
	Point[] lastPoint;
	boolean onePoint;
	boolean setData;
	Point lastXY;
	int bitmapPosOffset;
	PathMeasure pathMeasure;
	int angle;

	boolean scrawlShape;
	boolean speedShape;
	boolean gradient;
	boolean splatter;
	boolean displace;
	boolean dropShaddow;
	boolean blur;
	boolean connect;
	boolean connectAll;

	private List<Point> mPositions;
	private List<Point> tempPositions;
	private Point mBitmapBrushDimensions;
	Bitmap brushBitmap;

	Vector<Point> tempPoints;
	Point halfBrushSize;

	int tileMode;
	int numLines;

	boolean painted = false; //if the obj has been painted down

	int color;
	int brushDrawPosition = -1;
	PathMeasure pm;
	
	int blurAmount;
	Paint clearPaint;

	/**
	 * Settings are copied into fields here, so changing the view's settings later does not affect
	 * the copied fields of an object already built.
	 */
	public PaintObject(PaintView paintView, PaintViewOverlay overlay) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		this.style = paintView.getStyle();
		stroke = paintView.getStroke();
		this.paintView = paintView;
		scrawlShape = paintView.isScrawlShapeEnabled();
		speedShape = paintView.isSpeedShapeEnabled();
		gradient = paintView.isGradientEnabled();
		splatter = paintView.isSplatterEnabled();
		displace = paintView.isDisplaceEnabled();
		dropShaddow = paintView.isDropShaddowEnabled();
		blur = paintView.isBlurEnabled();
		connect = paintView.isConnectEnabled();
		connectAll = paintView.isConnectAllEnabled();

		//Set Color
		if (MainActivity.activeColor == MainActivity.RAINBOW_COLOR_ID) {
			this.setColor(PaintView.getRandomColor());
		} else {
			this.setColor(paintView.getColor());
		}

		//Set Brush Attributes
		this.setWidth(paintView.getSize());
		// The brush tool stamps a bitmap instead of drawing paths. The MULTIPLY color filter tints
		// the stamp with the stroke color.
		if (style == PaintViewStyle.TOOL_BRUSH) {
			paint.setFilterBitmap(true);
			paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
			mPositions = new ArrayList<Point>();
			tempPositions = new ArrayList<Point>();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			brushBitmap = BitmapFactory.decodeResource(MainActivity.c.getResources(), paintView.getBrush(), options);
			// The bitmap is scaled to a square of the current size, so both dimensions equal
			// getSize(). addData and draw use these dimensions to centre each stamp and to mirror
			// it.
			brushBitmap = Bitmap.createScaledBitmap(brushBitmap, paintView.getSize(), paintView.getSize(), true);
			mBitmapBrushDimensions = new Point(brushBitmap.getWidth(), brushBitmap.getHeight());
		}

		//Set Effects
		paint.setStrokeCap(Paint.Cap.ROUND);

		if (blur) {
			blurAmount = paintView.getBlurAmount();
			paint.setMaskFilter(new BlurMaskFilter(blurAmount, BlurMaskFilter.Blur.NORMAL));
		}
		if (dropShaddow) {
			paint.setShadowLayer(20f, 0, 0, color);
		}

		//Set Styles
		if (paintView.getStyle() == PaintViewStyle.TOOL_PENCIL || paintView.getStyle() == PaintViewStyle.TOOL_ERASER) {
			setStyle(Paint.Style.STROKE);
		}
		// Outline mode draws the path a second time with this CLEAR paint, which is 2 px narrower.
		// With size 10, the clear stroke is 8 px wide, which erases the middle and leaves a 1 px
		// rim on each side.
		if (paintView.getStroke() == PaintViewStyle.STROKE_OUTLINE) {
			clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			clearPaint.setStyle(Paint.Style.STROKE);
			clearPaint.setStrokeWidth(paintView.getSize() - 2);
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			clearPaint.setStrokeCap(Paint.Cap.ROUND);
		}

		//Set Eraser
		if (paintView.getStyle() == PaintViewStyle.TOOL_ERASER) {
			// Forcing fill means draw never applies the outline clearing pass to an eraser stroke.
			stroke = PaintViewStyle.STROKE_FILL;
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		if (paintView.getStroke() == PaintViewStyle.STROKE_OUTLINE && paintView.getStyle() == PaintViewStyle.TOOL_RECTANGLE) {
			setStyle(Paint.Style.STROKE);
		}

		//Set Mirror Mode
		tileMode = paintView.getMirrorMode();
		// Mode 0 keeps one copy. Mode 1 adds a copy mirrored left to right (x becomes width − x),
		// and mode 2 adds one mirrored top to bottom. Mode 3 keeps all four combinations. Any
		// other value leaves numLines at 0.
		switch (tileMode) {
		case 0:
			numLines = 1;
			bitmapPosOffset = 1;
			break;
		case 1:
			numLines = 2;
			bitmapPosOffset = 2;
			break;
		case 2:
			numLines = 2;
			bitmapPosOffset = 2;
			break;
		case 3:
			numLines = 4;
			bitmapPosOffset = 4;
			break;
		}

		// Both arrays hold one entry per mirror copy and are indexed by the same lineno as paths.
		firstPoint = new Point[numLines];
		lastPoint = new Point[numLines];

		paintViewOverlay = overlay;
		// Registering marks the overlay as in use and makes it visible, so the stroke previews as
		// soon as data arrives.
		paintViewOverlay.setPaintObject(this);
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(Paint.Style style) {
		paint.setStyle(style);
	}

	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}

	public void setWidth(int size) {
		paint.setStrokeWidth(size);
	}

	/**
	 * Preview is true when drawing to the overlay. Blur, shadow and the eraser's CLEAR mode are
	 * removed for the preview, and the eraser paints in the background color instead. The block at
	 * the end restores them, so the two blocks must stay paired.
	 */
	public void draw(Canvas c, PaintView.undoAsync undo, PaintView.redoAsync redo, boolean preview) {
		if (preview) {
			if (blur)
				paint.setMaskFilter(null);
			if (dropShaddow)
				paint.clearShadowLayer();		
			if (this.style == PaintViewStyle.TOOL_ERASER) {
				paint.setXfermode(null);
				paint.setColor(paintView.getBGColor());
			}
		}

		if (this.style == PaintViewStyle.TOOL_BRUSH) {
			for (int lineno = 0; lineno < mPositions.size(); lineno++) {
				// In preview only stamps past brushDrawPosition are drawn, because the overlay is
				// not cleared for the brush tool. For example, with stamps 0–4 already drawn and 8
				// positions now, only 5–7 are drawn. A final (non-preview) draw stamps every
				// position.
				if (brushDrawPosition < lineno || !preview) {
					brushDrawPosition = lineno;

					Point currentPosition = mPositions.get(lineno);
					// Positions are the stamps' top-left corners, so a mirrored stamp subtracts
					// the bitmap size to land its image over the mirrored area.
					switch (tileMode) {
					case 0:
						c.drawBitmap(brushBitmap, currentPosition.x, currentPosition.y, paint);
						break;
					case 1:
						c.drawBitmap(brushBitmap, currentPosition.x, currentPosition.y, paint);
						c.drawBitmap(brushBitmap, PaintView.width - currentPosition.x - mBitmapBrushDimensions.x, currentPosition.y, paint);
						break;
					case 2:
						c.drawBitmap(brushBitmap, currentPosition.x, currentPosition.y, paint);
						c.drawBitmap(brushBitmap, currentPosition.x, PaintView.height - currentPosition.y - mBitmapBrushDimensions.y, paint);
						break;
					case 3:
						c.drawBitmap(brushBitmap, currentPosition.x, currentPosition.y, paint);
						c.drawBitmap(brushBitmap, PaintView.width - currentPosition.x - mBitmapBrushDimensions.x, currentPosition.y, paint);
						c.drawBitmap(brushBitmap, currentPosition.x, PaintView.height - currentPosition.y - mBitmapBrushDimensions.y, paint);
						c.drawBitmap(brushBitmap, PaintView.width - currentPosition.x - mBitmapBrushDimensions.y, PaintView.height - currentPosition.y - mBitmapBrushDimensions.y, paint);
						break;
					}
				}
				// A cancelled undo task stops stamping early. A redo task is told of progress once
				// per position.
				if (undo != null && undo.isCancelled())
					break;
				if (redo != null) redo.doProgress();
			}
		} else {
			if (paths != null) {
				for (int lineno = 0; lineno < paths.size(); lineno++) {
					// One PathMeasure is created lazily and reused for every path on every draw.
					if (pm == null) {
						pm = new PathMeasure(paths.get(lineno), false);
					}
					else {
						pm.setPath(paths.get(lineno), false);
					}
					// keep only the last part of very long paths
					if (pm.getLength() > 100001.0F) {
						SerializablePath p = new SerializablePath();
						// For example, a path of length 150000 is replaced by its segment from
						// 50000 to 150000.
						pm.getSegment(pm.getLength() - 100000.0F, pm.getLength(), p, true);
						paths.set(lineno, p);
					}
					// After a single touch the pencil path has only a moveTo, so a dot is drawn
					// instead. The dot is skipped while the overlay is in use, so it appears when
					// the object is committed.
					if (onePoint && style == PaintViewStyle.TOOL_PENCIL) {
						if (!paintViewOverlay.isUsingObject())
							c.drawPoint(firstPoint[lineno].x, firstPoint[lineno].y, paint);
					}
					else {
						if (this.style != PaintViewStyle.TOOL_ERASER && lastPoint != null && firstPoint != null && firstPoint[lineno] != null && lastPoint[lineno] != null) {
							if (gradient) {
								// The gradient runs along this copy's own first and last points,
								// fading from the stroke color to transparent. It is rebuilt for
								// each path.
								paint.setShader(new LinearGradient(firstPoint[lineno].x, firstPoint[lineno].y, lastPoint[lineno].x, lastPoint[lineno].y, color, Color.TRANSPARENT, Shader.TileMode.CLAMP));
							}
						}
						// A rectangle is drawn as the bounding box of its path, so only the first
						// and latest points matter.
						if (this.style == PaintViewStyle.TOOL_RECTANGLE) {
							RectF rectOutline = new RectF();
							paths.get(lineno).computeBounds(rectOutline, false);
							c.drawRect(rectOutline, paint);
						} else {
							c.drawPath(paths.get(lineno), paint);
							// The shape tool is excluded from the outline clearing pass.
							if (stroke == PaintViewStyle.STROKE_OUTLINE && this.style != PaintViewStyle.TOOL_SHAPE)
								c.drawPath(paths.get(lineno), clearPaint);
						}
					}
					if (redo != null) redo.doProgress();
				}
			}
		}

		if (preview) {
			if (blur)
				paint.setMaskFilter(new BlurMaskFilter(blurAmount, BlurMaskFilter.Blur.NORMAL));
			if (dropShaddow)
				paint.setShadowLayer(20f, 0, 0, color);
			if (this.style == PaintViewStyle.TOOL_ERASER) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			}
		}
	}

	public void addData(int x, int y) {

		if (this.style == PaintViewStyle.TOOL_BRUSH) {
			// Touch points are shifted by half the bitmap size so the stamp is centred. With a 40
			// px brush, a touch at (100,100) is stored as (80,80).
			mPositions.add(new Point(x - mBitmapBrushDimensions.x / 2, y - mBitmapBrushDimensions.y / 2));
			tempPositions.add(new Point(x - mBitmapBrushDimensions.x / 2, y - mBitmapBrushDimensions.y / 2));

			// Each new position is joined to the previous one by filler stamps. tempPositions is
			// trimmed from 4 back to 2 entries, so it only ever needs the last pair.
			if (tempPositions.size() >= 2)
				BresenhamAlgorithm(tempPositions.get(tempPositions.size() - 2).x, tempPositions.get(tempPositions.size() - 2).y, tempPositions.get(tempPositions.size() - 1).x, tempPositions.get(tempPositions.size() - 1).y);
			if (tempPositions.size() >= 4) {
				tempPositions.remove(0);
				tempPositions.remove(0);
			}
		} else {
			if (paths != null) {
				// paths is non-null from the second call on, so from then on the stroke is no
				// longer a single point.
				if (onePoint) {
					onePoint = false;
				}
				// The raw touch is kept because speedShape may move x and y. lastXY always stores
				// the raw touch, not the adjusted one.
				int tempX = x;
				int tempY = y;

				// setData decides whether the loop below appends a lineTo. scrawlShape's wave
				// writes the paths itself, so setData is cleared for it.
				setData = true;
				// Effects need a previous touch, so they start from the second point. They do not
				// apply to the eraser or rectangle.
				if (style != PaintViewStyle.TOOL_ERASER && (style != PaintViewStyle.TOOL_RECTANGLE) && this.style != PaintViewStyle.TOOL_BRUSH && lastXY != null) {
					if (speedShape) {
						Point temp = PaintEffects.speedShape2(new Point(x, y), lastXY);
						x = temp.x;
						y = temp.y;
					}
					if (connect)
						PaintEffects.connect2(new Point(x, y), lastPoint, paths, tileMode);
					if (connectAll)
						PaintEffects.connectAll(new Point(x, y), lastPoint, paths, tileMode);
					if (splatter)
						PaintEffects.splatter(new Point(x, y), lastPoint, paths, tileMode);
					if (scrawlShape) {
						PaintEffects.wave(new Point(x, y), lastPoint, paths, tileMode);

						setData = false;
					}
				}

				// Each copy gets the mirrored point. With width 1080, x = 100 maps to 980.
				// lastPoint is updated even when setData is false, so the effects always see the
				// latest position.
				for (int lineno = 0; lineno < numLines; lineno++) {
					switch (tileMode) {
					case 0:
						if (setData)
							paths.get(lineno).lineTo(x, y);

						if (lastPoint[lineno] == null)
							lastPoint[lineno] = new Point(x, y);
						else
							lastPoint[lineno].set(x, y);
						break;
					case 1:
						if (lineno == 0) {
							if (setData)
								paths.get(lineno).lineTo(x, y);

							if (lastPoint[lineno] == null)
								lastPoint[lineno] = new Point(x, y);
							else
								lastPoint[lineno].set(x, y);
						}
						else {
							if (setData)
								paths.get(lineno).lineTo(PaintView.width - x, y);

							if (lastPoint[lineno] == null)
								lastPoint[lineno] = new Point(PaintView.width - x, y);
							else
								lastPoint[lineno].set(PaintView.width - x, y);
						}
						break;
					case 2:
						if (lineno == 0) {
							if (setData)
								paths.get(lineno).lineTo(x, y);

							if (lastPoint[lineno] == null)
								lastPoint[lineno] = new Point(x, y);
							else
								lastPoint[lineno].set(x, y);
						}
						else {
							if (setData)
								paths.get(lineno).lineTo(x, PaintView.height - y);

							if (lastPoint[lineno] == null)
								lastPoint[lineno] = new Point(x, PaintView.height - y);
							else
								lastPoint[lineno].set(x, PaintView.height - y);
						}
						break;
					case 3:
						if (lineno == 0) {
							if (setData)
								paths.get(lineno).lineTo(x, y);

							if (lastPoint[lineno] == null)
								lastPoint[lineno] = new Point(x, y);
							else
								lastPoint[lineno].set(x, y);
						}
						if (lineno == 1) {
							if (setData)
								paths.get(lineno).lineTo(PaintView.width - x, y);

							if (lastPoint[lineno] == null)
								lastPoint[lineno] = new Point(PaintView.width - x, y);
							else
								lastPoint[lineno].set(PaintView.width - x, y);
						}
						if (lineno == 2) {
							if (setData)
								paths.get(lineno).lineTo(x, PaintView.height - y);

							if (lastPoint[lineno] == null)
								lastPoint[lineno] = new Point(x, PaintView.height - y);
							else
								lastPoint[lineno].set(x, PaintView.height - y);
						}
						if (lineno == 3) {
							if (setData)
								paths.get(lineno).lineTo(PaintView.width - x, PaintView.height - y);

							if (lastPoint[lineno] == null)
								lastPoint[lineno] = new Point(PaintView.width - x, PaintView.height - y);
							else
								lastPoint[lineno].set(PaintView.width - x, PaintView.height - y);
						}
						break;
					}
				}
				// displace runs after the new points are appended and uses the speed-adjusted x
				// and y.
				if (style != PaintViewStyle.TOOL_ERASER && (style != PaintViewStyle.TOOL_RECTANGLE) && this.style != PaintViewStyle.TOOL_BRUSH && lastXY != null && displace)
					PaintEffects.displace(new Point(x, y), lastXY, firstPoint, paths, tileMode);
				if (lastXY == null)
					lastXY = new Point(tempX, tempY);
				else
					lastXY.set(tempX, tempY);
			} else {
				// The first touch creates one path per copy, starting with a moveTo. firstPoint
				// records each copy's start, which the gradient and displace use.
				onePoint = true;
				paths = new Vector<SerializablePath>();
				for (int lineno = 0; lineno < numLines; lineno++) {
					paths.add(new SerializablePath());
					switch (tileMode) {
					case 0:
						firstPoint[lineno] = new Point(x, y);
						paths.get(lineno).moveTo(x, y);
						break;
					case 1:
						if (lineno == 0) {
							paths.get(lineno).moveTo(x, y);
							firstPoint[lineno] = new Point(x, y);
						}
						else {
							paths.get(lineno).moveTo(PaintView.width - x, y);
							firstPoint[lineno] = new Point(PaintView.width - x, y);
						}
						break;
					case 2:
						if (lineno == 0) {
							paths.get(lineno).moveTo(x, y);
							firstPoint[lineno] = new Point(x, y);
						}
						else {
							paths.get(lineno).moveTo(x, PaintView.height - y);
							firstPoint[lineno] = new Point(x, PaintView.height - y);
						}
						break;
					case 3:
						if (lineno == 0) {
							paths.get(lineno).moveTo(x, y);
							firstPoint[lineno] = new Point(x, y);
						}
						if (lineno == 1) {
							paths.get(lineno).moveTo(PaintView.width - x, y);
							firstPoint[lineno] = new Point(PaintView.width - x, y);
						}
						if (lineno == 2) {
							paths.get(lineno).moveTo(x, PaintView.height - y);
							firstPoint[lineno] = new Point(x, PaintView.height - y);
						}
						if (lineno == 3) {
							paths.get(lineno).moveTo(PaintView.width - x, PaintView.height - y);
							firstPoint[lineno] = new Point(PaintView.width - x, PaintView.height - y);
						}
						break;
					}
				}
			}
		}
		
		// postInvalidate asks for an overlay redraw, and it may be called off the UI thread.
		if(paintViewOverlay != null)
			paintViewOverlay.postInvalidate();
	}

	/**
	 * BresenhamAlgorithm fills the gap between two stamp positions with evenly spaced stamps. The
	 * step is half of halfBrushSize, which is a quarter of the bitmap size. A 40 px brush gives
	 * halfBrushSize (10,10) and a step of 5 px.
	 */
	public void BresenhamAlgorithm(int x1, int y1, int x2, int y2) {
		if (tempPoints == null)
			tempPoints = new Vector<Point>();
		// halfBrushSize is computed on the first call and cached. The x floor of 3 keeps the step
		// halfBrushSize.x / 2 at least 1, so the loop always advances.
		if (halfBrushSize == null) {
			halfBrushSize = new Point(mBitmapBrushDimensions.x / 4, mBitmapBrushDimensions.y / 4);
			if (halfBrushSize.x <= 2) {
				halfBrushSize.x = 3;
			}
			if (halfBrushSize.y <= 1) {
				halfBrushSize.y = 3;
			}
		}

		int tempX;
		int tempY;
		boolean xy_swap = false;
		// For steep lines the axes are swapped so the loop runs along the longer axis. Each point
		// is swapped back when added.
		if (Math.abs(y2 - y1) > Math.abs(x2 - x1)) {
			xy_swap = true;
			tempY = y1;
			tempX = y2;
			y1 = x1;
			y2 = x2;
			x1 = tempY;
			x2 = tempX;
		}
		// The endpoints are ordered so x increases through the loop.
		if (x2 - x1 < 0) {
			tempX = x1;
			x1 = x2;
			x2 = tempX;
			tempY = y1;
			y1 = y2;
			y2 = tempY;
		}
		int y = y1;
		int e = 0;
		int m_num = y2 - y1;
		int m_denom = x2 - x1;
		// y moves one step whenever the accumulated rise passes half the run, in the direction
		// given by the sign of m_num.
		int threshold = m_denom / 2;

		int x;
		for (x = x1; x < x2; x += halfBrushSize.x / 2)
		{
			if (xy_swap)
				tempPoints.add(new Point(y, x));
			else
				tempPoints.add(new Point(x, y));

			e += m_num;
			if (m_num < 0) {
				if (e < -threshold) {
					e += m_denom;
					y -= halfBrushSize.y / 2;
				}
			} else {
				if (e > threshold) {
					e -= m_denom;
					y += halfBrushSize.y / 2;
				}
			}
		}
		// The loop stops at the first x at or past x2. This final point stamps the end of the
		// segment.
		if (xy_swap)
			tempPoints.add(new Point(y, x));
		else
			tempPoints.add(new Point(x, y));

		// The filler stamps are appended after the endpoint that addData already added to
		// mPositions.
		mPositions.addAll(tempPoints);
		
		tempPoints.clear();
	}
}
