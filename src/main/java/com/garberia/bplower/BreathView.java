/*
 * Draws a vertical gauge: a faint outlined box with a filled bar that rises from the bottom to the
 * height drawH. ActivityMain pushes the height and colour it gets from the service through
 * setDrawH and setBcolor. getBvHeight reports the height the view had at its last draw.
 */
package com.garberia.bplower;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class BreathView extends View {
	/**
	 * Index 0 is the translucent outline; index 1 is the fill, whose colour setBcolor changes.
	 */
	private Paint paints[] = new Paint[2];
	private float drawH = 0;
	/**
	 * Cached from the last onDraw, so it is 0 until the view first draws.
	 */
	private float bvHeight = 0;
	private float bvWidth = 50;
	private int bcolor = Color.BLUE;

	public BreathView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BreathView(Context context) {
		this(context, null);
	}

	public BreathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paints[0] = new Paint();
		paints[0].setColor(Color.BLACK);
		paints[0].setAlpha(60);
		paints[0].setStyle(Style.STROKE);

		paints[1] = new Paint();
		paints[1].setColor(bcolor);
		paints[1].setStyle(Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Falls back to 50 by 150 pixels when the parent leaves the size open.
		int width = resolveSize(50, widthMeasureSpec);
		int height = resolveSize(150, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		bvHeight = getHeight();
		bvWidth = getWidth();

		canvas.drawRect(0.5f, 0.5f, bvWidth - 0.5f, bvHeight - 0.5f, paints[0]);
		// The fill sits inside a 1-pixel inset, measured up from the bottom. Example: height 150
		// and drawH 49 give a top of 100 and a bottom of 149.
		canvas.drawRect(1f, bvHeight - drawH - 1f, bvWidth - 1f, bvHeight - 1f,
				paints[1]);
	}

	public float getDrawH() {
		return drawH;
	}

	public void setDrawH(float h) {
		drawH = h;
		// postInvalidate lets callers off the UI thread request a redraw; setBcolor does not
		// invalidate, so a new colour appears on the next draw.
		postInvalidate();
	}

	public float getBvHeight() {
		// Minus 1 matches the fill's inset at the bottom edge.
		return bvHeight - 1;
	}

	public float getBvWidth() {
		return bvWidth;
	}

	public int getBcolor() {
		return bcolor;
	}

	public void setBcolor(int color) {
		paints[1].setColor(color);
	}

	public void setColorDrawH(float h, int color) {
		drawH = h;
		paints[1].setColor(color);
		postInvalidate();
	}

}
