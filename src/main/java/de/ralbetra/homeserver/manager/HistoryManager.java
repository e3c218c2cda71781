/*
 * Keeps a page-navigation history of HistoryCommand entries on the historyq0 stack. add pushes
 * each new command after trimming earlier entries with the same id, so returning to a recent page
 * collapses the detour rather than stacking it. back pops toward the previous page, and
 * executePreviousHistoryCommand checks isHistoryAvailable, takes back's result and hands it to the
 * GridUiController to show. lastQuadrant is final and set to 0, so removeCurrentCommand pops from
 * historyq0.
 */
package de.ralbetra.homeserver.manager;

import com.solvirio.Required;

import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.model.HistoryCommand;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.util.Log;

import java.util.EmptyStackException;
import java.util.Map;
import java.util.Stack;

//CHECKSTYLE:OFF javadocs
public final class HistoryManager
{
    private static final String           TAG = Log.getLogTag(HistoryManager.class);

    private final Stack<HistoryCommand>   historyq0;
    private final Stack<HistoryCommand>   historyq1;
    private final int                     lastQuadrant;

    public HistoryManager()
    {
        historyq0 = new Stack<HistoryCommand>();
        historyq1 = new Stack<HistoryCommand>();
        lastQuadrant = 0;

    }

    public void add(final HistoryCommand historyCommand)
    {
        Log.d(TAG, "+ add\n"
                + " historyCommand = %1$s", historyCommand); //$NON-NLS-1$

        final String actualCommand = historyCommand.getId();

        // A "menu" command restarts the history, so after the push below it is the only entry.
        if ("menu".equalsIgnoreCase(actualCommand))
        {
            historyq0.removeAllElements();
        }

        if (!historyq0.isEmpty())
        {
            // Neither this check nor the two below applies to "floors" or to a null id. Example:
            // with [A,B,C,D], adding B finds B three from the top, pops D and C, then the
            // top-of-stack check pops B, and the push gives [A,B].
            if (!"floors".equals(actualCommand) && (historyq0.size() > 2))
            {
                if ((actualCommand != null) && actualCommand.equals(historyq0.get(historyq0.size() - 3).getId()))
                {
                    historyq0.pop();
                    historyq0.pop();
                }
            }
            // The size is checked again because the block above may already have popped two
            // entries.
            if (!"floors".equals(actualCommand) && (historyq0.size() > 1))
            {
                if ((actualCommand != null) && actualCommand.equals(historyq0.get(historyq0.size() - 2).getId()))
                {
                    historyq0.pop();
                }
            }

            // An entry with the same id as the top is replaced rather than duplicated.
            if (!"floors".equals(actualCommand) && (actualCommand != null) && actualCommand.equals(historyq0.lastElement().getId()))
            {
                historyq0.pop();
            }
        }

        historyq0.push(historyCommand);

        Log.d(TAG, "- add");
    }

    /**
     * History back, removes the current history command and returns the previous
     */
    public HistoryCommand back()
    {
        Log.d(TAG, "+ back");

        HistoryCommand retval = null;
        try
        {
            // Going back needs a current entry plus at least one earlier entry.
            if (historyq0.size() > 1)
            {
                retval = historyq0.pop();

                final Map<?, ?> values = retval.getValues();
                // A plugin command holding "pluginPosition2" is returned itself with that key
                // removed, so back stays on that command without its second position. Otherwise
                // the previous entry is popped and returned. Both are left off the stack: with
                // [A,B,C], back returns B and leaves [A].
                if (retval.isInstanceOf("plugin") && values.containsKey("pluginPosition2"))
                {
                    retval.remove("pluginPosition2");
                }
                else
                {
                    retval = historyq0.pop();
                }
            }
            else
            {
                // With one or no entry, back returns null and clears historyq1.
                historyq1.clear();
            }
        }
        catch (final EmptyStackException e)
        {
            Log.e(TAG, "LOG00420:", e); //$NON-NLS-1$
            retval = null;
            historyq1.clear();
        }

        Log.d(TAG, "- back\n> retval = %1$s", retval);

        return retval;
    }

    public void executeHistoryCommand(final GridUiController uiController, final HistoryCommand historyCommand)
    {
        Log.d(TAG, "+ executeHistoryCommand\n"
                + " > uiController         = %1$s\n"
                + " > homeServerProperties = %2$s", uiController, historyCommand);

        Required.notNull(uiController, "uiController");
        Required.notNull(historyCommand, "historyCommand");

        final String id = historyCommand.getId();
        final PageType type = PageType.value(id);

        uiController.showNewContent(type, historyCommand.getListPos(), historyCommand.getHomeServerProperties());

        Log.d(TAG, "- executeHistoryCommand");
    }

    /**
     * Executes the previous history command, if available
     */
    public void executePreviousHistoryCommand(final GridUiController uiController)
    {
        final boolean available = isHistoryAvailable();

        if (available)
        {
            // isHistoryAvailable ensured at least two entries, so back pops a command. Because add
            // dereferences each command, none of them is null, which satisfies the notNull check
            // in executeHistoryCommand.
            final HistoryCommand historyCommand = back();

            executeHistoryCommand(uiController, historyCommand);
        }
    }

    /**
     * Returns whether a history is available or not
     */
    public boolean isHistoryAvailable()
    {
        // A single entry is only the current page, so there is nothing to go back to.
        final boolean retval = historyq0.size() > 1;

        return retval;
    }

    public HistoryCommand removeCurrentCommand()
    {
        HistoryCommand retval = null;
        if (lastQuadrant == 0)
        {
            if (!historyq0.isEmpty())
            {
                retval = historyq0.pop();
            }
        }
        else if (lastQuadrant == 1)
        {
            if (!historyq1.isEmpty())
            {
                retval = historyq1.pop();
            }
        }

        return retval;
    }

    @Override
    public String toString()
    {
        final StringBuilder retval = new StringBuilder();
        retval.append("HistoryManager");
        retval.append("{\n");
        retval.append("super=");
        retval.append(super.toString());
        retval.append(",\n");
        retval.append("historyq0=");
        retval.append(historyq0);
        retval.append(",\n");
        retval.append("historyq1=");
        retval.append(historyq1);
        retval.append(",\n");
        retval.append("lastQuadrant=");
        retval.append(lastQuadrant);
        retval.append("}");

        return retval.toString();
    }
}
