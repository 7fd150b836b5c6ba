/*
 * Records where touches land on a surface view, keeping only the most recent few, and forwards
 * each touch event to the activity set through setActivity, if one is set; getLastTouchPoint reads
 * back the newest point.
 */
package beldevel.com.base;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import beldevel.com.rundistance.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class MySurfaceView 
extends SurfaceView
implements SurfaceHolder.Callback {
	
	/**
	 * Oldest point sits at index 0 and the newest at the end; onTouchEvent caps the list at five
	 * entries.
	 */
	private List<Point> touchPointList = new ArrayList<Point>();
	private MainActivity activity = null; 
	
	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context,attrs);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
	}

	public void setActivity(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	public Point getLastTouchPoint()
	{
		// Returned as (-1,-1) until the first touch has been recorded.
		Point point = new Point(-1,-1);
		if( touchPointList.size() > 0)
		{
			point = touchPointList.get(touchPointList.size()-1);
		}
		return point;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The superclass result is returned unchanged, so recording the point does not change
		// whether the event counts as handled.
		boolean ret = super.onTouchEvent(event);
		Point p = new Point( (int)event.getX(), (int)event.getY());
		// With five points stored, the oldest is removed, leaving four, and the add below brings
		// the list back to five.
		if( touchPointList.size()>4)
		{
			touchPointList.remove(0);
		}
		touchPointList.add(p);
		// Touches are still recorded when no activity has been set; only the forwarding is
		// skipped.
		if( null != activity)
		{
			activity.onMyTouchEvent(event);
		}
		return ret;
	}	
	
}
