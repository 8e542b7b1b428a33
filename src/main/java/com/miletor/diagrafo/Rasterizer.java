/*
 * Turns circle, ellipse and arc shapes into individual points and passes each one to a Pixelize
 * callback. circle and ellipse both call the four-argument arc, which samples the full 0–360
 * degree range one degree at a time and rounds each point to whole coordinates. circlex instead
 * uses an incremental midpoint decision variable and mirrors each computed point into all eight
 * octants.
 */
package com.miletor.diagrafo;

public class Rasterizer {
	
	private Pixelize pixelize;
	
	public Rasterizer(Pixelize pixelize)
	{
		this.pixelize = pixelize;
	}
	
	/**
	 * If no callback was supplied, every point is dropped silently.
	 */
	private void putPixel(float x, float y)
	{
		if (pixelize != null)
			pixelize.putPixel(x, y);
	}
	
	/**
	 * Given one offset (x, y), this plots it with x and y swapped and with every sign combination,
	 * so one octant covers the whole circle.
	 */
	private void circlePoint(float xc, float yc, float x, float y)
	{
		putPixel(xc+x,yc+y);
		putPixel(xc+y,yc+x);
		putPixel(xc-y,yc+x);
		putPixel(xc-x,yc+y);
		putPixel(xc-x,yc-y);
		putPixel(xc-y,yc-x);
		putPixel(xc+y,yc-x);
		putPixel(xc+x,yc-y);
	}
	
	/**
	 * Worked example for r = 5: Pk starts at -4, then goes to -1 at x=1 and to 4 at x=2. Next, x=3
	 * and y=4 give Pk=3, then x=4 and y=3 end the loop once that point is plotted.
	 */
	public void circlex(float xc, float yc, float r)
	{
		float x = 0.0f;
		float y = r;
		float Pk = 1 - r;
		circlePoint(xc,yc,x,y);
		while(x < y)
		{
			if( Pk < 0 )
			{
				x += 1.0f;
				Pk = Pk + 2.0f * x + 1;
			} 
			else 
			{
				x += 1; y -= 1;
				Pk = Pk + 2 * (x - y) + 1;
			}
			circlePoint(xc,yc,x,y);
		}
	}
	
	/**
	 * Angles are in degrees. Going up, the loop stops before to; going down, it includes to. step
	 * must be positive for either loop to end.
	 */
	public void arc(float xc, float yc, float a, float b, int from, int to, int step)
	{
		int x,y;
        float theta;
        if (from < to) {
	        for(int i = from; i < to; i += step)
	        {
	                theta = (float) (i * Math.PI / 180);
	                
	                x = (int) Math.round( xc + a * Math.cos(theta) );
	                y = (int) Math.round( yc + b * Math.sin(theta) );
	                putPixel(x,y);
	        }
        } else {
	        for(int i = from; i >= to; i -= step)
	        {
	                theta = (float) (i * Math.PI / 180);
	                
	                x = (int) Math.round( xc + a * Math.cos(theta) );
	                y = (int) Math.round( yc + b * Math.sin(theta) );
	                putPixel(x,y);
	        }
        }
	}
	
	/**
	 * Plots the points for angles 0 through 359, 360 points in total.
	 */
	public void arc(float xc, float yc, float a, float b)
	{
		arc(xc,yc,a,b,0,360,1);
	}
	
	public void circle(float xc, float yc, float r)
	{
		arc(xc,yc,r,r);
	}
	
	public void ellipse(float xc, float yc, float a, float b)
	{
		arc(xc,yc,a,b);
	}
	
	/**
	 * Receives each point the rasterizer produces.
	 */
	public interface Pixelize
	{
		public void putPixel(float x, float y);
	}
}
