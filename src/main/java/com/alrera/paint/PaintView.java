/*
 * Runs a drawing canvas that turns single-finger touches into paint objects on the selected layer,
 * and in edit mode turns pinch and drag into a zoom and pan transform. onTouchEvent maps each
 * touch through the current zoom into canvas coordinates and appends points to the newest
 * PaintObject. onDraw composites every layer's bitmaps under that same transform. Undo and redo
 * move objects between a layer's object list and its undo stack, then redraw on AsyncTask threads.
 * Two optional worker threads, one reading the microphone and one reading the output-mix FFT, keep
 * micLevel updated until their volatile flag is cleared. preSetLayouts must run before setLayouts
 * or any layer access.
 */
package com.alrera.paint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alrera.lucidcolors.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PaintView extends View {
    private static final int INVALID_POINTER_ID = -1;
    public static PaintViewOverlay overlay;
    /**
     * Size of the layer bitmaps in pixels, taken from the view size in onWindowFocusChanged. It
     * can differ from the current view size, and onDraw outlines the canvas when it does. It is
     * static and so shared by every instance.
     */
    static int width, height;
    /**
     * Current view transform: scale about the view centre, then translate by zoomXpos and zoomYpos
     * in canvas units. A scale of 1 with zero offsets means no transform.
     */
    static float zoomScaleFactor = 1f, zoomXpos = 0, zoomYpos = 0;
    /**
     * Shared Paint in STROKE style, used for the layer bitmaps, the canvas outline and the colour
     * picker ring. A stroke width set by one of these stays for the next.
     */
    static Paint p;
    static Random rand = new Random();
    static boolean isInEditMode;
    public boolean colorPicking;
    boolean blur, displace;
    /**
     * True while a stroke is open, meaning the newest PaintObject of the selected layer is still
     * receiving points.
     */
    boolean incompleteDataAddition;
    /**
     * Set by a scale gesture so that the next touch event adds no point. That event clears it.
     */
    boolean justChangedScale;
    boolean drawingObjects;
    /**
     * Set when an undo redraw is asked for while another is still running.
     */
    boolean requestDrawingObjects;
    boolean dropShaddow;
    boolean gradient, splatter;
    boolean speedShape;
    boolean connect, connectAll;
    volatile boolean microphone;
    int micSensitivity;
    int style, mirrorMode, stroke, color;
    int blurAmount;
    int brush;
    /**
     * Canvas offset that the zoom-about-centre adds to touch coordinates, recomputed on each DOWN
     * and MOVE.
     */
    int offX, offY;
    int size;
    int backgroundColor;
    FrameLayout frameLayout;
    LinearLayout actionBar;
    ImageButton menuButton;
    Timer timer;
    undoAsync undoAsync;
    boolean scrawlShape;
    /**
     * Screen position of the active pointer at the previous event, used to compute pan deltas.
     */
    private float lastZoomXpos = 0, lastZoomYpos = 0;
    private int mActivePointerId = INVALID_POINTER_ID;
    private ScaleGestureDetector zoomGestureDetector;
    boolean drawToObjectEnabled = true;
    int sampleRate = 8000;
    int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    int blockSize = 256;
    /**
     * Latest audio level, written by the microphone or snoop worker thread and set back to 0 when
     * that thread stops.
     */
    int micLevel;
    /**
     * Most recent FFT capture, replaced whole by the Visualizer callback. It starts empty so the
     * snoop loop can read its length before the first capture arrives.
     */
    byte[] audioBytes = new byte[0];
    Vector<LayerView> layers;
    volatile boolean snoop;
    float snoopSensitivity;

    public PaintView(Context context) {
        super(context);
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Must run before setLayouts, which reads layers and adds the overlay this creates.
     */
    public void preSetLayouts() {
        layers = new Vector<LayerView>();
        overlay = new PaintViewOverlay(MainActivity.c, this);
    }

    /**
     * Creates a first layer only when none exist, so calling this again keeps the current layers.
     * Bringing the overlay to the front and then the action bar keeps the action bar above the
     * overlay.
     */
    public void setLayouts(LinearLayout AB, ImageButton IB, FrameLayout FL) {
        menuButton = IB;
        frameLayout = FL;
        actionBar = AB;

        if (layers.size() == 0) {
            layers.add(new LayerView(getContext(), this, overlay));
        }

        frameLayout.addView(overlay);
        overlay.bringToFront();
        AB.bringToFront();
    }

    public void addLayer() {
        layers.add(new LayerView(getContext(), this, overlay));
        // Sized from the static canvas size, so the new layer matches the existing ones.
        layers.get(layers.size() - 1).setSize(width, height);
    }

    public void removeLayer(int pos) {
        // Empties the layer's objects and drops its overlay bitmap and canvas before removing it
        // from the list.
        layers.get(pos).getPaintObjects().clear();
        layers.get(pos).overlayBitmap = null;
        layers.get(pos).overlayDrawCanvas = null;
        layers.remove(pos);
    }

    /**
     * Returns the index of the first layer flagged as selected, or 0 when none is, so callers
     * always get a usable index while any layer exists.
     */
    public int getSelectedLayer() {
        int i = 0;

        for (int t = 0; t < layers.size(); t++) {

            if (layers.get(t).isSelectedLayer()) {
                i = t;
                break;
            }
        }

        return i;
    }

    /**
     * Clears every flag first so at most one layer stays selected. An out-of-range index leaves
     * none selected, and getSelectedLayer then falls back to 0.
     */
    public void setSelectedLayer(int i) {

        for (LayerView layer : layers) {
            layer.setIsSelectedLayer(false);
        }

        if (i < layers.size())
            layers.get(i).setIsSelectedLayer(true);
    }

    public void setIsInEditMode(boolean b) {
        isInEditMode = b;
    }

    public boolean isCanvasInEditMode() {
        return isInEditMode;
    }

    public void setSize(int s) {
        size = s;
    }

    public int getSize() {
        return size;
    }

    public boolean isDisplaceEnabled() {
        return displace;
    }

    public void toggleDisplace() {
        displace = !displace;

    }

    public boolean isBlurEnabled() {
        return blur;
    }

    public void toggleBlur() {
        blur = !blur;
    }

    public void setBlurAmount(int a) {
        blurAmount = a;
    }

    public int getBlurAmount() {
        return blurAmount;
    }

    public boolean isDropShaddowEnabled() {
        return dropShaddow;
    }

    public void toggleDropShaddow() {
        dropShaddow = !dropShaddow;
    }

    public boolean isGradientEnabled() {
        return gradient;
    }

    public boolean isSplatterEnabled() {
        return splatter;
    }

    public void toggleSplatter() {
        splatter = !splatter;
    }

    public boolean isSpeedShapeEnabled() {
        return speedShape;
    }

    public void toggleSpeedShape() {
        speedShape = !speedShape;
    }

    public boolean isConnectEnabled() {
        return connect;
    }

    public void toggleConnect() {
        connect = !connect;

    }

    public boolean isConnectAllEnabled() {
        return connectAll;
    }

    public void toggleConnectAll() {
        connectAll = !connectAll;

    }

    public boolean isAudioFeatureEnabled() {
        return snoop || microphone;
    }

    /**
     * Switching off only clears the volatile flag. The snoop thread sees it on its next pass,
     * exits, and releases the Visualizer.
     */
    public void toggleSnoop() {
        snoop = !snoop;

        if (snoop) {
            startSnoop();
        }
    }

    public boolean isSnoopEnabled() {
        return snoop;
    }

    public void setSnoopSensitivity(float f) {
        snoopSensitivity = f;
    }

    public float getSnoopSensitivity() {
        return snoopSensitivity;
    }

    public boolean isMicEnabled() {
        return microphone;
    }

    /**
     * Switching off only clears the flag. The recording loop exits after its current read and
     * releases the AudioRecord.
     */
    public void toggleMic() {
        microphone = !microphone;

        if (microphone) {
            startListening();
        }
    }

    public int getMicLevel() {
        return micLevel;
    }

    public void setMicSensitivity(int sensitivity) {
        micSensitivity = sensitivity;
    }

    public int getMicSensitivity() {
        return micSensitivity;
    }

    public boolean isScrawlShapeEnabled() {
        return scrawlShape;
    }

    public void toggleScrawlShape() {
        scrawlShape = !scrawlShape;
    }

    public void toggleGradient() {
        gradient = !gradient;
    }

    public void setColor(int c) {
        color = c;
    }

    public void setStroke(int s) {
        stroke = s;
    }

    public int getStroke() {
        return stroke;
    }

    public void setBrush(int RID) {
        brush = RID;
    }

    public int getBrush() {
        return brush;
    }

    /**
     * postInvalidate is used so this works from any thread. The system bars are tinted to the same
     * colour when a tint manager exists.
     */
    public void setBGColor(int c) {
        backgroundColor = c;
        postInvalidate();

        if (MainActivity.tintManager != null) {
            MainActivity.tintManager.setStatusBarTintColor(c);
            MainActivity.tintManager.setNavigationBarTintColor(c);
        }
    }

    public int getBGColor() {
        return backgroundColor;
    }

    public int getColor() {
        return color;
    }

    public void setStyle(int s) {
        style = s;
    }

    public int getStyle() {
        return style;
    }

    public void setMirrorMode(int s) {
        mirrorMode = s;
    }

    public int getMirrorMode() {
        return mirrorMode;
    }

    /**
     * Resets the transform to identity, which also makes onDraw skip save, restore and the canvas
     * outline.
     */
    public void cancelZoom() {
        zoomScaleFactor = 1f;
        zoomXpos = 0;
        zoomYpos = 0;
        invalidate();
    }

    /**
     * Fits the canvas along its longer side. For example, a 2000x1000 canvas in a 1000x1600 view
     * gives scale 0.5, zoomXpos -(2000-1000)/2 = -500 and zoomYpos 800-500 = 300. It does nothing
     * while the canvas size is still 0.
     */
    public void centerZoom() {
        if (width > 0 && height > 0) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            if (width > height) {
                zoomScaleFactor = viewWidth / (float) width;
                zoomXpos = -(((width) - (width * zoomScaleFactor)) / 2);
                zoomYpos = (viewHeight / 2f) - (height / 2f);
            } else {
                zoomScaleFactor = viewHeight / (float) height;
                zoomYpos = -(((height) - (height * zoomScaleFactor)) / 2);
                zoomXpos = (viewWidth / 2f) - (width / 2f);
            }

            invalidate();
        }
    }

    /**
     * Clears the layer's undo stack as well, so an undone stroke cannot be redone onto the cleared
     * layer.
     */
    public void clearPaint() {
        if (layers.get(getSelectedLayer()).undoPaintObjects != null) {
            layers.get(getSelectedLayer()).undoPaintObjects.clear();
        }

        layers.get(getSelectedLayer()).clearPaintObjects();
        layers.get(getSelectedLayer()).clearCanvas();
        // Dropping the permanent bitmap as well means onDraw shows nothing for this layer until it
        // is drawn again.
        layers.get(getSelectedLayer()).perminantBitmap = null;
        postInvalidate();
        MainActivity.layersDrawer.invalidateViews();
    }

    /**
     * Moves the newest object of the selected layer onto its own undo stack, then redraws the whole
     * layer in the background. An erased stroke cannot be subtracted from the bitmap. Any redraw
     * still running is cancelled first.
     */
    public void undo() {

        if (layers.get(getSelectedLayer()).getPaintObjects().size() > 0) {

            if (layers.get(getSelectedLayer()).undoPaintObjects == null) {
                layers.get(getSelectedLayer()).undoPaintObjects = new Vector<>();
            }

            layers.get(getSelectedLayer()).undoPaintObjects.add(layers.get(getSelectedLayer()).getPaintObjects().get(layers.get(getSelectedLayer()).getPaintObjects().size() - 1)); // ADD LAST PAINT OBJECT TO UNDO VECTOR

            layers.get(getSelectedLayer()).getPaintObjects().remove(layers.get(getSelectedLayer()).getPaintObjects().size() - 1); // REMOVE LAST PAINTOBJECT

            // Cancelling with interrupt lets the old task's onCancelled reset drawingObjects, so
            // the new task can start a full redraw.
            if (undoAsync != null) {
                undoAsync.cancel(true);
            }

            undoAsync = new undoAsync();
            undoAsync.execute();

        }
    }

    /**
     * Puts the selected layer's newest undone object back and draws only that object over the
     * existing canvas. Unlike undo, no full redraw is needed.
     */
    public void redo() {

        if (layers.get(getSelectedLayer()).undoPaintObjects != null && layers.get(getSelectedLayer()).undoPaintObjects.size() > 0) {
            layers.get(getSelectedLayer()).getPaintObjects().add(layers.get(getSelectedLayer()).undoPaintObjects.get(layers.get(getSelectedLayer()).undoPaintObjects.size() - 1)); // ADD LAST PAINTOBJECT TO MAIN VECTOR

            layers.get(getSelectedLayer()).undoPaintObjects.remove(layers.get(getSelectedLayer()).undoPaintObjects.size() - 1); // REMOVE LAST OBJECT FROM UNDO VECTOR

            new redoAsync().execute();// DRAW ASYNC WITH LAST OBJECT ADDED
        }
    }

    @SuppressLint("NewApi")
    private void init() {
        // A hardware layer is used only on SDK versions above 10.
        if (android.os.Build.VERSION.SDK_INT > 10) { // IF SDK VERSION SUPPORTS IT, USE A HARDWARE LAYER
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        // With no background drawable, onDraw paints backgroundColor itself.
        setBackgroundDrawable(null);

        p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        size = 4;
        color = Color.BLACK;

        zoomGestureDetector = new ScaleGestureDetector(MainActivity.c, new ScaleListener());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Quick scale would turn a double-tap followed by a drag into a zoom, so it is turned
            // off and such touches draw instead.
            zoomGestureDetector.setQuickScaleEnabled(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        // The canvas size is fixed here, once a layer has no canvas yet. Layers that already have
        // one keep their bitmaps.
        super.onWindowFocusChanged(focus);

        // SET BITMAP SIZE FOR LAYERS THAT HAVE NO CANVAS YET
        for (LayerView layer : layers) {

            if (layer.getCanvas() == null) {
                Log.d("LB", "onWindowFocusChanged");
                width = getWidth();
                height = getHeight();
                overlay.setSize(width, height);
                layer.setSize(width, height);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recentres on every resize, using the canvas size from the last focus change.
        centerZoom();
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    /**
     * Clears the selected layer and replays its objects in order onto c. The loop walks a clone,
     * so objects added meanwhile are ignored. It also checks the live list size, so the replay
     * stops early if objects are removed while it runs.
     */
    public void drawAllObjects(Canvas c, undoAsync undoAsync) {
        Log.d("paint", "drawAllObjects"); // FOR DEBUGGING
        layers.get(getSelectedLayer()).clearCanvas();

        @SuppressWarnings("unchecked")
        Vector<PaintObject> paintObjectsClone = (Vector<PaintObject>) layers.get(getSelectedLayer()).getPaintObjects().clone();

        for (int i = 0; i < paintObjectsClone.size()
                && i <= layers.get(getSelectedLayer()).getPaintObjects().size() - 1; i++) {
            paintObjectsClone.get(i).draw(c, undoAsync, null, false);
        }

        paintObjectsClone.clear();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        // The transform is applied only when it is not identity, and the same test decides the
        // restore at the end.
        if (zoomScaleFactor != 1f || zoomXpos != 0 || zoomYpos != 0) {
            c.save();
            c.scale(zoomScaleFactor, zoomScaleFactor, getWidth() / 2, getHeight() / 2);
            c.translate(zoomXpos, zoomYpos);
        }
        p.setColor(Color.WHITE);
        c.drawColor(backgroundColor);

        if (layers != null) {
            // Layers are drawn in list order, so index 0 is at the bottom. Within each layer, the
            // permanent bitmap goes under the live bitmap.
            for (LayerView layer : layers) {

                if (layer.getPerminantBitmap() != null)
                    c.drawBitmap(layer.getPerminantBitmap(), 0, 0, p);
                if (layer.getBitmap() != null)
                    c.drawBitmap(layer.getBitmap(), 0, 0, p);
            }
        }

        if (!overlay.isUsingObject()) {
            overlay.clearObject();
        }

        if (colorPickerPreview.showPreview) {
            colorPickerPreview.draw(c, p, getContext());
        }

        // Outlines the canvas, a black rectangle inset by 1 and then a white one at the edge,
        // whenever it is zoomed, panned or no longer matches the view size.
        if (zoomScaleFactor != 1f || zoomXpos != 0 || zoomYpos != 0 || width != getWidth() || height != getHeight()) {
            p.setStrokeWidth(Tools.numtodp(1, MainActivity.c));
            p.setColor(Color.BLACK);
            c.drawRect(1, 1, width - 1, height - 1, p);
            p.setColor(Color.WHITE);
            c.drawRect(0, 0, width, height, p);
        }

        if (zoomScaleFactor != 1f || zoomXpos != 0 || zoomYpos != 0) {
            c.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees every event first, so onScale can set edit mode and
        // justChangedScale before drawing is decided below.
        zoomGestureDetector.onTouchEvent(ev);

        // With more than one pointer, during a pinch, in edit mode or with drawing disabled, no
        // points are added and the overlay preview is cleared.
        if (ev.getPointerCount() > 1 || zoomGestureDetector.isInProgress() || isInEditMode
                || !drawToObjectEnabled) {
            overlay.clearObject();
            Log.d("paint", "else");

            if (!isInEditMode) {
                menuButton.setVisibility(View.VISIBLE);
            }
        } else if (!justChangedScale) {
            // This switch compares the unmasked action, so pointer-down and pointer-up events,
            // which carry an index in the high bits, match no case here.
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Maps the screen point to canvas space as x/scale - zoomXpos + offX, which
                    // inverts onDraw's scale about the view centre. For example, width 1000 at
                    // scale 2 gives offX (1000-500)/2 = 250, so a touch at x=400 with no pan lands
                    // at 200+250 = 450.
                    offX = (int) ((getWidth() - getWidth() / zoomScaleFactor) / 2);
                    offY = (int) ((getHeight() - getHeight() / zoomScaleFactor) / 2);

                    if (colorPicking) {
                        showColorPickerPreview(((int) (x / zoomScaleFactor) - (int) zoomXpos) + offX,
                                ((int) (y / zoomScaleFactor) - (int) zoomYpos) + offY);

                    } else {
                        incompleteDataAddition = true;
                        menuButton.setVisibility(View.GONE);
                        layers.get(getSelectedLayer()).getPaintObjects().add(new PaintObject(this, overlay));
                        layers.get(getSelectedLayer()).getPaintObjects()
                                .get(layers.get(getSelectedLayer()).getPaintObjects().size() - 1)
                                .addData(((int) (x / zoomScaleFactor) - (int) zoomXpos) + offX,
                                        ((int) (y / zoomScaleFactor) - (int) zoomYpos) + offY);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    offX = (int) ((getWidth() - getWidth() / zoomScaleFactor) / 2);
                    offY = (int) ((getHeight() - getHeight() / zoomScaleFactor) / 2);

                    if (colorPicking) {
                        showColorPickerPreview(((int) (x / zoomScaleFactor) - (int) zoomXpos) + offX,
                                ((int) (y / zoomScaleFactor) - (int) zoomYpos) + offY);
                    } else {
                        if (layers.get(getSelectedLayer()).getPaintObjects().size() > 0) {

                            // With no open stroke, for example after a second finger ended the
                            // previous one, a fresh object is started from this move.
                            if (!incompleteDataAddition) { // IF START MOVE, ADD ANOTHER OBJECT FOR MULTITOUCH
                                layers.get(getSelectedLayer()).getPaintObjects().add(new PaintObject(this, overlay));
                                layers.get(getSelectedLayer()).getPaintObjects()
                                        .get(layers.get(getSelectedLayer()).getPaintObjects().size() - 1)
                                        .addData(((int) (x / zoomScaleFactor) - (int) zoomXpos) + offX,
                                                ((int) (y / zoomScaleFactor) - (int) zoomYpos) + offY);
                                incompleteDataAddition = true;
                            } else { // JUST ADD A NEW DATA POINT TO THE MOST RECENT VECTOR
                                layers.get(getSelectedLayer()).getPaintObjects()
                                        .get(layers.get(getSelectedLayer()).getPaintObjects().size() - 1)
                                        .addData(((int) (x / zoomScaleFactor) - (int) zoomXpos) + offX,
                                                ((int) (y / zoomScaleFactor) - (int) zoomYpos) + offY);
                            }// ELSE
                        }// IF SIZE > 0
                        else {// START ADDING AN OBJECT
                            layers.get(getSelectedLayer()).getPaintObjects().add(new PaintObject(this, overlay));
                            layers.get(getSelectedLayer()).getPaintObjects()
                                    .get(layers.get(getSelectedLayer()).getPaintObjects().size() - 1)
                                    .addData(((int) (x / zoomScaleFactor) - (int) zoomXpos) + offX,
                                            ((int) (y / zoomScaleFactor) - (int) zoomYpos) + offY);
                            incompleteDataAddition = true;
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:

                    if (colorPicking) {
                        // A result of 0 means nothing was sampled. A fully transparent pixel also
                        // reads as 0, so in both cases the current colour is kept.
                        int color = hideColorPickerPreview();
                        colorPicking = false;

                        if (color != 0) {
                            this.color = color;
                        }
                    } else {
                        incompleteDataAddition = false;
                        Log.d("LC", "ACTION_UP");
                        overlay.setUsingObject(false);

                        invalidate();

                        if (!isInEditMode) {
                            menuButton.setVisibility(View.VISIBLE);
                        }

                        MainActivity.layersDrawer.invalidateViews();
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:

                    if (colorPicking) {
                        hideColorPickerPreview();
                    } else {
                        // Drops the stroke that was still open when the gesture was cancelled.
                        cancelDrawToObject();
                    }

                    break;
            }

        } else {
            justChangedScale = false;
        }

        // The pan state is saved here so that, outside edit mode, the tracking below can be undone
        // at the end.
        float lastZoomXposTemp = lastZoomXpos;
        float lastZoomYposTemp = lastZoomYpos;
        float zoomXposTemp = zoomXpos;
        float zoomYposTemp = zoomYpos;

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();

                lastZoomXpos = x;
                lastZoomYpos = y;

                // Save the ID of this pointer
                mActivePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_UP:
                mActivePointerId = INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // Calculate the distance moved
                if (!zoomGestureDetector.isInProgress() && isInEditMode) {
                    final float dx = x - lastZoomXpos;
                    final float dy = y - lastZoomYpos;

                    // The delta is divided by the scale, so the canvas moves the same screen
                    // distance as the finger. At scale 2, a 100 px drag adds 50 canvas units,
                    // which shows as 100 px.
                    zoomXpos += dx / zoomScaleFactor;
                    zoomYpos += dy / zoomScaleFactor;

                    invalidate();
                }

                lastZoomXpos = x;
                lastZoomYpos = y;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastZoomXpos = ev.getX(newPointerIndex);
                    lastZoomYpos = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        // Discards any pan made outside edit mode. If onScale switched edit mode on during this
        // event, the changes are kept.
        if (!isInEditMode) {
            lastZoomXpos = lastZoomXposTemp;
            lastZoomYpos = lastZoomYposTemp;
            zoomXpos = zoomXposTemp;
            zoomYpos = zoomYposTemp;
        }

        return true;
    }

    /**
     * Builds the flattened image of all layers once per gesture and caches it in
     * colorPickerPreview.drawing until hideColorPickerPreview drops it. Points outside the canvas
     * leave the previous sample and preview unchanged.
     */
    public void showColorPickerPreview(int x, int y) {

        if (colorPickerPreview.drawing == null) {
            Bitmap finalBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(finalBit);

            for (LayerView layer : layers) {

                if (layer.getPerminantBitmap() != null)
                    c.drawBitmap(layer.getPerminantBitmap(), 0, 0, p);
                if (layer.getBitmap() != null)
                    c.drawBitmap(layer.getBitmap(), 0, 0, p);
            }

            colorPickerPreview.drawing = finalBit;
            // A new gesture starts unsampled, so one that only touches outside keeps the colour.
            colorPickerPreview.color = 0;

        }

        if (x < colorPickerPreview.drawing.getWidth() && y < colorPickerPreview.drawing.getHeight() && x >= 0 && y >= 0) {
            int c = colorPickerPreview.drawing.getPixel(x, y);
            colorPickerPreview.x = x;
            colorPickerPreview.y = y;
            colorPickerPreview.color = c;
            colorPickerPreview.showPreview = true;
            invalidate();
        }
    }

    /**
     * Hides the ring and drops the cached composite, so the next pick builds a fresh one. It
     * returns the last sampled colour, or 0 if nothing was sampled.
     */
    public int hideColorPickerPreview() {

        colorPickerPreview.showPreview = false;
        invalidate();
        colorPickerPreview.drawing = null;
        colorPicking = false;

        return colorPickerPreview.color;
    }

    public void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
            }
        }, 0, 10);
    }

    public static int getRandomColor() {
        int R = rand.nextInt(255);
        int G = rand.nextInt(255);
        int B = rand.nextInt(255);
        return Color.argb(255, R, G, B);
    }

    public boolean isDrawingToObject() {
        return incompleteDataAddition;
    }

    /**
     * Removes the newest object only while a stroke is open, so a finished stroke is never lost by
     * a cancel.
     */
    public void cancelDrawToObject() {
        if (isDrawingToObject()) {
            if (layers.get(getSelectedLayer()).getPaintObjects().size() != 0) {
                layers.get(getSelectedLayer()).getPaintObjects()
                        .remove(layers.get(getSelectedLayer()).getPaintObjects().size() - 1);
            }

            overlay.clearObject();
            Log.d("LC", "CANCEL DRAWING"); // FOR DEBUGGING
            incompleteDataAddition = false;
        }
    }

    public void setDrawingEnabled(boolean b) {
        drawToObjectEnabled = b;
    }

    /**
     * Draws only the newest object of the selected layer onto its existing canvas, then repaints.
     */
    public class redoAsync extends AsyncTask<Integer, Void, Void> {
        /**
         * Exposes publishProgress, which is protected, to code holding the task. Each progress
         * update repaints the view and the layers list on the UI thread.
         */
        public void doProgress() {
            publishProgress();
        }

        @Override
        protected Void doInBackground(Integer... params) {

            layers.get(getSelectedLayer()).getPaintObjects()
                    .get(layers.get(getSelectedLayer()).getPaintObjects().size() - 1)
                    .draw(layers.get(getSelectedLayer()).getCanvas(), null, this, false);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            postInvalidate();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            postInvalidate();
            MainActivity.layersDrawer.invalidateViews();
        }
    }

    /**
     * Replays all objects of the selected layer in the background after an undo. Progress updates
     * repaint during the replay, and completion also refreshes the layers list.
     */
    public class undoAsync extends AsyncTask<Integer, Void, Void> {
        public void doProgress() {
            publishProgress();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            drawingObjects = false;
        }

        @Override
        protected Void doInBackground(Integer... params) {

            // If a replay is already running, this task only records the request and returns
            // without drawing.
            if (drawingObjects) {
                requestDrawingObjects = true;

            } else {
                drawingObjects = true;
                drawAllObjects(layers.get(getSelectedLayer()).getCanvas(), this);
                drawingObjects = false;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            postInvalidate();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            postInvalidate();
            MainActivity.layersDrawer.invalidateViews();
        }
    }

    /**
     * Pinch zoom. The scale is clamped to 0.1 to 10, then raised to at least 0.4, so the working
     * range is 0.4 to 10. For example, 0.5 times a factor of 0.6 gives 0.3, which becomes 0.4.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomScaleFactor *= detector.getScaleFactor();
            zoomScaleFactor = Math.max(0.1f, Math.min(zoomScaleFactor, 10.0f)); // Prevent zooming out too much & limit how much you can zoom in

            if (zoomScaleFactor < .4) {
                zoomScaleFactor = .4f;
            }

            Log.d("paint", "scaleFactor:" + zoomScaleFactor); // FOR DEBUGGING

            justChangedScale = true;

            // Entering edit mode from a pinch shows the zoom_100, zoom_center and check buttons,
            // hides the menu button, and gives the action bar a translucent background.
            if (!isInEditMode && actionBar.findViewById(R.id.zoom_100).getVisibility() != View.VISIBLE) {
                ImageButton button = (ImageButton) actionBar.findViewById(R.id.zoom_100);
                button.setVisibility(View.VISIBLE);
                button = (ImageButton) actionBar.findViewById(R.id.zoom_center);
                button.setVisibility(View.VISIBLE);
                button = (ImageButton) actionBar.findViewById(R.id.check);
                button.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);
                actionBar.setBackgroundColor(MainActivity.c.getResources().getColor(R.color.white_transparent));
                actionBar.bringToFront();
            }
            isInEditMode = true;

            // A pinch that starts with one finger already drawing removes that partial stroke.
            if (incompleteDataAddition) {

                if (layers.get(getSelectedLayer()).getPaintObjects().size() > 0) {
                    cancelDrawToObject();
                }

                incompleteDataAddition = false;
                Log.d("paint", "removed last object due to gesture"); // FOR DEBUGGING
            }
            invalidate();

            return true;
        }
    }

    /**
     * Records 16-bit mono microphone audio at 8000 Hz on a new thread. Each read of up to
     * blockSize samples sets micLevel to the highest scaled sample, until microphone is cleared.
     * On any failure the flag is cleared.
     */
    void startListening() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                int bytesRead = 0;

                try {
                    int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, audioEncoding);
                    AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfiguration, audioEncoding,
                            bufferSize);

                    short[] buffer = new short[blockSize];
                    double[] toTransform = new double[blockSize];

                    audioRecord.startRecording();
                    int i;
                    int level, max;

                    while (microphone) {
                        bytesRead = audioRecord.read(buffer, 0, blockSize);

                        for (i = 0; i < blockSize && i < bytesRead; i++) {
                            // Normalises to the range -1 to just under 1. A sample of 16384 gives
                            // 0.5, and with sensitivity 100 the level is 50.
                            toTransform[i] = buffer[i] / 32768.0; // signed 16 bit
                        }

                        Log.d("paint", "LENGTH" + toTransform.length);
                        i = 0;
                        // max starts at 0, so negative peaks are ignored and micLevel never
                        // drops below 0.
                        max = 0;

                        for (; i < toTransform.length; i++) {
                            level = (int) (toTransform[i] * micSensitivity);

                            if (max < level) {
                                max = level;
                            }
                        }

                        micLevel = max;

                        Log.d("paint", "MAX" + max);

                    }

                    micLevel = 0;

                    audioRecord.stop();
                    audioRecord.release();

                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e("AudioRecord", "Recording Failed");
                    microphone = false;
                }

            }
        }).start();

    }

    /**
     * Polls the newest FFT capture of the output mix every 50 ms on a new thread. It sets micLevel
     * to the largest scaled byte until snoop is cleared, or clears snoop if setup fails.
     */
    void startSnoop() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Log.d("paint", "vis start");
                    // Session 0 captures the global audio output mix
                    Visualizer visual = new Visualizer(0);
                    // Index 1 of the capture size range is its maximum, so each capture holds as
                    // many bytes as the Visualizer allows.
                    visual.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

                    visual.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

                        @Override
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        }

                        @Override
                        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

                            audioBytes = bytes;
                        }
                    }, Visualizer.getMaxCaptureRate(), true, true);

                    visual.setEnabled(true);

                    Log.d("paint", "LENGTH" + audioBytes.length);

                    int i;
                    int level, max;

                    while (snoop) {
                        i = 0;
                        max = 0;
                        int add;

                        // Samples every 4th byte of an even-length capture and every 5th of an odd
                        // one. A 1024-byte capture reads indices 0, 4 up to 1020, and byte 20 at
                        // sensitivity 2.5 gives level 50.
                        if (audioBytes.length % 2 == 0) {
                            add = 4;
                        } else {
                            add = 5;
                        }

                        for (; i < audioBytes.length; i += add) {
                            level = (int) (audioBytes[i] * snoopSensitivity);

                            if (max < level) {
                                max = level;
                            }
                        }

                        micLevel = max;

                        Thread.sleep(50);
                    }

                    micLevel = 0;

                    visual.setEnabled(false);
                    visual.release();

                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e("AudioRecord", "Recording Failed");
                    snoop = false;
                }

            }
        }).start();

    }

    /**
     * Static state for the colour picker ring, shared by every PaintView. The sampled point and
     * colour are set by showColorPickerPreview and read by onDraw.
     */
    static class colorPickerPreview {
        static boolean showPreview;
        static int x, y, color;
        static Bitmap drawing;

        /**
         * Draws a ring of radius 55 dp and stroke 10 dp in the sampled colour. It is drawn inside
         * onDraw's zoom transform, so x and y are canvas coordinates.
         */
        public static void draw(Canvas c, Paint p, Context ctxt) {
            p.setColor(color);
            p.setStrokeWidth(Tools.numtodp(10, MainActivity.c));
            c.drawCircle(x, y, Tools.numtodp(55, MainActivity.c), p);
        }
    }
}
