/*
 * Marker type for the actions a MenuItem lists; it declares no methods.
 */
package de.ralbetra.homeserver.model.project;

public interface MenuCommand {
}
