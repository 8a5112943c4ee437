/*
 * Shows a bitmap stretched over an evenly spaced grid of vertices and lets touch gestures move the
 * inner vertices to warp the image. The constructors size the grid from Edit_Activity.warpSize.
 * setWarpBitmap copies the bitmap and calls initPaints, which lays out the vertices. onTouchEvent
 * turns each touch into bitmap coordinates and, depending on the mode set by setMode, pulls,
 * pushes, drags or restores the vertices near it. onDraw renders the warped vertices with
 * drawBitmapMesh, while the inner animator classes grow or shrink a circle drawn at the touch
 * point.
 */
package brinofen.bodyshapephotoeditor.Subfile;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import brinofen.bodyshapephotoeditor.Activity.Edit_Activity;

import java.util.ArrayList;
import java.util.List;

public class WarpView extends View
{
    /**
     * When true, onDraw draws the mesh's lines and vertex points over the image.
     */
    public boolean showGrid;

    private Bitmap sourceBitmap;
    private Bitmap outputBitmap;

    /**
     * Number of mesh vertices, (w + 1) * (h + 1). Each vertex takes two floats in the coordinate
     * arrays.
     */
    private int vertexCount;
    /**
     * Floats per vertex row when width and height are equal, as the constructors make them: 20
     * cells give 21 vertices, so 42 floats.
     */
    private int rowLength;
    /**
     * 0 pulls vertices toward the touch, 1 pushes them away, 2 drags them along the finger's
     * motion, and 3 returns them towards their start.
     */
    private int mode;
    private Paint outlinePaint;

    private int meshWidth;

    private List<PointF> touchPoints;

    /**
     * Radius of the touch circle, in bitmap units, written by the animator update listeners.
     */
    int radius;
    /**
     * Latest touch in bitmap coordinates, which is where onDraw centres the circle.
     */
    float touchX;
    float touchY;

    /**
     * While true, onDraw draws the circle and invalidates again on every frame.
     */
    public boolean animating = false;

    private Paint gridPaint;
    /**
     * Vertex x,y pairs that drawBitmapMesh renders.
     */
    private float[] meshCoords;
    /**
     * Start positions of the vertices, used by mode 3 to undo warps.
     */
    private float[] originalCoords;
    /**
     * Becomes the same array as meshCoords in fillGridVertices, so warping through it changes what
     * is drawn. It is null until then.
     */
    private float[] warpedCoords;

    private int gridSize;

    float gridSizeF = 0;
    private int gridHeight;

    private float offsetX;
    private float offsetY;

    private float scale;

    RectF tempRect;
    private Paint clearPaint;
    private Paint maskPaint;

    /**
     * Created as an identity matrix in initGrid and applied to every touch after the
     * screen-to-bitmap step.
     */
    private Matrix gridMatrix;
    private int touchMeshX;
    private int touchMeshY;
    /**
     * Holds the x shift given to the last vertex visited by a pull or push pass.
     */
    float lastShift = 0.0f;

    public WarpView(Context context)
    {
        super(context);
        // Example: warpSize 120 gives 20 × 20 cells, which is 441 vertices and 882 floats.
        initGrid(Edit_Activity.warpSize/6, Edit_Activity.warpSize/6);
    }

    public WarpView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initGrid(Edit_Activity.warpSize/6, Edit_Activity.warpSize/6);
    }

    public WarpView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initGrid(Edit_Activity.warpSize/6, Edit_Activity.warpSize/6);
    }

    // Pulls the vertices near (tx, ty) back towards their original positions.
    private void relaxVerticesAt(float tx, float ty)
    {
        // Returns early until fillGridVertices has run.
        if (warpedCoords == null) return;

        float[] w = warpedCoords;
        float[] o = originalCoords;
        // Starts at the second vertex row and stops before the last row, so the top and bottom
        // edges never move.
        for (int i = rowLength; i < rowLength * gridSize; i += 2)
        {
            // Skips each row's first vertex (offset 0) and last vertex (offset 2 * gridSize when
            // width equals height), which keeps the left and right edges fixed.
            if (i%rowLength == 0 || i%rowLength == gridSize+gridHeight) continue;

            float px = w[i + 0];
            float py = w[i + 1];
            float ox = o[i + 0];
            float oy = o[i + 1];

            float dx = tx - px;
            float dy = ty - py;

            double dist = Math.sqrt(dx * dx + dy * dy);
            // Weight falls from 1 at the touch to 0 at distance gridSize / 2, using integer
            // division. With gridSize 20, a vertex 5 units away gets weight 0.5.
            float weight = (float) (1f - dist / (gridSize / 2));
            if (weight < 0f) weight = 0f;

            // Moves the vertex that fraction of the way back to its original spot, so a weight of
            // 1 restores it fully.
            w[i + 0] += weight * (ox - px);
            w[i + 1] += weight * (oy - py);
        }
    }

    private void initGrid(int w, int h)
    {
        // Kept as a float so fillGridVertices divides without truncating.
        gridSizeF = w;

        meshCoords = null;
        originalCoords = null;
        warpedCoords = null;
        touchPoints = null;
        gridMatrix = null;
        tempRect = null;

        gridSize = w;
        gridHeight = h;
        // Resets the coordinate arrays. The old warp is dropped, and warpedCoords stays null until
        // fillGridVertices runs.
        rowLength = (gridSize + 1) + (gridHeight + 1);
        meshWidth = w;
        vertexCount = (w + 1) * (h + 1);

        showGrid = false;
        meshCoords = new float[vertexCount * 2];
        originalCoords = new float[vertexCount * 2];
        gridMatrix = new Matrix();

        offsetX = 0;
        offsetY = 0;

        tempRect = new RectF();
        touchPoints = new ArrayList<>();
        touchMeshX = -9999;
    }

    private static void setVertex(float[] verts, int i, float x, float y)
    {
        verts[i*2+0] = x;
        verts[i*2+1] = y;
    }

    private void fillGridVertices()
    {
        // The mesh spans Edit_Activity.bWidth × bHeight, read at call time. drawBitmapMesh
        // stretches the bitmap over that area.
        float w = Edit_Activity.bWidth;
        float h = Edit_Activity.bHeight;

        int index = 0;
        for (int y = 0; y <= gridSize; y++)
        {
            // Example: with h = 800 and 20 cells, the rows fall every 40 units: 0, 40 … 800.
            float fy = h * y / gridSizeF;
            for (int x = 0; x <= gridSize; x++)
            {
                float fx = w * x / gridSizeF;

                setVertex(meshCoords, index, fx, fy);
                setVertex(originalCoords, index, fx, fy);


                // Aliases warpedCoords to meshCoords, so touch edits show up on screen.
                warpedCoords = meshCoords;
                index += 1;
            }
        }
    }

    public Bitmap getWarpBitmap() {

        return outputBitmap;
    }

    public final void initPaints()
    {
        setFocusable(true);

        gridPaint = new Paint();
        gridPaint.setColor(Color.BLACK);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);

        // onDraw checks this paint for null to tell whether initPaints has run.
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        maskPaint = new Paint();
        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.FILL);

        outlinePaint  = new Paint();
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint .setColor(Color.GREEN);
        outlinePaint .setAntiAlias(true);


        // Refills every vertex at its even spacing, which wipes out any earlier warp.
        fillGridVertices();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Draws nothing until a bitmap is set and initPaints has run.
        if (sourceBitmap != null && !sourceBitmap.isRecycled() && clearPaint != null)
        {
            int viewW = getWidth();
            int viewH = getHeight();

            int bmpW = sourceBitmap.getWidth();
            int bmpH = sourceBitmap.getHeight();

            // Ratio of the larger view side to the larger bitmap side
            scale = (float) Math.max(viewW, viewH) / Math.max(bmpW, bmpH);

            // Scales first and then translates, so the offsets are in screen pixels. Everything
            // drawn afterwards uses bitmap coordinates.
            Matrix bitmapToScreen = new Matrix();
            bitmapToScreen.postScale(scale, scale);
            bitmapToScreen.postTranslate(offsetX, offsetY);
            canvas.concat(bitmapToScreen);



            // Uses gridSize for both mesh width and height, so meshCoords must hold (gridSize +
            // 1)² vertices.
            canvas.drawBitmapMesh(sourceBitmap, gridSize, gridSize, meshCoords, 0, null, 0, null);

            // The inverse maps screen rectangles back into bitmap space, because the canvas is
            // already transformed.
            Matrix screenToBitmap = new Matrix(bitmapToScreen);
            screenToBitmap.invert(screenToBitmap);

            // Blacks out the screen margins outside the offsets: left, right, top, then bottom.
            tempRect.set(0, 0, offsetX, viewH);
            screenToBitmap.mapRect(tempRect);
            canvas.drawRect(tempRect, maskPaint);

            tempRect.set(viewW - offsetX, 0, viewW, viewH);
            screenToBitmap.mapRect(tempRect);
            canvas.drawRect(tempRect, maskPaint);

            tempRect.set(0, 0, viewW, offsetY);
            screenToBitmap.mapRect(tempRect);
            canvas.drawRect(tempRect, maskPaint);

            tempRect.set(0, viewH - offsetY, viewW, viewH);
            screenToBitmap.mapRect(tempRect);
            canvas.drawRect(tempRect, maskPaint);


            if (showGrid)
            {
                int index=0;
                // Joins each vertex to the next one. x % (gridSize + 1), the vertices per row,
                // stops a row's last vertex from being joined to the next row's first.
                for(int x=1; index < (meshCoords.length-2); index+=2,x++)
                {
                    if(x%(gridSize+1)!=0)
                        canvas.drawLine(meshCoords[index], meshCoords[index + 1], meshCoords[index + 2],
                            meshCoords[index + 3], gridPaint);
                }

                index = 0;
                // index + rowLength is the same vertex one row down. The bound stops before the
                // last row, which has nothing below it.
                for(; index < (meshCoords.length-(rowLength+1));index+=2)
                {
                    canvas.drawLine(meshCoords[index], meshCoords[index+1], meshCoords[index+rowLength], meshCoords[(index+rowLength)+1], gridPaint);
                }
                // Marks each vertex with a point in gridPaint.
                canvas.drawPoints(meshCoords, gridPaint);

            }

        }
        // The circle is drawn in the same transformed space as touchX and touchY when a bitmap is
        // shown. Calling invalidate keeps frames coming while the animation runs.
        if (animating)
        {
            canvas.drawCircle(touchX, touchY, radius, outlinePaint);
            invalidate();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A new gesture starts a fresh point history for mode 2.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchPoints.clear();
        }

        float[] bmpCoords = new float[2];
        // Undoes the view's translate and scale: (screen − offset) / scale gives bitmap
        // coordinates.
        bmpCoords[0] = -offsetX / scale + event.getX() / scale;
        bmpCoords[1] = -offsetY / scale + event.getY() / scale;
        gridMatrix.mapPoints(bmpCoords);

        touchMeshX = (int) bmpCoords[0];
        touchMeshY = (int) bmpCoords[1];
        touchX = bmpCoords[0];
        touchY = bmpCoords[1];

        // Pull runs on every event of the gesture (down, move and up), and each event starts its
        // own animator.
        if (mode == 0) {
            // The circle shrinks from half a grid step (warpSize / 12) to 0 over 500 ms.
            ValueAnimator valueAnimator = ValueAnimator.ofInt((Edit_Activity.warpSize / 6) / 2, 0);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new PullCircleUpdater(this));
            valueAnimator.addListener(new PullCircleListener(this));
            valueAnimator.start();


            float tx = bmpCoords[0];
            float ty = bmpCoords[1];
            if (warpedCoords != null) {
                // Only 5% of the weight is applied per event, so the effect builds as the finger
                // moves. With gridSize 20, a vertex 4 units away moves (1 − 4/10) × 0.05 = 3% of
                // the way toward the touch.
                float strength = 0.05f;
                float[] w = warpedCoords;
                for (int i = rowLength; i < rowLength * gridSize; i += 2) {
                    if (i % rowLength == 0 || i % rowLength == gridSize + gridHeight) continue;

                    float px = w[i + 0];
                    float py = w[i + 1];

                    float dx = tx - px;
                    float dy = ty - py;

                    double dist = Math.sqrt(dx * dx + dy * dy);
                    float weight = (float) (1f - dist / (gridSize / 2));
                    if (weight < 0f) weight = 0f;
                    weight *= strength;

                    // Adding the offset to the touch moves the vertex toward the finger.
                    w[i + 0] += weight * dx;
                    w[i + 1] += weight * dy;
                    // Overwritten on each pass, so it ends with the value for the last inner
                    // vertex.
                    lastShift = weight * dx;
                }
            }
        }

        if (mode == 1) {
            // The push circle grows from 0 to warpSize / 12 instead of shrinking.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (Edit_Activity.warpSize / 6) / 2);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new PushCircleUpdater(this));
            valueAnimator.addListener(new PushCircleListener(this));
            valueAnimator.start();

            float tx = bmpCoords[0];
            float ty = bmpCoords[1];
            if (warpedCoords != null) {
                float strength = 0.05f;
                float[] w = warpedCoords;
                for (int i = rowLength; i < rowLength * gridSize; i += 2) {
                    if (i % rowLength == 0 || i%rowLength == gridSize+gridHeight) continue;

                    float px = w[i + 0];
                    float py = w[i + 1];

                    float dx = tx - px;
                    float dy = ty - py;

                    double dist = Math.sqrt(dx * dx + dy * dy);
                    float weight = (float) (1f - dist / (gridSize / 2));
                    if (weight < 0f) weight = 0f;
                    weight *= strength;

                    lastShift = weight * dx;

                    // Subtracting moves the vertex away from the touch, the mirror of mode 0.
                    w[i + 0] -= weight * dx;
                    w[i + 1] -= weight * dy;
                }
            }
        }

        if (mode == 2)
        {
            float tx = bmpCoords[0];
            float ty = bmpCoords[1];
            if (warpedCoords != null)
            {
                touchPoints.add(new PointF(tx, ty));
                // Keeps at most the 10 latest points as a sliding window.
                if (touchPoints.size() > 10) touchPoints.remove(0);

                if (touchPoints.size() >= 2)
                {
                    float lastX = touchPoints.get(0).x;
                    float lastY = touchPoints.get(0).y;
                    float deltaX = 0;
                    float deltaY = 0;
                    // The step sums collapse to the last point minus the first.
                    for (int i = 1; i < touchPoints.size(); i++)
                    {
                        float x = touchPoints.get(i).x;
                        float y = touchPoints.get(i).y;
                        deltaX += (x - lastX);
                        deltaY += (y - lastY);
                        lastX = x;
                        lastY = y;
                    }
                    // Divides by the number of points, not the number of steps. Example: 10 points
                    // moving from x = 0 to x = 90 give 90 / 10 = 9.
                    deltaX /= touchPoints.size();
                    deltaY /= touchPoints.size();

                    float strength = 0.5f;
                    float[] w = warpedCoords;

                    for (int i = rowLength; i < rowLength * gridSize; i += 2)
                    {
                        if (i%rowLength ==0 || i%rowLength == gridSize+gridHeight) continue;

                        float px = w[i + 0];
                        float py = w[i + 1];

                        float dx = tx - px;
                        float dy = ty - py;

                        double dist = Math.sqrt(dx * dx + dy * dy);
                        float weight = (float) (1f - dist / (gridSize / 2));
                        if (weight < 0f) weight = 0f;
                        weight *= strength;

                        // Nearby vertices shift along the averaged motion, scaled by up to half
                        // the weight.
                        w[i + 0] += weight * deltaX;
                        w[i + 1] += weight * deltaY;
                    }
                }
            }
            // Drag and restore show no circle.
            animating = false;
        }
        if (mode == 3)
        {
            float tx = bmpCoords[0];
            float ty = bmpCoords[1];
            relaxVerticesAt(tx, ty);
            animating = false;
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        invalidate();
        return true;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setWarpBitmap(Bitmap bitmap) {
        // Draws from a mutable ARGB_8888 copy rather than the caller's bitmap. setHasAlpha is
        // called on the caller's bitmap, not on the copy.
        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.setHasAlpha(true);

        // Rebuilds the mesh, so Edit_Activity.bWidth and bHeight must already hold the wanted
        // size, and any earlier warp is lost.
        initPaints();

    }
    /**
     * Turns the circle on when the pull animator starts, and off when it ends, is cancelled or
     * repeats.
     */
    class PullCircleListener implements Animator.AnimatorListener {
        final WarpView warpView;

        PullCircleListener(final WarpView warpView) {
            this.warpView = warpView;
        }

        @Override
        public final void onAnimationStart(Animator animation) {
            warpView.animating = true;
            warpView.invalidate();
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
            warpView.animating = false;
            warpView.invalidate();
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
            warpView.animating = false;
            warpView.invalidate();
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            warpView.animating = false;
            warpView.invalidate();
        }
    }

    class PullCircleUpdater implements ValueAnimator.AnimatorUpdateListener {
        final WarpView warpView;

        PullCircleUpdater(final WarpView warpView) {
            this.warpView = warpView;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            // ofInt produces Integer values, so the cast is to Integer.
            warpView.radius = (Integer) animation.getAnimatedValue();
            warpView.animating = true;
            warpView.invalidate();
        }
    }

    /**
     * Same lifecycle handling as PullCircleListener, for the push circle.
     */
    class PushCircleListener implements Animator.AnimatorListener {
        final WarpView warpView;

        PushCircleListener(final WarpView warpView) {
            this.warpView = warpView;
        }

        @Override
        public final void onAnimationStart(Animator animation) {
            warpView.animating = true;
            warpView.invalidate();
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
            warpView.animating = false;
            warpView.invalidate();
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
            warpView.animating = false;
            warpView.invalidate();
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            warpView.animating = false;
            warpView.invalidate();
        }
    }

    /**
     * Same work as PullCircleUpdater, for the growing push circle.
     */
    class PushCircleUpdater implements ValueAnimator.AnimatorUpdateListener {
        final WarpView warpView;

        PushCircleUpdater(final WarpView warpView) {
            this.warpView = warpView;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            warpView.radius = (Integer) animation.getAnimatedValue();
            warpView.animating = true;
            warpView.invalidate();
        }
    }

}
