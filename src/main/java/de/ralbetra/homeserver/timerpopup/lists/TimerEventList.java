/*
 * Shows the timer models of one timer two rows at a time and mirrors the timer's active flag,
 * sending each change as slot/value pairs to TimerPopupStateManager's observer registry. The
 * models are fetched from the home server manager on every redraw, so navigation only moves
 * firstShownElementIndex and currentPage and then calls refreshForElementIndex. That method fills
 * the rows and finally the up and down buttons. Page 0 is a special view with only the first
 * model, shown in row two. Past page 0, the two rows show the model at firstShownElementIndex and
 * the next one, and the step methods keep currentPage at firstShownElementIndex plus one. With a
 * positive active-state id, a temporary receiver turns incoming 0 or 1 states into toggleActive
 * calls until unregisterReceiver removes it.
 */
package de.ralbetra.homeserver.timerpopup.lists;

import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.timerpopup.TimerPopupStateManager;
import de.ralbetra.homeserver.timerpopup.TimerStringUtils;
import de.ralbetra.homeserver.timerpopup.enums.PopupListSlots;
import de.ralbetra.homeserver.timerpopup.enums.TimerEventListSlots;
import de.ralbetra.homeserver.timerpopup.models.TimerModelChangedObserver;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.List;

public class TimerEventList implements TimerModelChangedObserver
{

    /**
     * Local copy of the active flag. toggleActive also writes it to the timer header and the
     * popup; setActive writes it only here.
     */
    boolean timerIsActive = false;

    int currentPage = 0, firstShownElementIndex = 0;

    /**
     * Used for the receiver registration, getElementCount and toggleActive; the other model reads
     * go through ManagerFactory directly.
     */
    HomeServerManager homeServerManager;

    private final long timerId;
    private TagValue receiver;
    private final List<String> timerActionStrings;

    /**
     * Takes the manager directly, while the public constructor passes the one from ManagerFactory.
     * The receiver is only created and registered for a positive timerActiveId.
     */
    TimerEventList(long timerId, long timerActiveId, List<String> actionStrings,
            HomeServerManager manager)
    {

        this.homeServerManager = manager;
        this.timerId = timerId;

        if (timerActiveId > 0)
        {
            receiver = new TagValue(timerActiveId)
            {

                @Override
                public void onReceive(String receivedState)
                {

                    // Text that is not a number becomes -1 and, like any value other than 0 or 1,
                    // is ignored.
                    int activeState = NumberUtils.parseInteger(receivedState, -1);

                    if (activeState == 0)
                    {
                        TimerEventList.this.toggleActive(false);
                    }
                    else if (activeState == 1)
                    {
                        TimerEventList.this.toggleActive(true);
                    }
                }
            };

            manager.registerTempReceiver(receiver);
        }

        timerActionStrings = actionStrings;
    }

    public TimerEventList(long timerId, long timerActiveId, List<String> actionStrings)
    {
        this(timerId, timerActiveId, actionStrings, ManagerFactory.getHomeServerManager());
    }

    /**
     * Steps back one row and one page wherever each is positive. Page 2 with first element 1 goes
     * to page 1 with first 0, and from there to page 0, the single-row view, with first still 0.
     */
    public void decFirstShownElementIndex()
    {

        if (firstShownElementIndex > 0)
        {
            --firstShownElementIndex;
        }

        if (currentPage > 0)
        {
            --currentPage;
        }

        refreshForElementIndex(firstShownElementIndex);
    }

    /**
     * @return the currentPage
     */
    public int getCurrentPage()
    {
        return currentPage;
    }

    /**
     * 
     * @return int
     */
    public int getElementCount()
    {
        // Counted fresh from the manager on every call.
        List<TimerPopupModel> models = homeServerManager.getTimerModels(timerId);
        return models.size();
    }

    /**
     * @return the firstShownElementIndex
     */
    public int getFirstShownElementIndex()
    {
        return firstShownElementIndex;
    }

    /**
     * @return the timerId
     */
    public long getTimerId()
    {
        return timerId;
    }

    /**
     * From page 0, the first step opens page 1 with models 0 and 1 in the two rows. After that,
     * each step moves both counters by one while a further model exists, so with 4 models the last
     * view is page 3, showing models 2 and 3.
     */
    public void incFirstShownElementIndex()
    {

        if (currentPage > 0)
        {
            if (firstShownElementIndex < getElementCount() - 2)
            {
                ++firstShownElementIndex;
                ++currentPage;
            }
        }
        else
        {
            currentPage = 1;
            firstShownElementIndex = 0;
        }

        refreshForElementIndex(firstShownElementIndex);
    }

    /**
     * 
     * @return boolean
     */
    public boolean isDownEnabled()
    {
        // Page 0 shows one model, so down needs two or more models. Later pages show two, so down
        // needs a model after the second row: first index 1 with 3 models gives 3 < 3, which is
        // false.
        List<TimerPopupModel> timerModels = ManagerFactory.getHomeServerManager().getTimerModels(
                timerId);

        if (currentPage == 0)
        {
            return timerModels.size() > 1;
        }

        return firstShownElementIndex + 2 < timerModels.size();

    }

    /**
     * @return the timerIsActive
     */
    public boolean isTimerActive()
    {
        return timerIsActive;
    }

    /**
     * @return true, if button up enabled
     */
    public boolean isUpEnabled()
    {
        // Up is possible from every view except page 0 with the first element at 0.
        return (firstShownElementIndex > 0) || (currentPage > 0);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void modelsChanged(List<TimerPopupModel> models)
    {
        // Re-applies the current position so it is clamped again after the model list changed, for
        // example after it shrank.
        setListPosition(firstShownElementIndex, currentPage);
    }

    /**
     * The index only selects the page-0 view, together with currentPage. The rows of the two-row
     * view are read from the field firstShownElementIndex, so callers pass that field.
     */
    public void refreshForElementIndex(int index)
    {
        List<TimerPopupModel> timerModels = ManagerFactory.getHomeServerManager().getTimerModels(
                timerId);

        // With no models, both rows are hidden and row two's texts are cleared; row one's text
        // slots get nothing here.
        if (timerModels.size() == 0)
        {
            triggerElement(TimerEventListSlots.ELEMENT1_VISIBLE.getSlot(), "0");
            triggerElement(TimerEventListSlots.ELEMENT2_VISIBLE.getSlot(), "0");
            triggerElement(TimerEventListSlots.ELEMENT2_TEXT_1.getSlot(), "");
            triggerElement(TimerEventListSlots.ELEMENT2_TEXT_2.getSlot(), "");
            triggerElement(TimerEventListSlots.ELEMENT2_TEXT_3.getSlot(), "");
        }
        else if ((index == 0) && (currentPage == 0))
        {
            // Page-0 view: row one hidden, row two showing the first model.
            TimerPopupModel model = timerModels.get(0);

            triggerElement(TimerEventListSlots.ELEMENT1_VISIBLE.getSlot(), "0");
            triggerElement(TimerEventListSlots.ELEMENT2_VISIBLE.getSlot(), "1");
            triggerElement(TimerEventListSlots.ELEMENT2_TEXT_1.getSlot(),
                    TimerStringUtils.getTimerActionString(timerActionStrings,
                            model.getTimerActionId()));
            triggerElement(TimerEventListSlots.ELEMENT2_TEXT_2.getSlot(),
                    TimerStringUtils.getTimerWhenString(model));
            triggerElement(TimerEventListSlots.ELEMENT2_TEXT_3.getSlot(),
                    TimerStringUtils.getClockTimeString(model));
        }
        else
        {
            // Row one gets the model at firstShownElementIndex; row two gets the next model if one
            // exists.
            TimerPopupModel model1 = timerModels.get(firstShownElementIndex);
            TimerPopupModel model2 = null;

            if (timerModels.size() > firstShownElementIndex + 1)
            {
                model2 = timerModels.get(firstShownElementIndex + 1);
            }

            triggerElement(TimerEventListSlots.ELEMENT1_VISIBLE.getSlot(), "1");
            triggerElement(TimerEventListSlots.ELEMENT2_VISIBLE.getSlot(), "1");
            triggerElement(TimerEventListSlots.ELEMENT1_TEXT_1.getSlot(),
                    TimerStringUtils.getTimerActionString(timerActionStrings,
                            model1.getTimerActionId()));
            triggerElement(TimerEventListSlots.ELEMENT1_TEXT_2.getSlot(),
                    TimerStringUtils.getTimerWhenString(model1));
            triggerElement(TimerEventListSlots.ELEMENT1_TEXT_3.getSlot(),
                    TimerStringUtils.getClockTimeString(model1));

            // With no second model row two is hidden and its texts are cleared.
            if (model2 != null)
            {
                triggerElement(TimerEventListSlots.ELEMENT2_TEXT_1.getSlot(),
                        TimerStringUtils.getTimerActionString(timerActionStrings,
                                model2.getTimerActionId()));
                triggerElement(TimerEventListSlots.ELEMENT2_TEXT_2.getSlot(),
                        TimerStringUtils.getTimerWhenString(model2));
                triggerElement(TimerEventListSlots.ELEMENT2_TEXT_3.getSlot(),
                        TimerStringUtils.getClockTimeString(model2));
            }
            else
            {
                triggerElement(TimerEventListSlots.ELEMENT2_VISIBLE.getSlot(), "0");
                triggerElement(TimerEventListSlots.ELEMENT2_TEXT_1.getSlot(), "");
                triggerElement(TimerEventListSlots.ELEMENT2_TEXT_2.getSlot(), "");
                triggerElement(TimerEventListSlots.ELEMENT2_TEXT_3.getSlot(), "");
            }
        }

        // Button states are sent last so they match the position just drawn.
        toggleUpDownButtons();
    }

    public void setActive(boolean timerIsActive)
    {
        this.timerIsActive = timerIsActive;
    }

    /**
     * 
     * @param firstElement Erstes Listelement
     * @param currentPage 
     */
    public void setListPosition(int firstElement, int currentPage)
    {
        List<TimerPopupModel> timerModels = ManagerFactory.getHomeServerManager().getTimerModels(
                timerId);

        // Clamps the first element to size minus two so both rows stay filled, and sets the page
        // to first plus one: 5 models and a request of 7 give first 3 on page 4. With fewer than
        // two models, or for a negative request, the position resets to page 0 with first 0.
        if (firstElement > timerModels.size() - 2)
        {
            if (timerModels.size() - 2 >= 0)
            {
                firstShownElementIndex = timerModels.size() - 2;
                this.currentPage = firstShownElementIndex + 1;
            }
            else
            {
                firstShownElementIndex = 0;
                this.currentPage = 0;
            }
        }
        else if (firstElement < 0)
        {
            firstShownElementIndex = 0;
            this.currentPage = 0;
        }
        else
        {
            firstShownElementIndex = firstElement;
            this.currentPage = currentPage;
        }

        refreshForElementIndex(firstShownElementIndex);
    }

    public void toggleActive(boolean value)
    {
        timerIsActive = value;
        // Also writes the flag into the timer header held by the manager, then sends 1 or 0 to the
        // active slot.
        homeServerManager.getTimerHeader(timerId).activity = value;

        String stringValue;

        if (value)
        {
            stringValue = "1";
        }
        else
        {
            stringValue = "0";
        }

        triggerElement(TimerEventListSlots.TIMER_IS_ACTIVE.getSlot(), stringValue);
    }

    private void toggleUpDownButtons()
    {

        if (isUpEnabled())
        {
            triggerElement(PopupListSlots.BUTTON_UP_ACTIVE.getSlot(), "1");
        }
        else
        {
            triggerElement(PopupListSlots.BUTTON_UP_ACTIVE.getSlot(), "0");
        }

        if (isDownEnabled())
        {
            triggerElement(PopupListSlots.BUTTON_DOWN_ACTIVE.getSlot(), "1");
        }
        else
        {
            triggerElement(PopupListSlots.BUTTON_DOWN_ACTIVE.getSlot(), "0");
        }
    }

    void triggerElement(String slot, String value)
    {

        TimerPopupStateManager.getTimerObserverRegistry().notifyReceivers(slot, value);
    }

    public void unregisterReceiver()
    {

        // Removes the receiver set up in the constructor, which is only created when timerActiveId
        // was positive.
        ManagerFactory.getHomeServerManager().unregisterReceiver(receiver);
    }

}
