/*
 * Turns a UI action on a tag into a SetValueCommand sent through the HomeServer manager. set sends
 * the given value, and toggle switches between zero and the given value depending on the tag's
 * current value.
 */
package de.ralbetra.homeserver.connection;

import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.NumberUtils;

public class HomeServerCommandHelper
{

    public static void executeSetValueCommand(String action, int tagId, double speed)
    {
        String value = String.valueOf(speed);
        // For example, speed 0.5 is sent as the text 0.5.
        executeSetValueCommand(action, tagId, value);

    }

    public static void executeSetValueCommand(String action, int tagId, String value)
    {
        String tagValue = ManagerFactory.getHomeServerManager().getValue(tagId);
        Double tagValueDouble = NumberUtils.parseDouble(tagValue, 0.0);
        // If parseDouble yields null for the current value, nothing is sent.
        if(tagValueDouble != null)
        {
            if("toggle".equals(action))
            {
                // For example, current 0 with value 100 sends 100.0, and any nonzero current value
                // sends 0.0.
                if(tagValueDouble == 0)
                {
                    tagValueDouble = NumberUtils.parseDouble(value, 0.0);
                } else
                {
                    tagValueDouble = 0.0;
                }
                SetValueCommand setValueCommand = new SetValueCommand();
                setValueCommand.tagId = tagId;
                setValueCommand.value = String.valueOf(tagValueDouble);
                ManagerFactory.getHomeServerManager().sendCommand(setValueCommand);
            } else if("set".equals(action))
            {
                SetValueCommand setValueCommand = new SetValueCommand();
                setValueCommand.tagId = tagId;
                setValueCommand.value = value;
                ManagerFactory.getHomeServerManager().sendCommand(setValueCommand);
            }
        }
    }
}
