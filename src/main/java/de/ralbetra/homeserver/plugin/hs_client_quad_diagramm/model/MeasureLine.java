/*
 * Plain mutable holder whose fields are read and written directly, with no checks.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model;

/**
 * A line the user places on the diagram with a finger.
 */
public class MeasureLine {

    public boolean isActive;

    public double xPos;

    public double yPos;

    public int pointerID;
}
