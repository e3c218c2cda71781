/*
 * Plain data holder: the sender fills action and sceneId. action stays null until set, and nothing
 * checks either field.
 */
package de.ralbetra.homeserver.connection;

/**
 * Scene command to manage predefined device states.
 */
public class SceneCommand implements HomeServerCommand
{
    /** actions for the scene command */
    public enum SceneAction
    {
        NONE, LEARN, RECALL, OFFSET_UP, OFFSET_DOWN, LIST_UP, LIST_DOWN
    }

    /** action execution by the HomeServer */
    public SceneAction action;
    /** id of the scene */
    public int sceneId;
}
