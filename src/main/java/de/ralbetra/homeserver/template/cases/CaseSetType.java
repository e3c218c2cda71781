/*
 * Kinds of case set; observer registration treats CONTENT and VALUE as supplying content, and
 * VISIBLE as supplying visibility.
 */
package de.ralbetra.homeserver.template.cases;

public enum CaseSetType {
	COLOR,
	CONTENT,
	VALUE,
	VISIBLE,
	ENABLED,
	WIDTH,
	HEIGHT,
	LEFT,
	RIGHT,
	TOP,
	BOTTOM,
	CLIP_TOP,
	CLIP_BOTTOM,
	CLIP_LEFT,
	CLIP_RIGHT,
	SELECTION,
	TIMER
}
