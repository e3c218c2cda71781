/*
 * Assigns fixed numeric operation codes to timer events: delete is 1, new is 2 and edit is 3, each
 * read through getOpCode.
 */
package de.ralbetra.homeserver.timerpopup.enums;

public enum HomeServerOperations
{
    OP_DELETE_TIMER_EVENT(1), OP_NEW_TIMER_EVENT(2), OP_EDIT_TIMER_EVENT(3);

    private final int opCode;

    private HomeServerOperations(int opCode)
    {
        this.opCode = opCode;
    }

    public int getOpCode()
    {
        return this.opCode;
    }
}
