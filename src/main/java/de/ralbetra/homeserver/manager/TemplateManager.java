package de.ralbetra.homeserver.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.connection.HomeServerCommand;
import de.ralbetra.homeserver.connection.SceneCommand;
import de.ralbetra.homeserver.connection.SequenceCommand;
import de.ralbetra.homeserver.connection.SetValueCommand;
import de.ralbetra.homeserver.gridgui.engine.GridContentPresenter;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.engine.PinDialogBuilder;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.IDevice;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.template.CommunicationType;
import de.ralbetra.homeserver.template.TemplateLogic;
import de.ralbetra.homeserver.template.TemplateUtils;
import de.ralbetra.homeserver.template.cases.CaseSet;
import de.ralbetra.homeserver.template.model.Action;
import de.ralbetra.homeserver.template.model.Popup;
import de.ralbetra.homeserver.template.model.PopupInstance;
import de.ralbetra.homeserver.template.model.Sensitivity;
import de.ralbetra.homeserver.template.model.Template;
import de.ralbetra.homeserver.template.model.TemplateInstance;
import de.ralbetra.homeserver.template.observer.RuleObserver;
import de.ralbetra.homeserver.template.receiver.TemplateLogicTagValueReceiver;
import de.ralbetra.homeserver.template.receiver.TemplateTagValueReceiver;
import de.ralbetra.homeserver.template.receiver.TemplateTimerHeaderReceiver;
import de.ralbetra.homeserver.template.receiver.TemplateTimerTagReceiver;
import de.ralbetra.homeserver.timerpopup.TimerPopupStateManager;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.DialogHelper;
import de.ralbetra.homeserver.util.HomeServerProperties;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages access to templates and registers receivers for data.
 */
public final class TemplateManager {
	/**
	 * The tag used for LOGGING.
	 */
	private static final String TAG = Log.getLogTag(TemplateManager.class);

	private static final Template defaultTemplate = new Template("default");

	private long lastDowntime;

	private final TimerPopupStateManager timerPopupStateManager = new TimerPopupStateManager();

	private final Map<String, Template> templates = new HashMap<String, Template>();

	private Timer longPressTimer;

	private PopupInstance popupInstance;

	private RepeatAction repeatAction;

	private final ExecutorService actionExecutor = Executors.newSingleThreadExecutor();

	static{
		defaultTemplate.addPanel(0, TemplateUtils.getDefaultPanel(0));
		defaultTemplate.addPanel(1, TemplateUtils.getDefaultPanel(1));
		defaultTemplate.addPanel(2, TemplateUtils.getDefaultPanel(2));
	}

	/**
	 * Adds a template to the manager.
	 * 
	 * @param template
	 *            The template to add
	 */
	public void addTemplate(final Template template) {
		Log.d(TAG, "+ addTemplate\ntemplate = %1$s", template);

		if (template != null) {
			// Add the template if it isn't null
			templates.put(template.getId(), template);
		}

		Log.d(TAG, "- addTemplate");
	}

	/**
	 * Closes a popup.
	 * 
	 * @return True indicates that an open popup was found and closed.
	 */
	public boolean closePopup() {
		boolean rc = false;

		if (popupInstance != null) {
			popupInstance.close();
			popupInstance = null;

			rc = true;
		}

		return rc;
	}

	public void execute(final Action a, final IDevice d, final Map<String, TemplateLogic> templateLogics) {
		// A Device is unwrapped to its internal device; anything else is used as given, and only
		// an InternalDevice produces a command.
		final IDevice device = (d instanceof Device) ? ((Device) d).getInternalDevice() : d;

		if ((null != d) && (device instanceof InternalDevice)) {
			SetValueCommand svc;

			final HomeServerManager hsm = ManagerFactory.getHomeServerManager();

			HomeServerCommand command = null;

			switch (a.getActionType()) {
			case SET:
				command = getSetValueCommand(device, a, templateLogics);
				break;
			case TOGGLE:
				command = svc = getSetValueCommand(device, a, templateLogics);
				// The fallbacks differ on purpose, MIN_VALUE for the action value and MAX_VALUE
				// for the current value, so two unparsable strings never compare equal and the
				// toggle keeps the configured value. When the current value already equals it, the
				// command sends "0" instead.
				if (NumberUtils.parseInteger(svc.value, Integer.MIN_VALUE) == NumberUtils.parseInteger(hsm.getValue(svc.tagId), Integer.MAX_VALUE)) {
					svc.value = "0";
				}
				break;
			case STEP_UP:
				command = svc = getSetValueCommand(device, a, templateLogics);

				// A missing or unparsable current value or step counts as 0. Example: current
				// 20.5, step 0.5, border 21 gives 21.0; from 20.8 the sum 21.3 is clamped to 21.0.
				final double stepUpNextVal = NumberUtils.parseDouble(hsm.getValue(svc.tagId), 0) + NumberUtils.parseDouble(svc.value, 0);
				// Without a resolvable border the ceiling is Integer.MAX_VALUE, which leaves the
				// step unclamped in practice.
				final double stepUpBorder = NumberUtils.parseDouble(TemplateUtils.resolveValue(device, a.getBorder(), templateLogics), Integer.MAX_VALUE);

				// Check, whether border reached
				if (stepUpNextVal <= stepUpBorder) {
					svc.value = String.valueOf(stepUpNextVal);
				} else {
					svc.value = String.valueOf(stepUpBorder);
				}
				break;
			case STEP_DOWN:
				command = svc = getSetValueCommand(device, a, templateLogics);
				final double stepDownNextVal = NumberUtils.parseDouble(hsm.getValue(svc.tagId), 0) - NumberUtils.parseDouble(svc.value, 0);
				// Without a resolvable border the floor is Integer.MIN_VALUE, so the step down is
				// unclamped in practice.
				final double stepDownBordr = NumberUtils.parseDouble(TemplateUtils.resolveValue(device, a.getBorder(), templateLogics), Integer.MIN_VALUE);

				// Check, whether border reached
				if (stepDownNextVal >= stepDownBordr) {
					svc.value = String.valueOf(stepDownNextVal);
				} else {
					svc.value = String.valueOf(stepDownBordr);
				}
				break;
			case SEQ_START:
				command = getSequenceCommand(device, a, SequenceCommand.SequenceAction.START);
				break;
			case SEQ_STOP:
				command = getSequenceCommand(device, a, SequenceCommand.SequenceAction.STOP);
				break;
			case SC_LEARN:
				command = getSceneCommand(device, a, SceneCommand.SceneAction.LEARN);
				break;
			case SC_RECALL:
				command = getSceneCommand(device, a, SceneCommand.SceneAction.RECALL);
				break;
			case SC_OFFSET_DOWN:
				command = getSceneCommand(device, a, SceneCommand.SceneAction.OFFSET_DOWN);
				break;
			case SC_OFFSET_UP:
				command = getSceneCommand(device, a, SceneCommand.SceneAction.OFFSET_UP);
				break;
			case SC_LIST_DOWN:
				command = getSceneCommand(device, a, SceneCommand.SceneAction.LIST_DOWN);
				break;
			case SC_LIST_UP:
				command = getSceneCommand(device, a, SceneCommand.SceneAction.LIST_UP);
				break;
			case COPY:
				command = svc = getSetValueCommand(device, a, templateLogics);
				svc.value = hsm.getValue(device.getTagId(a.getCopySrc()));
				break;
			}

			// TAG commands go to the home server; TIMER commands only update the local timer popup
			// state, and only SetValueCommands are accepted for that.
			if (command != null) {
				if (CommunicationType.TAG == a.getCommunicationType()) {
					hsm.sendCommand(command);
				} else if (CommunicationType.TIMER == a.getCommunicationType() && command instanceof SetValueCommand) {
					timerPopupStateManager.onReceive((SetValueCommand) command);
				}
			}
		}
	}

	/**
	 * Executes a pending action with the specified templateInstance.
	 * 
	 * @param pendingAction
	 *            The action to execute
	 * @param templateInstance
	 *            The templateInstance that contains the action
	 */
	public void execute(final Action pendingAction, final TemplateInstance templateInstance) {
		Log.d(TAG, "+ execute\n pendingAction    = %1$s\n templateInstance = %2$s", pendingAction, templateInstance);

		// The action is copied so the pin slot set for the timer popup below never changes the
		// template's shared action.
		final Action action = new Action(pendingAction);

		if ((CommunicationType.TIMER == action.getCommunicationType()) && (Action.Type.POPUP == action.getActionType())) {
			final Action popupAction = getPopupAction(templateInstance, action);

			// Popup id "71634" is served by the timer popup state manager, see getPopupInstance,
			// and takes its pin slot from the template.
			if ((popupAction.getPopupId() != null) && popupAction.getPopupId().equals("71634")) {
				action.setPinSlot(templateInstance.getTemplate().getTimerPinSlot());
			}
		}

		final DoAction actionCommand = new DoAction(templateInstance, action);

		// Without a pin slot the action runs on the UI thread right away; otherwise it runs only
		// after the pin dialog, which gets the expected pin.
		if (action.getPinSlot() == null) {
			// No pin needed, execute it now.
			HomeServerActivity.getInstance().runOnUiThread(actionCommand);
		} else {
			// need to enter a pin, show the pin dialog
			final int pin_tagId = templateInstance.getDevice().getTagId(action.getPinSlot());
			String pin = "";

			// The pin comes from the tag value when the slot maps to a tag, otherwise from
			// resolving the slot through the template logics.
			if (pin_tagId != Constants.getInstance().DEFAULT_TAG_ID) {
				pin = ManagerFactory.getHomeServerManager().getValue(pin_tagId);
			} else {
				pin = TemplateUtils.resolveValue(templateInstance.getDevice(), action.getPinSlot(), templateInstance.getTemplate().getTemplateLogics());
			}
			PinDialogBuilder.showEnterPinDialog(templateInstance.getDevice().getName(), pin, actionCommand);
		}

		Log.d(TAG, "- execute");
	}

	/**
	 * Cleans the TemplateManager's internal state.
	 */
	public void flush() {
		resetObservers();
		templates.clear();
		timerPopupStateManager.clear();
	}

	/**
	 * @param ti
	 *            template instance
	 * @param action
	 *            The used action
	 * @return a unique identifier for a certain action.
	 */
	private String getActionIdentifier(final TemplateInstance ti, final Action action) {
		// Device id, template id and push type form the token, so the same action on two devices
		// yields two tokens.
		return String.format("%d_%s_%s", Integer.valueOf(ti.getDevice().getId()), ti.getTemplate().getId(), action.getPushType().toString());
	}

	/**
	 * Gets the popup action.
	 * 
	 * @param templateInstance
	 *            The the desired read template
	 * @param a
	 *            The action to use
	 * @return the popup action
	 */
	private Action getPopupAction(final TemplateInstance templateInstance, final Action a) {
		// Without a popup case set the action is returned unchanged. With one, its popup id is
		// replaced in place by the case matching the slot's current value.
		if (a.getPopupCaseSet() != null) {
			final String slot = a.getPopupCaseSet().getSlot();
			final TemplateLogic tlogic = templateInstance.getTemplate().getTemplateLogic(slot);
			String currentValue = null;
			final InternalDevice device_value = ((Device) templateInstance.getDevice()).getInternalDevice();
			final int tagId = device_value.getTagId(slot);

			// Value lookup order: a mapped tag, then a "$" expression, then a template logic. If
			// none applies, the value stays null and is parsed as 0 when matching cases.
			if (tagId != Constants.getInstance().DEFAULT_TAG_ID) {
				currentValue = ManagerFactory.getHomeServerManager().getValue(tagId);
			} else if (slot.startsWith("$")) {
				currentValue = TemplateUtils.resolveValue(device_value, slot, templateInstance.getTemplate().getTemplateLogics());
			} else if (tlogic != null) {
				final TemplateLogicTagValueReceiver valueReceiver = new TemplateLogicTagValueReceiver(device_value, templateInstance.getTemplate().getTemplateLogic(a.getPopupCaseSet().getSlot()), null, templateInstance.getTemplate().getTemplateLogics());
				currentValue = valueReceiver.getCurrentValue();
			}
			a.setPopupId(a.getPopupCaseSet().getMatchingCaseForInput(NumberUtils.parseInteger(currentValue, 0)).getNewValue());
		}

		return a;
	}

	/**
	 * Gets the appropriate popup for inputted id.
	 * 
	 * @param templateInstance
	 *            The template instance to search in
	 * @param id
	 *            The id of the popup to search for
	 * @return Returns the found popup
	 */
	public PopupInstance getPopupInstance(final TemplateInstance templateInstance, final String id) {
		PopupInstance popup = null;

		// Ids starting with "71634" are timer popups. Any other id must be numeric, because
		// Integer.valueOf throws on null or non-numeric text.
		if ((id != null) && id.startsWith("71634")) {
			popup = timerPopupStateManager.getPopup(templateInstance, id);
		} else {
			final Popup p = templateInstance.getTemplate().getPopup(Integer.valueOf(id));
			if (p != null) {
				popup = new PopupInstance(templateInstance, p);
			}
		}

		// The found popup, or null, becomes the current popup both on the instance and here, so
		// closePopup acts on the most recently requested one.
		templateInstance.setPopupInstance(popup);
		popupInstance = popup;

		return popup;
	}

	private SceneCommand getSceneCommand(final IDevice device, final Action a, final SceneCommand.SceneAction action) {
		final SceneCommand tc = new SceneCommand();
		tc.sceneId = device.getTagId(a.getSlot());
		tc.action = action;

		return tc;
	}

	private SequenceCommand getSequenceCommand(final IDevice device, final Action a, final SequenceCommand.SequenceAction action) {
		final SequenceCommand tc = new SequenceCommand();
		tc.sequenceId = device.getTagId(a.getSlot());
		tc.action = action;

		return tc;
	}

	private SetValueCommand getSetValueCommand(final IDevice device, final Action a, final Map<String, TemplateLogic> templateLogics) {
		final SetValueCommand td = new SetValueCommand();
		td.tagId = device.getTagId(a.getSlot());
		td.slot = a.getSlot();
		td.value = TemplateUtils.resolveValue(device, a.getValue(), templateLogics);

		return td;
	}

	/**
	 * Gets the template specified.
	 * 
	 * @param templateId
	 *            The id of the template to get
	 * @return the template
	 */
	public Template getTemplate(final String templateId) {
		return templates.get(templateId);
	}

	public TemplateInstance getTemplateInstance(final IDevice device) {
		return getTemplateInstance(device.getTemplateId(), device);
	}

	/**
	 * Gets a template instance for the specified IDevice.
	 * 
	 * @param templateId
	 *            The id of the template to find
	 * @param device
	 *            The IDevice to apply the template to
	 * @return A newly created template instance
	 */
	public TemplateInstance getTemplateInstance(final String templateId, final IDevice device) {
		Template template = templates.get(templateId);

		// Unknown non-empty ids fall back to the three-panel default template. An empty unknown id
		// yields an instance with a null template; a null id throws here.
		if ((template == null) && (templateId.length() > 0)) {
			// unknown template id: fall back to the default template
			template = defaultTemplate;
		}

		return new TemplateInstance(template, device);
	}

	/**
	 * Executes a List of queued actions if the are accessible. An asychronous call to the blocking method.
	 * 
	 * @param templateInstance
	 *            The desired template
	 * @param actions
	 *            The queued actions
	 * @param sensitivity
	 *            The GUI elements required sensitivity
	 * @param e
	 *            The touch event whose action, down time and event time are used
	 */
	public void handleAction(final TemplateInstance templateInstance, final List<Action> actions, final Sensitivity sensitivity, final MotionEvent e) {
		// The values are read before the thread starts, because the MotionEvent may be recycled
		// once the touch handler returns.
		final int eventAction = e.getAction();
		final long downTime = e.getDownTime();
		final long eventTime = e.getEventTime();

		// Execute the actions on the action thread, in event order:
		actionExecutor.execute(new Runnable() {
			@Override
			public void run() {
				handleActionBlocking(templateInstance, actions, sensitivity, eventAction, downTime, eventTime);
			}
		});
	}

	/**
	 * Executes a List of queued actions if the are accessible.
	 * 
	 * @param templateInstance
	 *            The desired template
	 * @param actions
	 *            The queued actions
	 * @param sensitivity
	 *            The GUI elements required sensitivity
	 * @param event
	 *            the MotionEvent action code
	 * @param eventTime
	 *            represents the timeframe the users last movement was recorded in MotionEvents terms
	 * @param downTime
	 *            represents the timeframe the users first was recorded in MotionEvents terms
	 */
	private void handleActionBlocking(final TemplateInstance templateInstance, final List<Action> actions, final Sensitivity sensitivity, final int event, final long downTime,
			final long eventTime) {
		final Collection<Action> actionsCollection = new LinkedList<Action>();
		for (final Action action : actions) {
			// Only actions that match the element's sensitivity, or that are marked FULL, take
			// part.
			if ((sensitivity == action.getSensitivity()) || (action.getSensitivity() == Sensitivity.FULL)) {
				actionsCollection.add(action);
			}
		}

		for (final Action action : actionsCollection) {
			final String actionToken = getActionIdentifier(templateInstance, action);

			switch (event) {
			case MotionEvent.ACTION_DOWN: {
				if (Action.PushType.DOWN == action.getPushType()) {
					// A DOWN action with fromTime fires only after the delay. A release cancels
					// the timer, so it runs only on a long press; a newer press also replaces any
					// pending one.
					if (action.getFromTime() > 0) {
						final TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								TemplateManager.this.execute(action, templateInstance);
							}
						};

						if (longPressTimer != null) {
							longPressTimer.cancel();
						}

						longPressTimer = new Timer();
						longPressTimer.schedule(timerTask, action.getFromTime());
					} else {
						// immediately perform action
						execute(action, templateInstance);
					}
				} else if (Action.PushType.UP == action.getPushType()) {
					// nothing to do here
				} else if (Action.PushType.REPEAT == action.getPushType()) {
					// Only one repeat runs at a time; a new press stops the previous one before
					// starting another.
					if (repeatAction != null) {
						repeatAction.setStopped();
						repeatAction = null;
					}

					repeatAction = new RepeatAction(actionToken, templateInstance, action);
					new Thread(repeatAction).start();
				}

				break;
			}
			case MotionEvent.ACTION_MOVE: {
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (null != longPressTimer) {
					longPressTimer.cancel();
					longPressTimer = null;
				}

				if (Action.PushType.UP == action.getPushType()) {
					final boolean hasToTime = (action.getToTime() > 0);
					final boolean hasFromTime = (action.getFromTime() > 0);
					// A release ends the press, so the held duration is eventTime minus downTime,
					// both in MotionEvent milliseconds. Example: toTime 500 and fromTime 200 fire
					// only for a hold between 200 and 500 ms inclusive.
					final boolean eventTime_insideToTime = hasToTime && ((eventTime - downTime) <= action.getToTime());
					final boolean eventTime_beyondFromTime = hasFromTime && ((eventTime - downTime) >= action.getFromTime());

					// only perform action if the specific conditions are met or if no condition is specified:
					if ((!hasFromTime && !hasToTime)
							|| (hasToTime && !hasFromTime && eventTime_insideToTime)
							|| (!hasToTime && hasFromTime && eventTime_beyondFromTime)
							|| (hasToTime && hasFromTime && eventTime_insideToTime && eventTime_beyondFromTime)) {
						execute(action, templateInstance);
					}
				}
			}
			// falls through: releasing also stops a running repeat action
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE: {
				if (null != longPressTimer) {
					longPressTimer.cancel();
					longPressTimer = null;
				}
				// The repeat action is stopped but kept, so a later press can still stop it again
				// safely.
				if (repeatAction != null) {
					repeatAction.setStopped();
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Polls through all action and tests, whether these are enabled.
	 * 
	 * @param actions
	 *            all actions having to be check
	 * @param templateInstance
	 *            The desired template
	 * @return true found at least one active action
	 */
	public boolean hasEnabledActions(final Iterable<Action> actions, final TemplateInstance templateInstance) {
		if (templateInstance.getDevice() instanceof Device) {
			final InternalDevice device_hasEnabledActions = ((Device) templateInstance.getDevice()).getInternalDevice();
			for (final Action a : actions) {
				if (CommunicationType.TAG == a.getCommunicationType()) {
					if (TemplateUtils.getState(a.getEnableCaseSet(), device_hasEnabledActions, templateInstance.getTemplate().getTemplateLogics())) {
						return true;
					}
				} else if (CommunicationType.TIMER == a.getCommunicationType()) {
					if (TemplateUtils.getStateForTimer(timerPopupStateManager, a.getEnableCaseSet())) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Registers a RuleObserver to the specified element and template instance.
	 * 
	 * @param ro
	 *            The RuleObserver to register
	 * @param caseSetted
	 *            The element to register for
	 * @param templateInstance
	 *            The template instance to register
	 */
	public void registerObserver(final RuleObserver ro, final GuiElement caseSetted, final TemplateInstance templateInstance) {
		registerObserver(ro, caseSetted, templateInstance, null);
	}

	/**
	 * Used to get the observation out of the UI-Thread.
	 */
	public final class DoRegistration extends Thread {
		/**
		 * A RuleObserver.
		 */
		private final RuleObserver observer;

		/**
		 * The element this Thread observes.
		 */
		private final GuiElement element;

		/**
		 * An Instance of template to observe on.
		 */
		private final TemplateInstance templateInstance;

		/**
		 * A Timer PopupState Manager to monitor.
		 */
		private final TimerPopupStateManager timerPopupStateManager;

		/**
		 * An Case that could be added.
		 */
		private final CaseSet extraCase;

		/**
		 * @param observer
		 *            A RuleObserver
		 * @param element
		 *            The element this Thread observes
		 * @param templateInstance
		 *            An Instance of template to observe on
		 * @param timerPopupStateManager
		 *            A Timer PopupState Manager to monitor
		 * @param extraCase
		 *            An Case that could be added
		 */
		public DoRegistration(final RuleObserver observer, final GuiElement element, final TemplateInstance templateInstance, final TimerPopupStateManager timerPopupStateManager, final CaseSet extraCase) {
			super();
			this.observer = observer;
			this.element = element;
			this.templateInstance = templateInstance;
			this.timerPopupStateManager = timerPopupStateManager;
			this.extraCase = extraCase;
		}

		/**
		 * Runs the registration.
		 */
		public void run() {
			boolean contentHasBeenReceived = false;
			boolean visibilityHasBeenReceived = false;

			final HomeServerManager hsm = ManagerFactory.getHomeServerManager();
			final IDevice device = templateInstance.getDevice();

			if (device != null) {
				// This cast assumes every device with a template instance here is a Device; any
				// other IDevice throws ClassCastException.
				final InternalDevice device_toothLoops = ((Device) device).getInternalDevice();

				if (device_toothLoops != null) {

					List<CaseSet> caseSetList = element.getCaseSets();

					if (extraCase != null) {
						caseSetList = new ArrayList<CaseSet>(caseSetList);
						caseSetList.add(extraCase);
					}

					for (final CaseSet currentCaseSet : caseSetList) {
						// receivers need a value to get their thing done. if no value is set, they'll crash
						final String slotName = currentCaseSet.getSlot();
						// Case sets without a slot are skipped so the receivers never see a null
						// slot.
						if (slotName == null) {
							continue;
						}

						if ((CaseSet.Type.CONTENT == currentCaseSet.getCaseSetType()) || (CaseSet.Type.Value_Content == currentCaseSet.getCaseSetType())) {
							contentHasBeenReceived = true;
						} else if (CaseSet.Type.VISIBLE == currentCaseSet.getCaseSetType()) {
							visibilityHasBeenReceived = true;
						}

						final TagValue receiver = new TemplateTagValueReceiver(observer, element, currentCaseSet, device_toothLoops, templateInstance.getTemplate().getTemplateLogics());

						if (CommunicationType.TAG == currentCaseSet.getCommunicationType()) {
							final int tagId = device.getTagId(slotName);
							// A mapped tag gets a receiver for updates and is also fed its current
							// value at once, so the element shows state before the next update.
							if (tagId != (Constants.getInstance().DEFAULT_TAG_ID)) {
								hsm.registerTempReceiver(receiver);
								receiver.onReceive(hsm.getValue(tagId));
							} else if (slotName.startsWith("$")) {
								receiver.onReceive(TemplateUtils.resolveValue(device_toothLoops, slotName, templateInstance.getTemplate().getTemplateLogics()));
							} else if (templateInstance.getTemplate().getTemplateLogic(slotName) != null) {
								final TemplateLogic templateLogic = templateInstance.getTemplate().getTemplateLogic(slotName);
								final TemplateLogicTagValueReceiver valueReceiver = new TemplateLogicTagValueReceiver(device_toothLoops, templateLogic, receiver, templateInstance.getTemplate().getTemplateLogics());
								valueReceiver.register();
							}
						} else if (CommunicationType.TIMER == currentCaseSet.getCommunicationType()) {
							// the timer state slot is fed by the device's timer header and timer tag
							if ("timer_state".equals(currentCaseSet.getSlot())) {
								final int id = device_toothLoops.getTimerId();
								final TemplateTimerHeaderReceiver timerHeaderReceiver = new TemplateTimerHeaderReceiver(observer, currentCaseSet, device_toothLoops);
								hsm.registerReceiver(timerHeaderReceiver);
								timerHeaderReceiver.onReceive(hsm.getTimerHeader(id));

								if (device.getTimerTag() > 0) {
									final TemplateTimerTagReceiver templateTimerTagReceiver = new TemplateTimerTagReceiver(observer, currentCaseSet, device_toothLoops);
									hsm.registerTempReceiver(templateTimerTagReceiver);
									templateTimerTagReceiver.onReceive(hsm.getValue(templateTimerTagReceiver.getId()));
								}
								contentHasBeenReceived = true;
							} else {
								timerPopupStateManager.registerReceiver(slotName, receiver);
							}
						} else if (CommunicationType.PLUGIN == currentCaseSet.getCommunicationType()) {
							// plugin case sets are not handled
						}
					}

					// Without a content case set, the element's own content is resolved once and
					// delivered as static content.
					if (!contentHasBeenReceived) {
						final String val = TemplateUtils.resolveValue(device_toothLoops, element.getContent(), templateInstance.getTemplate().getTemplateLogics());
						final TagValue receiver = new TemplateTagValueReceiver(observer, element, new CaseSet(element.getContent(), CaseSet.Type.CONTENT, CommunicationType.NONE), device_toothLoops, templateInstance.getTemplate()
								.getTemplateLogics());

						receiver.onReceive(val);
					}

					// no visible case set found? send visible flag to observer
					if (!visibilityHasBeenReceived) {
						observer.visibleFlagChanged(true);
					}
				}
			}
		}
	}

	/**
	 * @param observer
	 *            A RuleObserver to register
	 * @param caseSetted
	 *            The element to register for
	 * @param templateInstance
	 *            The template instance to register
	 * @param caseset
	 *            An Case that could be added
	 */
	public void registerObserver(final RuleObserver observer, final GuiElement caseSetted, final TemplateInstance templateInstance, final CaseSet caseset) {
		// Registration runs on its own thread so the initial value lookups stay off the UI thread.
		new DoRegistration(observer, caseSetted, templateInstance, timerPopupStateManager, caseset).start();
	}

	/**
	 * Resets the observers; currently does nothing.
	 */
	public void resetObservers() {
	}

	private final class DoAction implements Runnable {
		private final TemplateInstance templateInstance;

		private final Action action;

		private DoAction(final TemplateInstance templateInstance, final Action action) {
			this.templateInstance = templateInstance;
			this.action = action;
		}

		@Override
		public void run() {
			Log.d(TAG, "+ DoAction.run");

			final GridUiController c = GridUiController.getInstance();
			final IDevice device = templateInstance.getDevice();
			final String slot = action.getSlot();

			Log.v(TAG, "> action type %1$s", action.getActionType());

			// Navigation opens a floor as a hierarchic floor page, or a room as its device page.
			// Any other id only logs a warning.
			if (action.getActionType() == Action.Type.NAVIGATON) {
				final HomeServerProperties p = new HomeServerProperties();
				final int id = device.getTagId(slot);

				p.put("id", id);

				final ClientProjectManager cpm = ManagerFactory.getClientProjectManager();

				if (cpm.isFloor(id)) {
					Log.v(TAG, "> Open floor  %1$d", Integer.valueOf(id));
					p.put("hierarchic", true);
					c.showNewContent(PageType.Floors, p);
				} else if (cpm.isRoom(id)) {
					Log.v(TAG, "> Open room   %1$d", Integer.valueOf(id));
					c.showNewContent(PageType.Devices, p);
				} else {
					Log.w(TAG, "> Won't open  %1$d", Integer.valueOf(id));
				}
			} else if (action.getActionType() == Action.Type.PLUGIN) {
				final boolean oneQuad = GridContentPresenter.getInstance().isOneQuadrant;

				// Plugin actions act only with priority 1; other priorities do nothing.
				if (action.getPrio() == 1) {
					final int id = device.getTagId(slot);
					if (null != ManagerFactory.getClientPluginManager().getPluginInstance(id)) {
						c.showPlugIn(id, 0);
					} else {
						final LanguageManager lm = ManagerFactory.getLanguageManager();
						final String msg = String.format("Plugin with ID %s not found!", Integer.valueOf(id));

						DialogHelper.show(new AlertDialog.Builder(HomeServerActivity.getInstance()).setTitle("Navigation-Template Error").setMessage(msg)
								.setPositiveButton(lm.getLocalization("#OK"), new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.cancel();
									}
								}));
					}
				}
			} else {
				final InternalDevice d = device instanceof Device ? ((Device) device).getInternalDevice() : null;
				boolean stateIsAllowed = true;
				final Template template = templateInstance.getTemplate();
				// TAG actions are checked against device state only when the device is a Device;
				// otherwise, and for other communication types, they are allowed.
				if (CommunicationType.TAG == action.getCommunicationType()) {
					if (d != null) {
						stateIsAllowed = TemplateUtils.getState(action.getEnableCaseSet(), d, template.getTemplateLogics());
					}
				} else if (CommunicationType.TIMER == action.getCommunicationType()) {
					stateIsAllowed = TemplateUtils.getStateForTimer(timerPopupStateManager, action.getEnableCaseSet());
				} else {
					stateIsAllowed = true;
				}

				if (stateIsAllowed) {
					final Action.Type type = action.getActionType();

					if (type.isPopup()) {
						final Action popupAction = getPopupAction(templateInstance, action);

						if (Action.Type.POPUP == type) {
							final String popupId = popupAction.getPopupId();

							if ((popupId != null) && (popupId.length() > 0)) {
								c.showPopup(templateInstance, popupId);
							}
						} else if (Action.Type.POPUP_PIN == type) {
							final int tagId = device.getTagId(slot);

							PinDialogBuilder.showModifyPinDialog(device.getName(), tagId, false);
						} else if (Action.Type.POPUP_DEFINE_PIN == type) {
							final int tagId = device.getTagId(slot);

							PinDialogBuilder.showModifyPinDialog(device.getName(), tagId, true);
						}
					} else {
						final PopupInstance popupInstance = templateInstance.getPopupInstance();
						// CLOSE closes only the popup held by this template instance, and clears
						// the manager's current popup too.
						if ((Action.Type.CLOSE == type) && (popupInstance != null)) {
							popupInstance.close();
							TemplateManager.this.popupInstance = null;
						} else if (null != template) {
							TemplateManager.this.execute(action, device, template.getTemplateLogics());
						}
					}
				}
			}
			Log.d(TAG, "- DoAction.run");
		}
	}

	@Override
	public String toString() {
		return "TemplateManager" + "{\n" + "super=" + super.toString() + ",\n" + "templates=" + templates + ",\n" + "repeatAction=" + repeatAction + ",\n" + "timerPopupStateManager=" + timerPopupStateManager
				+ ",\n" + "popupInstance=" + popupInstance + ",\n" + "longPressTimer=" + longPressTimer + ",\n" + "lastDowntime=" + lastDowntime + "}";
	}

	private final class RepeatAction implements Runnable {
		private final TemplateInstance templateInstance;

		private final Action action;

		private int sleep;

		volatile boolean stopped;

		RepeatAction(final String actionToken, final TemplateInstance templateInstance, final Action action) {
			super();
			this.templateInstance = templateInstance;
			this.action = action;
			stopped = false;
		}

		@Override
		public void run() {
			// Each repeat waits ACTION_REPEAT_START, then the wait shrinks by
			// ACTION_REPEAT_DECR_BY while still above ACTION_REPEAT_MIN, so the repeat speeds up
			// while held. It can end slightly below the minimum.
			sleep = Constants.getInstance().ACTION_REPEAT_START;
			while (!stopped) {
				execute(action, templateInstance);
				try {
					// An interrupt only shortens this sleep; the loop ends only through
					// setStopped.
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					Log.e(TAG, "LOG00630:", e);
				}

				if (sleep > Constants.getInstance().ACTION_REPEAT_MIN) {
					sleep -= Constants.getInstance().ACTION_REPEAT_DECR_BY;
				}
			}
		}

		public void setStopped() {
			this.stopped = true;
		}
	}
}
