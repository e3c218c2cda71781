/*
 * Flips between two four-entry pages of strings, page 0 from entry 0 and page 1 from entry 4, and
 * redraws with the current selection each time.
 */
package de.ralbetra.homeserver.timerpopup.lists;

import java.util.List;

public class TimerFilterList extends PopupList {

	public TimerFilterList(List<String> eventStrings) {

		listElements = eventStrings;

	}

	public void decCurrentPage() {

		currentPage = 0;
		firstShownElementIndex = 0;

		refreshListAndCheckElement(elementChecked);

	}

	public void incCurrentPage() {

		currentPage = 1;
		firstShownElementIndex = 4;

		refreshListAndCheckElement(elementChecked);
	}

}
