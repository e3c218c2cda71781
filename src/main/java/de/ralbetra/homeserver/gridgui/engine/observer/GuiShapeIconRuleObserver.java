package de.ralbetra.homeserver.gridgui.engine.observer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.GuiShape;
import de.ralbetra.homeserver.template.cases.CaseSet;
import de.ralbetra.homeserver.template.observer.ShapeObserver;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.ViewUtils;

import java.util.Map;

/**
 * The GUI Shape icon rule observer manipulates an ImageView to display shapes with defined
 * attributes. The shapes can be changed dynamically (type, thickness, color, margins etc.)
 * at runtime. The observer reacts on any changes of the visual appearance by reconstructing
 * the shape during runtime.<p>
 * The icon rule is used by:
 *  - Shape
 */
public class GuiShapeIconRuleObserver implements ShapeObserver {
	/** class identifying tag for the {@link Log} class */
	private static final String TAG = Log.getLogTag(GuiShapeIconRuleObserver.class);

	/** the last created instance of this observer class */
	private static GuiShapeIconRuleObserver instance = null;
	
	/** the imageView to manipulate */
	private final ImageView viewToManipulate;
	
	/** the content set (cell) couples the registered image */
	private String cell;

	/** the shape type that holds the shape */
	private GuiShape.Type type;
	/** the thickness of the shape for strokes */
	private short thickness;
	/** the color of the shape */
	private int color;
	/** the margin used for every shape to reduce the size */
	private short margin;
	/** whether or not the shape should be filled */
	private boolean fill;
	
	/** the area of the imageView to draw the shape on */
	private Area area;

	/** the range values for the command set the parser is sending */
	private Map<String, Integer> rangeMap;

	/** the slot for command set values*/
	private int red_slot = -1;
	/** the slot for command set values*/
	private int green_slot = -1;
	/** the slot for command set values*/
	private int blue_slot = -1;
	/** the slot for command set values*/
	private int white_slot = -1;
	/** the slot for command set values*/
	private int alpha_slot = -1;
	/** the slot for command set values*/
	private int knx3byte_slot = -1;
	
	/**
	 * This constructor requires an {@link ImageView} to manipulate, the content set, the shape type,
	 * a thickness for the stroke, a color, a margin for the area to draw the shape, a flag for
	 * filling the shape, the area to draw the shape on, and the range value map of the command
	 * set.
	 * @param viewToManipulate the view to manipulate
	 * @param cell the content set of the GuiElement that the image is associated with
	 * @param type the shape type
	 * @param thickness the thickness of the shape for strokes
	 * @param color the color of the shape
	 * @param margin the margin used for every shape to change the size of the shape 
	 * @param fill whether or not the shape should be filled
	 * @param area the area of the iconRule on which to draw the shape
	 * @param rangeMap the range value map that maps the content sets to a value, percentual returned
	 */
	public GuiShapeIconRuleObserver(final ImageView viewToManipulate, final String cell, 
			GuiShape.Type type, short thickness, int color, short margin, boolean fill, 
			Area area, final Map<String, Integer> rangeMap) {
		this.viewToManipulate = viewToManipulate;
		// The static instance is replaced by each new observer, so getInstance returns only the
		// most recently constructed one.
		instance = this;
		this.cell = cell;
		this.type = type;
		this.thickness = thickness;
		this.color = color;
		this.margin = margin;
		this.fill = fill;
		this.area = area;
		this.rangeMap = rangeMap;
		// The first render happens in the constructor, so the activity instance must already exist
		// when the observer is created.
		renderShape();
	}

	/**
	 * This method gets called whenever the enableFlag changes on a GuiElement. It is ignored
	 * by this observer.
	 */
	@Override
	public void enableFlagChanged(boolean enableFlag) {
	}

	/**
	 * This method gets called whenever the visibility flag changes. It is ignored by this
	 * observer.
	 */
	@Override
	public void visibleFlagChanged(boolean visibleFlag) {
	}

	/**
	 * This method is called whenever a content set changes that matches the cell.
	 * It is ignored by this observer.
	 */
	@Override
	public void contentChanged(String content) {
	}

	/**
	 * This method is called whenever the margin of the shape changes. It adapts to the new margin
	 * and will draw the shape anew.
	 * @param margin the new margin
	 */
	@Override
	public void marginChanged(int margin) {
		Log.e(TAG, "margin; "+margin);
		this.margin = (short)margin;
		renderShape();
	}

	/**
	 * This method gets the thickness value used for lines. It is called when the
	 * content of the command set changes, and will adjust the thickness of the line.
	 * If the shape is filled, the thickness has no visible effect.
	 * @param thickness the new thickness value
	 */
	@Override
	public void thicknessChanged(int thickness) {
		Log.e(TAG, "thickness; "+thickness);
		this.thickness = (short)thickness;
		renderShape();
	}
	
	/**
	 * This method redraws the shape after a type change has been received via the 
	 * commandSet
	 * @param newType -The new type of the Shape:one of the following:
	 * {Circle, Rectangle, Ellipse}
	 */
	@Override
	public void typeChanged(GuiShape.Type newType) {
		Log.e(TAG, "type; "+newType);	
		type = newType;
		renderShape();
	}
	
	/**
	 * Sets the color of the shape.
	 * @param color the color of the shape to render
	 */
	@Override
	public void colorChanged(final String color) {
		// call this if color is not part of an rgb-color byte or rgb-string
		if(red_slot == -1 && green_slot == -1 && blue_slot == -1) {
			// An rgb color set through the slots takes precedence; a plain color string is ignored
			// once any of red, green or blue has been set.
			this.color = Color.parseColor(color);
			renderShape();
		}
	}
	
	/**
	 * Sets the color changes for the red value
	 * @param red_slot - color from red tag
	 */
	@Override
	public void slotRedChanged(int red_slot) {
		this.red_slot = red_slot;
		// The raw slot value is kept only long enough to be scaled; after this line the field
		// holds a 0..255 channel value, or -1 when the input was -1.
		this.red_slot = percentualValue(this.red_slot, rangeMap.get(CaseSet.Type.Value_Red.image));	
		constructAndUpdateColor();
	}
	
	/**
	 * Sets the color changes for the green value
	 * @param green_slot - color from green tag
	 */
	@Override
	public void slotGreenChanged(int green_slot) {
		this.green_slot = green_slot;
		this.green_slot = percentualValue(this.green_slot, rangeMap.get(CaseSet.Type.Value_Green.image));

		constructAndUpdateColor();
	}
	
	/**
	 * Sets the color changes for the blue value
	 * @param blue_slot - color from blue tag
	 */
	@Override
	public void slotBlueChanged(int blue_slot) {
		this.blue_slot = blue_slot;
		this.blue_slot = percentualValue(this.blue_slot, rangeMap.get(CaseSet.Type.Value_Blue.image));

		constructAndUpdateColor();
	}
	
	/**
	 * Sets the color changes for the white value
	 * @param white_slot
	 */
	@Override
	public void slotWhiteChanged(int white_slot) {
		this.white_slot = white_slot;
		this.white_slot = percentualValue(this.white_slot, rangeMap.get(CaseSet.Type.Value_White.image));

		constructAndUpdateColor();
	}
	
	/**
	 * Sets the color changes for the alpha value
	 * @param alpha_slot
	 */
	@Override
	public void slotAlphaChanged(int alpha_slot) {
		this.alpha_slot = alpha_slot;
		this.alpha_slot = percentualValue(this.alpha_slot, rangeMap.get(CaseSet.Type.Value_Alpha.image));		
		
		constructAndUpdateColor();
	}
	
	/**
	 * Sets the color changes for corresponding knx data
	 * @param value knx color data
	 */
	@Override
	public void slotKnx3byteChanged (int value) {
 		// The packed value is split as 0xRRGGBB and used directly as 0..255 channels, bypassing
 		// percentualValue and the range map.
 		red_slot   = (value & 0xFF0000)>>16;
		green_slot = (value & 0x00FF00)>>8;
		blue_slot  = (value & 0x0000FF);	
		
		constructAndUpdateColor();
	}
	
	/**
	 * This method constructs the color of the shape and changes it
	 */
	private synchronized void constructAndUpdateColor() {
		// No color is built until red, green and blue have all arrived at least once; until then
		// alpha and white are only stored and nothing is redrawn.
		if (red_slot != -1 && green_slot != -1 && blue_slot != -1) {
			// start with rbg color
			color = Color.rgb(red_slot, green_slot, blue_slot);

			// add alpha value if available and white not
			if(alpha_slot != -1 && white_slot == -1) {
				// add the alpha value to the color
				color = Color.argb(alpha_slot, red_slot, green_slot, blue_slot);
			}

			// white and alpha conversion only done when white value set
			if(white_slot != -1) {
				// depends on the normalized value, so might differ a lot, but when the value for an rgb color is
				// given, add it and if overflow, normalize and shrink the pure color values. If not overflow just
				// add the white values to the colors given
				double redTmp = (red_slot + white_slot);
				double greenTmp = (green_slot + white_slot);
				double blueTmp = (blue_slot + white_slot);

				// check for overflow
				double minus = 0;
				if (redTmp > 255) {
					minus = (redTmp - 255);
				}
				// Each later check only replaces the overflow if it exceeds the one already found,
				// so minus ends as the largest overflow of the three channels.
				if (greenTmp > 255 + minus) {
					minus = (greenTmp - 255);
				}
				if (blueTmp > 255 + minus) {
					minus = (blueTmp - 255);
				}
				// check if overflow actually happened, than calculate
				double skalierung = 0;
				// All three channels are scaled by the same factor so their ratio is kept.
				// Example: red 200, green 100, blue 50 with white 100 give 300, 200, 150; max 300
				// gives a factor of 0.15, leaving 255, 170, 127 after truncation.
				if (minus > 0) {
					double max = redTmp;
					max = greenTmp > max ? greenTmp : max;
					max = blueTmp > max ? blueTmp : max;
					// skalierung is how much has to be taken from the colors evenly
					skalierung = (max - 255) / max;
				}

				// skalierung of rgb color
				redTmp -= skalierung * redTmp;
				greenTmp -= skalierung * greenTmp;
				blueTmp -= skalierung * blueTmp;
				
				// overwrite the color
				color = Color.rgb((int)redTmp, (int)greenTmp, (int)blueTmp);
				// With white present the alpha channel is applied after scaling, so it never takes
				// part in the overflow calculation.
				if(alpha_slot != -1) {
					color = Color.argb(alpha_slot, (int)redTmp, (int)greenTmp, (int)blueTmp);
				}
			}

			renderShape();
		}
	}

	/**
	 * Calculates the percentual value from slot and evtl. the given range tags
	 * @param slot - the slot to change
	 * @param rangeValue - supported are 100, 256 and 255
	 * @return percentual value in [0, 255]
	 */
	private synchronized int percentualValue(int slot, Integer rangeValue) {
		if(slot != -1) {
			int range = 100;
			// A missing range or -1 falls back to 100, so the slot is read as a percentage.
			// Example: range 100 and slot 50 give (int)(0.5 * 255) = 127.
			if(rangeValue != null && rangeValue != -1) {
				// set the range given in the command set, floor to 255
				range = rangeValue == 256 ? 255 : rangeValue;
			}
			// calculate the slot value as percentual using divide by the range
			slot = (int)((slot / (double)range) * 255d);
			return slot;
		}
		return -1;
	}
	
	/**
	 * This method draws the shape onto the view on the UI thread
	 */
	private synchronized void renderShape() {
		// All drawing is posted to the UI thread; the fields are read when the runnable runs, not
		// when renderShape was called.
		HomeServerActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ViewUtils.unbindView(viewToManipulate);
					
					Bitmap bmp= Bitmap.createBitmap(area.width, area.height, Bitmap.Config.ARGB_8888);
					Canvas canvas= new Canvas(bmp);
					Paint paint = new Paint();
					paint.setColor(color);
					
					if (fill == false) {
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(thickness);
					} else {
						paint.setStyle(Paint.Style.FILL);
					}
					// the original size, whose halves centre the shape
					int centerX = area.width;
					int centerY = area.height;
					// the longer side of the area, because we are drawing shapes here and not rectangles
					int squareSide = Math.max(area.width, area.height);
					
					switch (type) {
					case Ellipse:
						canvas.drawOval(createRectF(centerX / 2 - margin, centerY / 2 - margin, 
								centerX / 2, centerY / 2), paint);
						break;
					case Circle:
						short addedMargin = margin;
						// For strokes thicker than 2 half the thickness is taken off the radius so
						// the stroke is not clipped at the bitmap edge.
						if(thickness > 2) {
							addedMargin = (short) (margin + (thickness / 2));
						}
						canvas.drawCircle( centerX / 2, centerY / 2, 
								(squareSide / 2) - addedMargin, paint);
						break;
					case Rectangle:
						canvas.drawRect(createRectF( squareSide / 2 - margin, squareSide / 2 - margin, 
								centerX / 2, centerY / 2), paint);
						break;
					default:
						break;
					}
					
					viewToManipulate.setImageBitmap(bmp);
				} catch (Exception e) {
					// Any failure while drawing is logged and the view keeps whatever image it
					// had, since setImageBitmap is never reached.
					Log.e(TAG, "LOG00490:", e);
				}
			}
		});
	}
	
	/**
	 * This method creates a RectF instance and returns it
	 * @param width the width of the RectF instance to create
	 * @param height the height of the RectF instance to create
	 * @param left the x coordinate of the center of the RectF instance
	 * @param top the y coordinate of the center of the RectF instance
	 * @return the created RectF instance to be used for drawing
	 */
	private synchronized RectF createRectF(final float width, final float height,
			final float left, final float top) {
		// The RectF is centered on left/top. Example: width 10 and center 50 span 45 to 55.
		return new RectF(left - (width / 2), top - (height / 2),
				left + (width / 2), top + (height / 2));
	}
	
	/**
	 * Returns the last created instance of this observer
	 * @return the instance of the shape icon rule observer
	 */
	public static GuiShapeIconRuleObserver getInstance() {
		return instance;
	}

}
