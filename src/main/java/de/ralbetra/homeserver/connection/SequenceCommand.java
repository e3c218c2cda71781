/*
 * Data holder for starting or stopping a HomeServer sequence by id. The fields are public and
 * unchecked, and action stays null until set.
 */
package de.ralbetra.homeserver.connection;

/**
 * Sequence command to manage a HomeServer sequence execution, i.e. start and stop.
 */
public class SequenceCommand implements HomeServerCommand
{
    /** available sequence actions */
    public enum SequenceAction
    {
        NONE, START, STOP
    }

    /** HomeServer action to perform the sequence action. for details see <code>SequenceAction</code> enum */
    public SequenceAction action;
    /** id of the HomeServer sequence */
    public int sequenceId;
}
