package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;

/**
 * One stroke of touch points. The path holds quadratic segments: each earlier touch point is a
 * control point, and each segment ends midway between two consecutive touches.
 */
public class Doodle 
{
	public int color = 0xff00ff00;
	public float width = 12;
	private ArrayList<PointF> points = new ArrayList<>();
	private Path path = new Path();
	// Last point added to the path
	private PointF lastPoint = null; 
	
	public Doodle()
	{
		
	}
	
	/**
	 * Synchronized on this doodle. A point equal to the last kept point adds nothing, because with
	 * slop 0 any change in x or y is enough to keep it.
	 */
	public synchronized void addPoint(PointF p)
	{
		// The first point starts the path
		if (points.size() == 0)
		{
			lastPoint = p;
			path.moveTo(lastPoint.x, lastPoint.y);
			points.add(p);
			return;
		}
		
		float slop = 0;
		float deltaX = Math.abs(p.x - lastPoint.x);
		float deltaY = Math.abs(p.y - lastPoint.y);
		if ((deltaX > slop) || (deltaY > slop))
		{
			// Example: last (10,10) and p (20,30) curve through (10,10) and end at (15,20). The
			// path never reaches the newest touch point.
			path.quadTo(lastPoint.x, lastPoint.y, (p.x + lastPoint.x)/2, (p.y + lastPoint.y)/2);
			points.add(p);
			lastPoint = p;
		}
	}

	public int getPointCount()
	{
		return points.size();
	}
	
	public void draw(Canvas canvas, Paint paint) 
	{
		// Colour 0 draws with MULTIPLY. The paint is shared, so its xfermode is reset to null at
		// the end.
		if (this.color == 0)
		{
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		}
		// More than one point: circles at both ends and the path between them
		if (points.size() > 1)
		{
			// Circle for first point
			PointF tp = points.get(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
			canvas.drawCircle(tp.x, tp.y, width/2, paint);
			
			// Circle for last point 
			tp = points.get(points.size()-1);		
			PointF tp2 = points.get(points.size()-2);
			// The end cap sits on the midpoint of the last two points, because that is where the
			// path actually ends.
			canvas.drawCircle((tp.x + tp2.x)/2, (tp.y + tp2.y)/2, width/2, paint);

			// Connect all the points
			paint.setStrokeWidth(width);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);	
		}
		// If it's a single point, draw that point!
		else if (points.size() == 1)
		{
			// Circle for point 
			PointF tp = points.get(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
			canvas.drawCircle(tp.x, tp.y, width/2, paint);

			// Show the point
			paint.setStrokeWidth(width);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);		
		}
        paint.setXfermode(null);
	}
	/* 
	 * Draws the doodle with its points scaled by the given ratios.
	 */
	public void drawScaled(Canvas canvas, float xRatio, float yRatio, Paint paint) 
	{
		if (this.color == 0)
		{
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		}
		// Create a scaled copy of the points
		ArrayList<PointF> list = new ArrayList<PointF>();
		for (int i=0; i<points.size(); i++)
		{
            PointF pt = points.get(i);
            list.add(new PointF(pt.x * xRatio, pt.y * yRatio));
		}
		
		// A new path is built from the scaled points on every call
		if (points.size() > 1)
		{
			Path p2 = new Path();
			
		    PointF tp = list.get(0);
	        PointF last = tp;
			p2.moveTo(tp.x, tp.y);
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);

			// Circle for first point
			canvas.drawCircle(tp.x, tp.y, width*xRatio/2, paint);
			
			for (int i=1; i<list.size(); i++)
			{
			    tp = list.get(i);
				float slop = 0;
				float deltaX = Math.abs(tp.x - last.x);
				float deltaY = Math.abs(tp.y - last.y);
				if ((deltaX > slop) || (deltaY > slop))
				{
					p2.quadTo(last.x, last.y, (tp.x + last.x)/2, (tp.y + last.y)/2);
					
					// Draw the intermediate point
					canvas.drawCircle((tp.x + last.x)/2, (tp.y + last.y)/2, width*xRatio/2, paint);
				}
				else if ((deltaX == slop) || (deltaY == slop))
				{	
					// Forces a small point to be drawn
					p2.quadTo(last.x, last.y, (tp.x + last.x+1)/2, (tp.y + last.y+1)/2);
					canvas.drawCircle((tp.x + last.x+1)/2, (tp.y + last.y+1)/2, width*xRatio/2, paint);
				}
				last = tp;
			}
			
			// Actually draw the path; this is all the points connected
			paint.setStrokeWidth(width * xRatio);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(p2, paint);	
		}
		// If it's a single point, draw that point!
		else if (points.size() == 1)
		{
			// We have a path for virtually any operations, even a single point
			Path p2 = new Path();
			
			PointF tp = list.get(0);
			p2.moveTo(tp.x, tp.y);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);

			// Forces a small point to be drawn
			p2.quadTo(tp.x, tp.y, (tp.x + tp.x+1)/2, (tp.y + tp.y+1)/2);
			canvas.drawCircle((tp.x + tp.x+1)/2, (tp.y + tp.y+1)/2, width*xRatio/2, paint);
			paint.setStrokeWidth(width * xRatio);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(p2, paint);		
		}
        paint.setXfermode(null);
	}
}
