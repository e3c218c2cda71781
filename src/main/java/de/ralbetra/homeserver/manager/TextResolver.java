/*
 * A one-method lookup from a text key to its displayed string.
 */
package de.ralbetra.homeserver.manager;

/**
 * Resolves a "#key" text into the user's language.
 */
public interface TextResolver {

	String getText(String key);
}
