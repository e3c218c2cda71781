/*
 * Menu bar entries, each tagged with a fixed integer code from 0 to 5.
 */
package de.ralbetra.homeserver.model;

public enum MenubarItem {
    UNDEFINED(0),
    PROJECT(1),
    PLUGIN(2),
    FAVOURITES(3),
    SETTINGS(4),
    BACK(5);

    private int code;

    MenubarItem(int code) {
        this.code = code;
    }
}
