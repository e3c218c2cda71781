/*
 * Drives the timer popups of a device template by choosing which popup and which logic object to
 * show for a popup id. It routes slot commands from the UI to button handlers or to the current
 * logic, and sends timer event changes to the home server. getPopup(instance, popupSrc) is the
 * entry point: it loads the template's popups once through clear(), builds logic from the cached
 * timer header, then registers receivers for timer events and headers. currentPopupLogic is the
 * shared state that nearly every handler reads model 0 or an indexed model from. Calendar, astro,
 * filter and action sub-dialogs are built from the model of the logic they replace. Edit mode, the
 * delete selection and the saved list position are kept in fields across popup switches.
 */
package de.ralbetra.homeserver.timerpopup;

import android.util.SparseArray;

import de.ralbetra.homeserver.connection.SetValueCommand;
import de.ralbetra.homeserver.connection.TimerEventCommand;
import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.receiver.TimerEvent;
import de.ralbetra.homeserver.receiver.TimerHeader;
import de.ralbetra.homeserver.template.model.Popup;
import de.ralbetra.homeserver.template.model.PopupInstance;
import de.ralbetra.homeserver.template.model.Template;
import de.ralbetra.homeserver.template.model.TemplateInstance;
import de.ralbetra.homeserver.template.model.TimerAction;
import de.ralbetra.homeserver.timerpopup.enums.FunctionSlots;
import de.ralbetra.homeserver.timerpopup.enums.HomeServerOperations;
import de.ralbetra.homeserver.timerpopup.enums.PopupIDs;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;
import de.ralbetra.homeserver.timerpopup.popupDialogs.EnterTimeObserver;
import de.ralbetra.homeserver.timerpopup.popupDialogs.EnterTimePopupBuilder;
import de.ralbetra.homeserver.timerpopup.popupDialogs.RandomSettingsInputPopupBuilder;
import de.ralbetra.homeserver.timerpopup.popupDialogs.RandomSettingsObserver;
import de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic;
import de.ralbetra.homeserver.timerpopup.popuplogic.TimerActionPopupLogic;
import de.ralbetra.homeserver.timerpopup.popuplogic.TimerAstroPopupLogic;
import de.ralbetra.homeserver.timerpopup.popuplogic.TimerCalendarPopupLogic;
import de.ralbetra.homeserver.timerpopup.popuplogic.TimerFilterPopupLogic;
import de.ralbetra.homeserver.timerpopup.popuplogic.TimerOverviewPopupLogic;
import de.ralbetra.homeserver.timerpopup.popuplogic.TimerSetupPopupLogic;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class TimerPopupStateManager implements EnterTimeObserver, RandomSettingsObserver {
   private static final String              TAG                = Log.getLogTag(TimerPopupStateManager.class);
   /**
    * Static, so it is shared by every instance; getPopup clears it before each new popup is built.
    */
   static final TimerObserverRegistry       observerRegistry   = new TimerObserverRegistry();

   /**
    * Replaced each time a popup with its own logic is created. Most handlers call it without a
    * null check, so a popup must have been created first.
    */
   ITimerPopupLogic                         currentPopupLogic;
   /**
    * Set by the edit button and cleared by the new-timer button, by commit and by revert.
    */
   private boolean                          isInTimerEventEditMode   = false;
   /**
    * Set when the overview is left for the set or delete popup, and consumed the next time the
    * overview is built.
    */
   private boolean                          restoreListPosition;
   private int                              firstShownElementIndex;
   private int                              currentPage;
   /**
    * Index into the current logic's models, taken from the "element_delete" slot and read by the
    * delete button.
    */
   private int                              selectedElementForDelete;
   private TimerPopupModel                  selectedModelForEditMode;
   /**
    * Kept in a field so that commit and revert can unregister exactly this receiver.
    */
   private TimerHeader                      timerHeaderReceiver;

   protected PopupInstance                  currentPopup             = null;
   /**
    * Loaded lazily from the "timer" template and keyed by popup id.
    */
   protected SparseArray<Popup>             popups                   = null;

   public static TimerObserverRegistry getTimerObserverRegistry() {
      return observerRegistry;
   }

   /**
    * A value that parses to the timer action popup id sends the model as an edit in edit mode,
    * otherwise as a new event, and then drops both receivers. Any other value, including a
    * non-number parsed as -1, lets the current logic commit its own changes.
    */
   private void buttonCommitPressed(final HomeServerManager homeServerManager, final String value) {
      if (NumberUtils.parseInteger(value, -1) == PopupIDs.POPUP_TIMER_ACTION.getId()) {

         TimerPopupModel model = this.currentPopupLogic.getModel(0);
         if (isInTimerEventEditMode) {
            commitTimerSettingsToHomeServer(HomeServerOperations.OP_EDIT_TIMER_EVENT.getOpCode(), model);
            // Cleared after sending, so the next commit from this popup creates a new event
            // instead of editing the old one.
            isInTimerEventEditMode = false;
         } else {
            commitTimerSettingsToHomeServer(HomeServerOperations.OP_NEW_TIMER_EVENT.getOpCode(), model);
         }

         if (this.currentPopupLogic.getModel(0) != null) {
            homeServerManager.unregisterTimerEventReceiver(this.currentPopupLogic.getModel(0).getTimerId());
            homeServerManager.unregisterTimerHeaderReceiver(this.timerHeaderReceiver);

         }
      } else {
         this.currentPopupLogic.commitChanges();
      }
   }

   private void buttonDecreaseTimePressed() {
      // Works on a copy, so the logic's model changes only through update(). Wraps around
      // midnight: 00:00 gives minutes -1, which becomes 59 with hours -1, which then becomes 23,
      // so the result is 23:59.
      TimerPopupModel timerModel = new TimerPopupModel(this.currentPopupLogic.getModel(0));
      int hours = timerModel.getMainTimeHours();
      int minutes = timerModel.getMainTimeMin();
      minutes--;
      if (minutes < 0) {
         minutes = 59;
         hours--;
      }
      if (hours < 0) {
         hours = 23;
      }

      timerModel.setMainTime(hours, minutes);
      this.currentPopupLogic.update(timerModel);
   }

   /**
    * Deletes the element chosen earlier through "element_delete". The current logic is still the
    * overview here, because the delete popup does not replace it. The delete is sent to the server
    * first, then the model is removed from the local cache.
    */
   private void buttonDeletePressed(final HomeServerManager homeServerManager) {
      TimerPopupModel timerModel = this.currentPopupLogic.getModel(this.selectedElementForDelete);
      commitTimerSettingsToHomeServer(HomeServerOperations.OP_DELETE_TIMER_EVENT.getOpCode(), timerModel);
      homeServerManager.removeTimerModel(timerModel.getTimerId(), timerModel.getEventId());
   }

   /**
    * The entered value comes back through newRandomTimeInMinutesEntered, because this object is
    * passed as the observer.
    */
   private void buttonEnterRandomPressed() {
      TimerPopupModel timerModel = this.currentPopupLogic.getModel(0);
      String timeString = TimerStringUtils.getRandomTimeString(timerModel.getRandomTimeInMinutes());
      RandomSettingsInputPopupBuilder.showEnterRandomTimeDialog(ManagerFactory.getLanguageManager()
                                                                              .getLocalization("#please_edit_random"),
                                                                timeString, this);
   }

   /**
    * The dialog is prefilled with the model's time, and the result comes back through
    * newTimeEntered.
    */
   private void buttonEnterTimePressed() {
      TimerPopupModel timerModel = this.currentPopupLogic.getModel(0);

      String timeString = TimerStringUtils.getTimeString(timerModel);
      EnterTimePopupBuilder.showEnterTimeDialog(ManagerFactory.getLanguageManager()
                                                              .getLocalization("#please_edit_time"),
                                                timeString, this);
   }

   private void buttonIncreaseTimePressed() {
      // Same copy-and-update pattern as the decrement. 23:59 rolls over to 00:00.
      TimerPopupModel timerModel = new TimerPopupModel(this.currentPopupLogic.getModel(0));
      int hours = timerModel.getMainTimeHours();
      int minutes = timerModel.getMainTimeMin();
      minutes++;
      if (minutes > 59) {
         minutes = 0;
         hours++;
      }
      if (hours > 23) {
         hours = 0;
      }

      timerModel.setMainTime(hours, minutes);
      this.currentPopupLogic.update(timerModel);
   }

   /**
    * Nothing happens when the logic has no model, so edit mode and the receivers stay as they
    * were.
    */
   private void buttonRevertPressed(final HomeServerManager homeServerManager) {
      if (this.currentPopupLogic.getModel(0) != null) {
         homeServerManager.unregisterTimerEventReceiver(this.currentPopupLogic.getModel(0).getTimerId());
         homeServerManager.unregisterTimerHeaderReceiver(this.timerHeaderReceiver);
         this.currentPopupLogic.revertChanges();
         isInTimerEventEditMode = false;
      }
   }

   /**
    * Loads the popups only once. If there is no "timer" template, popups stays null.
    */
   public void clear() {
      if (this.popups == null) {
         Template template = ManagerFactory.getTemplateManager().getTemplate("timer");
         if (template != null) {
            this.popups = template.getPopups();
         }
      }

   }

   /**
    * The command carries the model's timer and event ids, the opcode and the model's binary data.
    * It is sent through the manager from the factory rather than one passed in.
    */
   private void commitTimerSettingsToHomeServer(final int opcode, final TimerPopupModel data) {
      HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();
      String binData = data.getBinData();
      TimerEventCommand cmd = new TimerEventCommand();
      cmd.timerId = data.getTimerId();
      cmd.eventId = data.getEventId();
      cmd.operation = opcode;
      cmd.binData = binData;
      homeServerManager.sendCommand(cmd);

   }

   /**
    * The model is read before any branch replaces currentPopupLogic, so sub-dialogs start from the
    * model being edited. The order of the checks matters: with eventCount 2, START_POPUP_WORKFLOW
    * opens the overview, but with eventCount 0 it falls through to the set popup branch.
    */
   private Popup createPopupWithLogic(final int popUpID, final de.ralbetra.homeserver.service.TimerHeader timerHeader,
            final long timerId, final int devID, final TemplateInstance instance) {
      Popup popup = null;
      TimerPopupModel model = null;
      if (this.currentPopupLogic != null) {
         model = this.currentPopupLogic.getModel(0);
      }
      if ((popUpID == PopupIDs.START_POPUP_WORKFLOW.getId() && timerHeader.eventCount > 0)
               || popUpID == PopupIDs.POPUP_OVERVIEW.getId()) {
         popup = createTimerOverviewPopup(timerHeader, timerId, devID, getResolvedActions(instance));
      } else if (popUpID == PopupIDs.POPUP_TIMER_ACTION.getId()) {
         popup = createTimerActionPopup(instance);
      } else if (popUpID == PopupIDs.START_POPUP_WORKFLOW.getId()) {
         // A fresh workflow discards any saved overview position.
         this.restoreListPosition = false;
         popup = createSetTimerPopup(popUpID, timerId);
      } else if (popUpID == PopupIDs.POPUP_SET.getId()) {
         // Saves the overview's scroll index and page so that returning to the overview shows the
         // same place.
         if (this.currentPopupLogic instanceof TimerOverviewPopupLogic) {
            this.restoreListPosition = true;
            this.firstShownElementIndex = ((TimerOverviewPopupLogic) this.currentPopupLogic)
                     .getFirstShownElementIndex();
            this.currentPage = ((TimerOverviewPopupLogic) this.currentPopupLogic).getCurrentPage();
         }
         popup = createSetTimerPopup(popUpID, timerId);
      } else if (popUpID == PopupIDs.DELETE_TIMER.getId()) {
         if (this.currentPopupLogic instanceof TimerOverviewPopupLogic) {
            this.restoreListPosition = true;
            this.firstShownElementIndex = ((TimerOverviewPopupLogic) this.currentPopupLogic)
                     .getFirstShownElementIndex();
            this.currentPage = ((TimerOverviewPopupLogic) this.currentPopupLogic).getCurrentPage();
         }

         // The current logic is left as it is, so the delete index still refers to the overview's
         // models.
         popup = getPopup(popUpID);
      } else if (popUpID == PopupIDs.POPUP_CALENDAR.getId()) {
         this.currentPopupLogic = new TimerCalendarPopupLogic(model);
         popup = getPopup(popUpID);
      } else if (popUpID == PopupIDs.POPUP_ASTRO.getId()) {
         List<String> items = TimerStringUtils.getAstroStrings();
         this.currentPopupLogic = new TimerAstroPopupLogic(model, items);
         popup = getPopup(popUpID);
      } else if (popUpID == PopupIDs.POPUP_FILTER.getId()) {
         List<String> items = TimerStringUtils.getFilterStrings();
         this.currentPopupLogic = new TimerFilterPopupLogic(model, items);
         popup = getPopup(popUpID);
      }

      // Stays null for an id that no branch matches; getPopup(instance, popupSrc) then falls back
      // to the set popup.
      return popup;
   }

   /**
    * The model comes from the first matching source. Returning from a sub-dialog keeps that
    * dialog's model, edit mode uses the remembered selection, and otherwise a new model is made
    * for timerId with event id 0.
    */
   private Popup createSetTimerPopup(final int popUpID, final long timerId) {
      TimerPopupModel model = null;
      if (subDialogOpened(this.currentPopupLogic)) {
         model = this.currentPopupLogic.getModel(0);
      } else if (this.isInTimerEventEditMode) {
         model = this.selectedModelForEditMode;
      } else {
         model = new TimerPopupModel(timerId, 0L);
      }
      this.currentPopupLogic = new TimerSetupPopupLogic(model);
      return getPopup(popUpID);
   }

   private Popup createTimerActionPopup(final TemplateInstance instance) {
      // Needs a current logic, because the action list edits its model 0.
      TimerPopupModel model = this.currentPopupLogic.getModel(0);
      this.currentPopupLogic = new TimerActionPopupLogic(model, getResolvedActions(instance));
      return getPopup(PopupIDs.POPUP_TIMER_ACTION.getId());
   }

   private Popup createTimerOverviewPopup(final de.ralbetra.homeserver.service.TimerHeader timerHeader,
            final long timerId, final int devID, final List<String> actions) {
      this.currentPopupLogic = new TimerOverviewPopupLogic(timerId, devID, timerHeader.activity, actions);
      // The saved position is applied once and then reset, so a later overview opened another way
      // starts at the top.
      if (this.restoreListPosition) {
         ((TimerOverviewPopupLogic) this.currentPopupLogic).setListPosition(this.firstShownElementIndex, this.currentPage);
         this.restoreListPosition = false;
         this.firstShownElementIndex = 0;
         this.currentPage = 0;
      }
      return getPopup(PopupIDs.POPUP_OVERVIEW.getId());
   }

   TimerPopupModel getCurrentModel() {
      return this.currentPopupLogic.getModel(0);
   }

   /**
    * Ids that have no popup in the template fall back to the set popup.
    */
   protected Popup getPopup(final int id) {
      Popup popup = this.popups.get(id);
      if (popup == null) {
         popup = this.popups.get(PopupIDs.POPUP_SET.getId());
      }
      return popup;
   }

   /**
    * Returns null when popupSrc is not an integer or no timer header is cached for the device.
    * Receivers are registered only after the logic exists, because the header receiver calls into
    * currentPopupLogic.
    */
   public PopupInstance getPopup(final TemplateInstance instance, final String popupSrc) {
      observerRegistry.clear();
      HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();
      final long timerId = instance.getDevice().getTimerId();
      final int deviceId = instance.getDevice().getTimerTag();
      de.ralbetra.homeserver.service.TimerHeader header;
      // Integer.MIN_VALUE marks a popupSrc that is not a number.
      int popupID = NumberUtils.parseInteger(popupSrc, Integer.MIN_VALUE);
      if (popupID != Integer.MIN_VALUE) {
         clear();

         header = homeServerManager.getTimerHeader(instance.getDevice().getTimerId());
         if (header != null) {
            Popup popup = createPopupWithLogic(popupID, header, timerId, deviceId, instance);
            if (popup == null) {
               popup = getPopup(PopupIDs.POPUP_SET.getId());
            }
            registerTimerEventReceiver(homeServerManager, timerId);
            registerTimerHeaderReceiver(homeServerManager, timerId);
            this.currentPopup = new PopupInstance(instance, popup);
            return this.currentPopup;
         }
         return null;
      }
      return null;
   }
   /**
    * Keeps only the actions visible for the device's internal device, in template order, each
    * resolved to its action string.
    */
   private List<String> getResolvedActions(TemplateInstance instance) {
      List<TimerAction> timerActions = instance.getTemplate().getTimerActions();
      List<String> result = new ArrayList<String>(timerActions.size());
      for(TimerAction timerAction : timerActions) {
         if (timerAction.isVisible(((Device) instance.getDevice()).getInternalDevice())) {
            result.add(timerAction.getActionString(instance.getDevice()));
         }
      }
      return result;
   }

   /**
    * Delegates to the current logic, so the value depends on which popup is showing.
    */
   public String getSlotValue(final String slot) {
      return TimerStringUtils.getSlotValue(slot, this.currentPopupLogic);
   }

   @Override
   public void newRandomTimeInMinutesEntered(final int randomTimeInMinutes) {
      TimerPopupModel timerModel = new TimerPopupModel(this.currentPopupLogic.getModel(0));
      timerModel.setRandomTimeInMinutes(randomTimeInMinutes);
      this.currentPopupLogic.update(timerModel);

   }

   @Override
   public void newTimeEntered(final int hours, final int minutes) {
      TimerPopupModel timerModel = new TimerPopupModel(this.currentPopupLogic.getModel(0));
      timerModel.setMainTime(hours, minutes);
      this.currentPopupLogic.update(timerModel);

   }

   /**
    * Dispatches on the slot name, and slots not matched here go to the current logic. The
    * "element_delete" and edit slots use Integer.parseInt, which throws NumberFormatException for
    * a non-numeric value.
    */
   public void onReceive(final SetValueCommand command) {
      HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();
      String slot = command.slot;
      if (slot.equals(FunctionSlots.BUTTON_COMMIT.getSlot())) {
         buttonCommitPressed(homeServerManager, command.value);
      } else if (slot.equals(FunctionSlots.BUTTON_REVERT.getSlot())) {
         buttonRevertPressed(homeServerManager);
      } else if (slot.equals(FunctionSlots.BUTTON_ENTER_TIME.getSlot())) {
         buttonEnterTimePressed();
      } else if (slot.equals("element_delete")) {
         this.selectedElementForDelete = Integer.parseInt(command.value);
      } else if (slot.equals(FunctionSlots.BUTTON_DELETE.getSlot())) {
         buttonDeletePressed(homeServerManager);
      } else if (slot.equals(FunctionSlots.BUTTON_NEW_TIMER.getSlot())) {
         // Clears edit mode so that the next set popup builds a fresh model.
         this.isInTimerEventEditMode = false;
      } else if (slot.equals(FunctionSlots.BUTTON_EDIT_TIMER.getSlot())) {
         this.isInTimerEventEditMode = true;
         // The remembered model becomes the set popup's model, and commit then sends it as an
         // edit.
         this.selectedModelForEditMode = this.currentPopupLogic.getModel(Integer.parseInt(command.value));
      } else if (slot.equals(FunctionSlots.BUTTON_ENTER_RANDOM.getSlot())) {
         buttonEnterRandomPressed();
      } else if (slot.equals(FunctionSlots.BUTTON_INC_TIME.getSlot())) {
         buttonIncreaseTimePressed();
      } else if (slot.equals(FunctionSlots.BUTTON_DEC_TIME.getSlot())) {
         buttonDecreaseTimePressed();
      } else {

         this.currentPopupLogic.onReceive(command);
      }

   }

   /**
    * Pushes the logic's initial value for the slot immediately, when it has one, so the widget
    * does not wait for a change.
    */
   public void registerReceiver(final String slot, final TagValue receiver) {
      observerRegistry.registerReceiver(slot, receiver);
      String initValue = this.currentPopupLogic.getInitValueForReceiverSlot(slot);
      if (initValue != null) {
         receiver.onReceive(initValue);
      }
   }

   /**
    * Event data that the model rejects with IllegalArgumentException is logged and dropped. Change
    * type 3 removes the model locally; any other type adds or updates it. Either way, observers
    * receive the full model list for the timer.
    */
   private void registerTimerEventReceiver(final HomeServerManager homeServerManager, final long timerId) {
      homeServerManager.registerTimerEventReceiver(new TimerEvent(Long.valueOf(timerId)) {
         @Override
         public void onTimerUpdateFromServer(final de.ralbetra.homeserver.service.TimerEvent event) {

            TimerPopupModel model = null;
            try {
               model = new TimerPopupModel(event);
            } catch (IllegalArgumentException ex) {
               Log.e(TAG,
                     "LOG01270: Illegal event data; ignoring received timerEvent with timerId %1", ex,
                     new Object[]{Long.valueOf(timerId)});
               return;
            }

            // change type 3: the event was deleted on the server
            if (model.getTypeEventChange() == 3) {
               // The removal uses the event's own ids, while the update branch uses the captured
               // timerId.
               homeServerManager.removeTimerModel(event.getTimerId(), event.getEventId());
               List<TimerPopupModel> modelList = homeServerManager.getTimerModels(event.getTimerId());
               observerRegistry.notifyModelChangedObservers(modelList);
            } else {
               homeServerManager.addOrUpdateTimerModel(timerId, model);
               List<TimerPopupModel> modelList = homeServerManager.getTimerModels(timerId);
               observerRegistry.notifyModelChangedObservers(modelList);

            }
         }
      }, timerId);

   }

   private void registerTimerHeaderReceiver(final HomeServerManager homeServerManager, final long timerId) {

      this.timerHeaderReceiver = new TimerHeader(Long.valueOf(timerId)) {
         @Override
         public void onReceive(final de.ralbetra.homeserver.service.TimerHeader timerHeader) {
            // Reads currentPopupLogic when the header arrives, not when the receiver was
            // registered, so updates go to whichever popup is showing then.
            TimerPopupStateManager.this.currentPopupLogic.updateTimerHeader(timerHeader);
         }
      };

      homeServerManager.registerReceiver(this.timerHeaderReceiver);
   }

   /**
    * Any of these four logic types means a sub-dialog is open, and the set popup then reuses its
    * model instead of starting a new one.
    */
   private boolean subDialogOpened(final ITimerPopupLogic logic) {
      return logic instanceof TimerAstroPopupLogic || logic instanceof TimerCalendarPopupLogic
               || logic instanceof TimerFilterPopupLogic || logic instanceof TimerActionPopupLogic;
   }

}
