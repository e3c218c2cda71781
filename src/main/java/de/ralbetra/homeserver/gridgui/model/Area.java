/*
 * A plain mutable rectangle with public fields; the copy constructor copies it field by field, and
 * covers tests whether one rectangle contains another.
 */
package de.ralbetra.homeserver.gridgui.model;

/**
 * A rectangle in pixels: the place and size of an element on the screen.
 */
public class Area {

	/** Returned where a grid has no cell for the asked span. */
	public static final Area Null_Area = new Area();

	public int x;

	public int y;

	public int width;

	public int height;

	public Area() {
		this(0, 0, 0, 0);
	}

	public Area(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Area(Area source) {
		this(source.x, source.y, source.width, source.height);
	}

	/**
	 * Whether the other area lies wholly inside this one.
	 */
	public boolean covers(Area other) {
		// Edges may touch: {0,0,100,50} covers {10,10,90,40}, as 10+90 equals 100 and 10+40 equals
		// 50, but it does not cover {10,10,91,40}.
		return other.x >= x && other.y >= y && other.x + other.width <= x + width && other.y + other.height <= y + height;
	}

	@Override
	public String toString() {
		return "Area{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "}";
	}
}
