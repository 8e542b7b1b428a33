/*
 * Translates between toolbar drawable ids and the settings they show: colors, text sizes, stroke
 * widths, line endings and stroke styles, plus the background color taken from preferences. The
 * methods come in two-way pairs. The id-to-value direction throws RuntimeException on an unknown
 * id, while the value-to-id direction either throws or falls back to a default. Text size and
 * stroke width share the six size icons.
 */
package com.miletor.diagrafo.util;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.miletor.diagrafo.R;
import com.miletor.diagram.Shape;
import com.miletor.diagram.Shape.StrokeStyle;
import com.miletor.diagram.ShapeConnector;

public class ResourceUtils {
	/**
	 * These are opaque ARGB values. buttonIdFromColor accepts only these six picker colors.
	 */
	public static final int RED = 0xffff0000;
	public static final int BLACK = 0xff000000;
	public static final int BLUE = 0xff00aeef;
	public static final int PURPLE = 0xff92278f;
	public static final int ORANGE = 0xfff1592a;
	public static final int YELLOW = 0xffffde00;
	/**
	 * These three colors have no toolbar icon; BACKGROUND is the default in getBackgroundColor.
	 */
	public static final int TOOLBAR_BACKGROUND = 0xff171615;
    public static final int BACKGROUND = 0xfff3e5db;
    public static final int GRID = 0xff00a651;

	/**
	 * Reads the "background" preference with a default of "0". "0" or null gives BACKGROUND, "1"
	 * gives white, and any other value gives light gray.
	 */
	public static int getBackgroundColor(Context context) {
		int backgroundColor;

        String background = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("background", "0");

        if (background == null || background.equals("0")) {
            backgroundColor = BACKGROUND;
		} else if (background.equals("1")) {
			backgroundColor = Color.WHITE;
		} else {
			backgroundColor = Color.LTGRAY;
		}

		return backgroundColor;
	}

	public static int colorFromButtonId(int buttonId)
	{
		int color;
		// Switch case labels must be compile-time constants, which R.drawable ids are only in an
		// application module, not in an Android library module.
		switch(buttonId) {
			case R.drawable.tb_icon_color_black:
				color = BLACK;
				break;
			case R.drawable.tb_icon_color_red:
				color = RED;
				break;
			case R.drawable.tb_icon_color_blue:
				color = BLUE;
				break;
			case R.drawable.tb_icon_color_purple:
				color = PURPLE;
				break;
			case R.drawable.tb_icon_color_orange:
				color = ORANGE;
				break;
			case R.drawable.tb_icon_color_yellow:
				color = YELLOW;
				break;
            default:
                throw new RuntimeException("Unsupported color");
		}

		return color;
	}

	/**
	 * Matches the int exactly; any color not among the six, including BACKGROUND or GRID, throws.
	 */
	public static int buttonIdFromColor(int color)
	{
		int buttonId;
		switch(color) {
			case BLACK:
				buttonId = R.drawable.tb_icon_color_black;
				break;
			case RED:
				buttonId = R.drawable.tb_icon_color_red;
				break;
			case BLUE:
				buttonId = R.drawable.tb_icon_color_blue;
				break;
			case PURPLE:
				buttonId = R.drawable.tb_icon_color_purple;
				break;
			case ORANGE:
				buttonId = R.drawable.tb_icon_color_orange;
				break;
			case YELLOW:
				buttonId = R.drawable.tb_icon_color_yellow;
				break;
			default:
				throw new RuntimeException("Unsupported color");
		}

		return buttonId;
	}

	public static float textSizeFromButtonId(int buttonId)
	{
		float textSize;
		switch(buttonId) {
			case R.drawable.tb_icon_size1:
				textSize = Shape.TEXT_SIZE1;
				break;
			case R.drawable.tb_icon_size2:
				textSize = Shape.TEXT_SIZE2;
				break;
			case R.drawable.tb_icon_size3:
				textSize = Shape.TEXT_SIZE3;
				break;
			case R.drawable.tb_icon_size4:
				textSize = Shape.TEXT_SIZE4;
				break;
			case R.drawable.tb_icon_size5:
				textSize = Shape.TEXT_SIZE5;
				break;
			case R.drawable.tb_icon_size6:
				textSize = Shape.TEXT_SIZE6;
				break;
			default:
				throw new RuntimeException("Unsupported size");
		}

		return textSize;
	}

	public static int buttonIdFromTextSize(float textSize)
	{
		int buttonId;
		// The float comparison is exact. A size that equals none of Shape's six constants maps to
		// the size3 icon instead of throwing.
		if(textSize == Shape.TEXT_SIZE1) {
			buttonId = R.drawable.tb_icon_size1;
		} else if(textSize == Shape.TEXT_SIZE2) {
			buttonId = R.drawable.tb_icon_size2;
		} else if(textSize == Shape.TEXT_SIZE3) {
			buttonId = R.drawable.tb_icon_size3;
		} else if(textSize == Shape.TEXT_SIZE4) {
			buttonId = R.drawable.tb_icon_size4;
		} else if(textSize == Shape.TEXT_SIZE5) {
			buttonId = R.drawable.tb_icon_size5;
		} else if(textSize == Shape.TEXT_SIZE6) {
			buttonId = R.drawable.tb_icon_size6;
		} else {
			buttonId = R.drawable.tb_icon_size3;
		}

		return buttonId;
	}

	/**
	 * Reads the same six icons as textSizeFromButtonId, but as stroke widths.
	 */
	public static float strokeWidthFromButtonId(int buttonId)
	{
		float strokeWidth;
		switch(buttonId) {
			case R.drawable.tb_icon_size1:
				strokeWidth = Shape.STROKE_WIDTH1;
				break;
			case R.drawable.tb_icon_size2:
				strokeWidth = Shape.STROKE_WIDTH2;
				break;
			case R.drawable.tb_icon_size3:
				strokeWidth = Shape.STROKE_WIDTH3;
				break;
			case R.drawable.tb_icon_size4:
				strokeWidth = Shape.STROKE_WIDTH4;
				break;
			case R.drawable.tb_icon_size5:
				strokeWidth = Shape.STROKE_WIDTH5;
				break;
			case R.drawable.tb_icon_size6:
				strokeWidth = Shape.STROKE_WIDTH6;
				break;
			default:
				throw new RuntimeException("Unsupported size");
		}

		return strokeWidth;
	}

	public static int buttonIdFromStrokeWidth(float strokeWidth)
	{
		int buttonId;
		// Uses the same exact-match rule, with size3 as the fallback.
		if(strokeWidth == Shape.STROKE_WIDTH1) {
			buttonId = R.drawable.tb_icon_size1;
		} else if(strokeWidth == Shape.STROKE_WIDTH2) {
			buttonId = R.drawable.tb_icon_size2;
		} else if(strokeWidth == Shape.STROKE_WIDTH3) {
			buttonId = R.drawable.tb_icon_size3;
		} else if(strokeWidth == Shape.STROKE_WIDTH4) {
			buttonId = R.drawable.tb_icon_size4;
		} else if(strokeWidth == Shape.STROKE_WIDTH5) {
			buttonId = R.drawable.tb_icon_size5;
		} else if(strokeWidth == Shape.STROKE_WIDTH6) {
			buttonId = R.drawable.tb_icon_size6;
		} else {
			buttonId = R.drawable.tb_icon_size3;
		}

		return buttonId;
	}

	/**
	 * A null lineEnding throws NullPointerException when switched on. The default branch covers
	 * any LineEnding constant without an icon here.
	 */
	public static int buttonIdFromLineEnding(ShapeConnector.LineEnding lineEnding)
	{
		int buttonId;
		switch(lineEnding) {
			case None:
				buttonId = R.drawable.tb_icon_le_empty;
                break;
			case Arrow:
				buttonId = R.drawable.tb_icon_le_arrow;
                break;
			case Triangle:
				buttonId = R.drawable.tb_icon_le_triangle;
                break;
			case Diamond:
				buttonId = R.drawable.tb_icon_le_diamond;
                break;
			case Circle:
				buttonId = R.drawable.tb_icon_le_circle;
                break;
			default:
				throw new RuntimeException("Unsupported line ending");
		}

		return buttonId;
	}

	public static ShapeConnector.LineEnding lineEndingFromButtonId(int buttonId)
	{
		ShapeConnector.LineEnding lineEnding;
		switch(buttonId) {
			case R.drawable.tb_icon_le_empty:
				lineEnding = ShapeConnector.LineEnding.None;
				break;
			case R.drawable.tb_icon_le_arrow:
				lineEnding = ShapeConnector.LineEnding.Arrow;
				break;
			case R.drawable.tb_icon_le_triangle:
				lineEnding = ShapeConnector.LineEnding.Triangle;
				break;
			case R.drawable.tb_icon_le_diamond:
				lineEnding = ShapeConnector.LineEnding.Diamond;
				break;
			case R.drawable.tb_icon_le_circle:
				lineEnding = ShapeConnector.LineEnding.Circle;
				break;
			default:
				throw new RuntimeException("Unsupported line ending");
		}

		return lineEnding;
	}
	
	/**
	 * A null style is accepted and shows the solid line icon, unlike buttonIdFromLineEnding, which
	 * throws on null.
	 */
	public static int buttonIdFromStyle(StrokeStyle style) {
		int buttonId;
		
		if (style != null) {
			switch(style) {
				case Solid:
					buttonId = R.drawable.tb_icon_line;
					break;
				case Dotted:
					buttonId = R.drawable.tb_icon_line_dotted;
					break;
				case Dashed:
					buttonId = R.drawable.tb_icon_line_dashed;
					break;
				default:
					throw new RuntimeException("Unsupported line style");
			}
		} else {
			buttonId = R.drawable.tb_icon_line;
		}
		
		return buttonId;
	}
	
	public static StrokeStyle lineStyleFromButtonId(int buttonId) {
		StrokeStyle style;
		
		switch(buttonId) {
			case R.drawable.tb_icon_line:
				style = StrokeStyle.Solid;
				break;
			case R.drawable.tb_icon_line_dashed:
				style = StrokeStyle.Dashed;
				break;
			case R.drawable.tb_icon_line_dotted:
				style = StrokeStyle.Dotted;
				break;
			default:
				throw new RuntimeException("Unsupported line style");
		}
		
		return style;
	}
}
