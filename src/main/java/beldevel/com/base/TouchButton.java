/*
 * Models a rectangular on-screen button: it hit-tests touch points against its bounds and draws
 * itself. When an off bitmap is set it draws scaled bitmaps; otherwise it draws an inset filled
 * rectangle with the title centred. Pressed state is passed to doDraw explicitly, while
 * setButtonPressed and isButtonPressed only store a flag for callers. Every constructor sizes the
 * text Paint to a quarter of the button width.
 */
package beldevel.com.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class TouchButton {
	private float  left;
	private float  right;
	private float top;
	private float bottom;
	private String title;
	private Paint paint;
	private Paint paintHigh;
	private Paint paintText;

	private float width;
	private float height;
	private boolean buttonPressed = false;
	
	private Bitmap bOn = null;
	private Bitmap bOff = null;
	
	public TouchButton( float left, float top,
					    float right, float bottom, String title,
					    Paint bg, Paint text )
	{
		buttonPressed = false;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.title = title;
		this.paint = bg;
		// With no separate pressed paint, the highlight uses bg, so pressed and released look the
		// same.
		this.paintHigh = bg;
		this.paintText = text;
		width = right-left;
		height = bottom-top;
		
		// This changes the caller's Paint object itself. Buttons sharing one text Paint end up
		// with the size set by the last one built, e.g. width 200 gives text size 50.
		paintText.setTextSize(width/4.0f);
		paintText.setTextAlign(Paint.Align.CENTER);
	}

	public TouchButton( float left, float top,
		    			float right, float bottom, String title,
		    			Paint bg, Paint text, Paint bgOn )
	{
		buttonPressed = false;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.title = title;
		this.paint = bg;
		this.paintHigh = bgOn;
		this.paintText = text;
		width = right-left;
		height = bottom-top;
		
		paintText.setTextSize(width/4.0f);
		paintText.setTextAlign(Paint.Align.CENTER);
	}
	
	
	public TouchButton( float left, float top,
						float right, float bottom)
	{
		buttonPressed = false;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.title = "";
		// Default look: light grey fill, black text, empty title.
		this.paint = new Paint();
		this.paint.setARGB(255,192,192,192);
		this.paintHigh = this.paint;
		this.paintText = new Paint();
		this.paintText.setARGB(255,0,0,0);
		width = right-left;
		height = bottom-top;
		
		paintText.setTextSize(width/4.0f);
		paintText.setTextAlign(Paint.Align.CENTER);
	}
	
	public void freeResources()
	{
		releaseBitmaps();
	}
	
	/**
	 * Old bitmaps are recycled first. Sources are scaled to the button size cut to whole pixels,
	 * e.g. width 99.6 gives 99 px, and the source bitmaps stay with the caller.
	 */
	public void setBitmaps( Bitmap off, Bitmap on )
	{
		releaseBitmaps();
		if( off != null ) {
			bOff = Bitmap.createScaledBitmap(off, (int)width, (int)height, false);
		}
		if( on != null ) {
			bOn = Bitmap.createScaledBitmap(on, (int)width, (int)height , false);
		}
	}
	
	/**
	 * After recycling, bOff is null, so doDraw falls back to the rectangle.
	 */
	private void releaseBitmaps()
	{
		if( bOn != null ) {
			bOn.recycle();
			bOn = null;
		}
		if( bOff != null ) {
			bOff.recycle();
			bOff = null;
		}
	}
	
	public boolean isInRegion( float x, float y)
	{
		boolean isIn = false;
		// Edges are inclusive, so a touch exactly on the border counts as a hit.
		if( x >= left && x <= right && y >= top && y <= bottom )
		{
			isIn = true;
		}
		return isIn;
	}
	
	public void setTitle( String title )
	{
		this.title = title;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public void doDraw( Canvas canvas )
	{
		// Bitmap mode is chosen by bOff alone; a set bOn without bOff is never drawn.
		if( bOff != null ) {
			doDrawBitmap(canvas);
		} else {
			float tsize = paintText.getTextSize();

			// Insets the rectangle by 5% on each side, e.g. left 0 and width 100 give x from 5 to
			// 95.
			canvas.drawRect(left+width*0.05f, top+height*0.05f, right-width*0.05f, bottom-height*0.05f, paint);
			// Text align is CENTER, so x is the centre. The baseline sits half a text size below
			// the vertical centre so the glyphs appear roughly centred.
			canvas.drawText(title, left+width*0.5f, top+height*0.5f+tsize*0.5f, paintText);
		}
	}
	
	public void doDraw( Canvas canvas, boolean buttonPressed )
	{
		if( bOff != null ) {
			doDrawBitmap(canvas, buttonPressed);
		} else {
			float tsize = paintText.getTextSize();
		
			Paint p = buttonPressed?paintHigh:paint;
			canvas.drawRect(left+width*0.05f, top+height*0.05f, right-width*0.05f, bottom-height*0.05f, p);
			canvas.drawText(title, left+width*0.5f, top+height*0.5f+tsize*0.5f, paintText);
		}
	}

	/**
	 * Drawn unscaled at the top-left corner because setBitmaps already scaled it to the button
	 * size.
	 */
	public void doDrawBitmap( Canvas canvas ) {
		canvas.drawBitmap(bOff, left, top, null);
	}
	
	public void doDrawBitmap(Canvas canvas, boolean buttonPressed) {
		Bitmap down = buttonPressed?bOn:bOff;
		canvas.drawBitmap(down, left, top, null);
	}
		
	
	public void setButtonPressed( boolean status )
	{
		this.buttonPressed = status;
	}
	
	public boolean isButtonPressed()
	{
		return this.buttonPressed;
	}
	
		
}
