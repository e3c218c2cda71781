/*
 * Gives a list the pixel width that HorizontalListView scrolls positions by.
 */
package de.ralbetra.homeserver.gridgui.views.devsmartLib;

/**
 * A list whose elements share one width, by which it scrolls.
 */
public interface GiraListView {

	void setElementWidth(int elementWidth);
}
