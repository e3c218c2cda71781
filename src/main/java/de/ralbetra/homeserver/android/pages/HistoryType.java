/*
 * Enumerates two history kinds, ROOT and CHILD; it carries no fields or behaviour.
 */
package de.ralbetra.homeserver.android.pages;

public enum HistoryType {

	ROOT,

	CHILD;

}
