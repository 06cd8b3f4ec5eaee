/*
 * Lets the user draw freehand strokes on a transparent surface layered over the collage, and keeps
 * their undo and redo state. While editing is on, touch events build a Doodle point by point.
 * Finished strokes join doodleList, which redraw paints in full after clearing the surface.
 * currentDoodleList, redoDoodleList and backupDoodleList hold the undo history, and editBackupList
 * holds the snapshot taken when editing began. The DoodleListener is told of each change to that
 * state. undo, redo and drawAll synchronize on the view, so a redraw never reads the lists while
 * an undo or redo is changing them.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.fendaro.collage.R;

import java.util.ArrayList;

public class DoodleView extends SurfaceView implements SurfaceHolder.Callback 
{
	/**
	 * Every committed stroke, painted in list order by drawAll.
	 */
	public ArrayList<Doodle> doodleList = new ArrayList<Doodle>();
	/**
	 * Undone strokes, with the most recently undone first. redo takes from index 0, and starting a
	 * new stroke empties the list.
	 */
	protected ArrayList<Doodle> redoDoodleList = new ArrayList<Doodle>();
	/**
	 * Strokes removed by saveAndClear. undo puts them back only while doodleList is empty, and
	 * starting a new stroke discards them.
	 */
	protected ArrayList<Doodle> backupDoodleList = new ArrayList<Doodle>();
	protected ArrayList<Doodle> editBackupList = new ArrayList<Doodle>();
	/**
	 * Strokes drawn in the current session. Only these can be undone one at a time.
	 */
	protected ArrayList<Doodle> currentDoodleList = new ArrayList<Doodle>();
	/**
	 * The stroke under the finger. drawAll paints it on top of doodleList, but it joins the lists
	 * only when the touch ends.
	 */
	protected Doodle currentDoodle;
	private float lineWeight = 12;
	private int lineColor = Color.RED;
	private Paint paint = new Paint();
	private Activity activity;
    private DoodleListener listener;
	
	private boolean canDraw = false;
	public boolean drawingDone = true;
    private int viewWidth;
    private int viewHeight;
    private SurfaceHolder holder;
    /**
     * Pixel size of one weight step, read from the doodle_weight dimension; setLineWeight
     * multiplies it.
     */
    private int weightUnit;

    @TargetApi(Build.VERSION_CODES.ECLAIR)
	public DoodleView(Activity activity, DoodleListener listener)
	{
		super(activity);
        this.activity = activity;
        this.listener = listener;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            ViewHelper.getInstance().configureView(this);
        }

        paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
        // The surface sits on top with a transparent format, so clearing it to TRANSPARENT leaves
        // only the strokes visible.
        setZOrderOnTop(true);
		holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);
		weightUnit = activity.getResources().getDimensionPixelSize(R.dimen.doodle_weight);
        // This must come after weightUnit is read; otherwise the weight would be computed from
        // zero.
        setLineWeight(6);
	}

	public int getNameRes()
	{
		return R.string.draw_text;
	}

	public ArrayList<Doodle> getDoodleList()
	{
		return doodleList;
	}

	public ArrayList<Doodle> getRedoDoodleList()
	{
		return redoDoodleList;
	}

	public ArrayList<Doodle> getCurrentDoodleList()
	{
		return currentDoodleList;
	}
	
	public boolean isCanEdit() 
	{
		return canDraw;
	}
	
	public void setCanEdit(boolean canEdit) 
	{
        // The layout changes only on a real toggle. While editing, the logo is hidden and the
        // canvas bottom margin grows by the ad layout height. When editing ends, the logo returns
        // and the margin goes back to its plain value.
        if ((canDraw != canEdit) && activity != null)
        {
            View logo = activity.findViewById(R.id.logo_layout);
            if (logo != null)
            {
                logo.setVisibility(canEdit ? View.GONE : View.VISIBLE);
            }
            View canvasLayout = activity.findViewById(R.id.canvasLayout);
            if (canvasLayout != null)
            {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) canvasLayout.getLayoutParams();
                if (lp != null)
                {
                    Resources res = getResources();
                    int margin = res.getDimensionPixelSize(R.dimen.mergelayout_marginBottom);
                    lp.bottomMargin = canEdit ? margin + res.getDimensionPixelSize(R.dimen.ad_layout_height) : margin;
                }
            }
        }

        if (canEdit && !canDraw)
        {
            // Taken only when editing switches on: the draw and mosaic buttons call this again
            // while it is on (a second tap on draw shuts the panels without ending it).
            // restoreEdits puts these doodles back.
            editBackupList.addAll(doodleList);
        }

        canDraw = canEdit;
        listener.onCanEditChanged(canEdit);
	}

	public void redraw() 
	{
		// redraw surface
        Canvas canvas = holder.lockCanvas();
        if(canvas != null) 
        {
			// clear screen 
	        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	        drawAll(canvas);

	        // release canvas lock
	        holder.unlockCanvasAndPost(canvas);	
        }
	}
	
	public void drawAll(Canvas canvas) 
	{
        synchronized(this)
		{
			for (int i=0; i<doodleList.size(); i++)
			{
				doodleList.get(i).draw(canvas, paint);
			}
			
			if (currentDoodle != null)
			{
				currentDoodle.draw(canvas, paint);
			}	        
		}
	}
	
	public synchronized void undo()
	{
		// If a clear is pending, undo only restores the cleared strokes, and does nothing when
		// doodleList is not empty. Otherwise the newest session stroke moves to the front of the
		// redo list. Example: with A then B drawn, two undos leave redo as [B] and then [A, B],
		// and the next redo re-adds A first.
		if (backupDoodleList.size() > 0)
		{
			if (doodleList.size() == 0)
			{
				doodleList.addAll(backupDoodleList);
				backupDoodleList.clear();
                listener.onHasDoodlesChanged(true);
				redraw();				
			}
		}
		else if (currentDoodleList.size() > 0)
		{
			Doodle d = currentDoodleList.get(currentDoodleList.size() - 1);
			redoDoodleList.add(0, d);
			currentDoodleList.remove(d);
			doodleList.remove(d);
			if (doodleList.size() == 0)
			{
                listener.onHasDoodlesChanged(false);
			}
			redraw();
		}
	}
	
	public synchronized boolean redo()
	{
		// Returns whether a stroke was restored.
		boolean isSuccess = false;
		if (redoDoodleList.size() > 0)
		{
			currentDoodleList.add(redoDoodleList.get(0));
			doodleList.add(redoDoodleList.get(0));
            listener.onHasDoodlesChanged(true);
			redoDoodleList.remove(0);
			redraw();
			isSuccess = true;
		}
		return isSuccess;
	}
	
	// Discards the edits and restores the doodles from before editing
	public void restoreEdits()
	{
		// Every history list is emptied, so undo and redo cannot reach strokes from the abandoned
		// session. The colour goes back to red and the weight to 6 steps.
		backupDoodleList.clear();
		doodleList.clear();
		redoDoodleList.clear();
		currentDoodleList.clear();
		doodleList.addAll(editBackupList);
		editBackupList.clear();
		setLineColor(Color.RED);
		setLineWeight(6);
		redraw();
        listener.onEditingEnded(false);
	}

	public void keepEdits()
	{
		// The strokes stay in doodleList unchanged, so no redraw is needed; only the history and
		// the pen settings are reset.
		backupDoodleList.clear();
		editBackupList.clear();
		currentDoodleList.clear();
		redoDoodleList.clear();
		setLineColor(Color.RED);
		setLineWeight(6);
        listener.onEditingEnded(true);
	}

    public void saveAndClear()
    {
        // undo can bring these strokes back until a new stroke starts, so undo is reported as
        // available.
        backupDoodleList.addAll(doodleList);
        doodleList.clear();
        redoDoodleList.clear();
        listener.onUndoStateChanged(true);
        listener.onHasDoodlesChanged(false);
        redraw();
    }

    public void setLineWeight(float f)
	{
		// f counts weight steps: with doodle_weight at 2 px, setLineWeight(6) gives a 12 px line.
		// Strokes already started keep the width they were given.
		lineWeight = weightUnit * f;
	}
	
	public void setLineColor(int color)
	{
		lineColor = color;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
        boolean shouldProcessEvent = false;
        // Outside edit mode the method returns false and the event is not consumed.
        // onDrawingChanged(false) is sent on every event handled in edit mode.
        if (activity != null && !activity.isFinishing() && canDraw)
        {
            listener.onDrawingChanged(false);
            float x = ev.getX();
            float y = ev.getY();

            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // A new stroke takes the current weight and colour and ends any redo history.
                    // If a clear is pending, the stroke also drops the cleared strokes and the
                    // session list, so the cleared strokes can no longer be undone.
                    drawingDone = false;
                    currentDoodle = new Doodle();
                    currentDoodle.width = lineWeight;
                    currentDoodle.color = lineColor;

                    if (redoDoodleList.size() > 0)
                    {
                        redoDoodleList.clear();
                    }

                    if (backupDoodleList.size() > 0)
                    {
                        currentDoodleList.clear();
                        backupDoodleList.clear();
                    }

                    currentDoodle.addPoint(new PointF(x, y));
                    shouldProcessEvent = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (canDraw)
                    {
                        currentDoodle.addPoint(new PointF(x, y));
                        redraw();
                    }
                    shouldProcessEvent = true;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    drawingDone = true;
                    // An up or cancel with no stroke in progress only marks drawing as done.
                    if (currentDoodle == null || !canDraw || currentDoodle.getPointCount() <= 0)
                    {
                        break;
                    }

                    // The lift position becomes the last point before the stroke is committed to
                    // both the session list and doodleList.
                    currentDoodle.addPoint(new PointF(x, y));

                    if (redoDoodleList.size() == 0)
                    {
                        listener.onUndoStateChanged(true);
                    }

                    if (backupDoodleList.size() == 0)
                    {
                        listener.onHasDoodlesChanged(true);
                    }

                    currentDoodleList.add(currentDoodle);
                    doodleList.add(currentDoodle);
                    currentDoodle = null;
                    redraw();

                    shouldProcessEvent = true;
                    break;
            }

            if (!shouldProcessEvent)
            {
                // Any action other than down, move, up and cancel goes to the default SurfaceView
                // handling.
                shouldProcessEvent = super.onTouchEvent(ev);
            }
        }
		return shouldProcessEvent;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		redraw();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		
	}

	public int getViewWidth()
	{
		return viewWidth;
	}

	public void setViewWidth(int viewWidth)
	{
		this.viewWidth = viewWidth;
	}

	public int getViewHeight()
	{
		return viewHeight;
	}

	public void setViewHeight(int viewHeight)
	{
		this.viewHeight = viewHeight;
	}

    /**
     * Callbacks for the host's controls. They report edit mode switching on or off, undo
     * availability, whether any doodles exist, and whether edits were kept or discarded when
     * editing ends.
     */
    public interface DoodleListener {
        public void onCanEditChanged(boolean enabled);
        public void onDrawingChanged(boolean drawEnabled);
        public void onUndoStateChanged(boolean enabled);
        public void onHasDoodlesChanged(boolean hasDoodles);
        public void onEditingEnded(boolean kept);
    }
}
