package de.ralbetra.homeserver.manager;

import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.IDevice;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.template.CommunicationType;
import de.ralbetra.homeserver.template.TemplateLogic;
import de.ralbetra.homeserver.template.TemplateUtils;
import de.ralbetra.homeserver.template.cases.CaseSet;
import de.ralbetra.homeserver.template.cases.CaseSetType;
import de.ralbetra.homeserver.template.model.TemplateInstance;
import de.ralbetra.homeserver.template.observer.RuleObserver;
import de.ralbetra.homeserver.template.receiver.TemplateLogicTagValueReceiver;
import de.ralbetra.homeserver.template.receiver.TemplateTagValueReceiver;
import de.ralbetra.homeserver.template.receiver.TemplateTimerHeaderReceiver;
import de.ralbetra.homeserver.template.receiver.TemplateTimerTagReceiver;
import de.ralbetra.homeserver.timerpopup.TimerPopupStateManager;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread for registering observers on HomeServer receivers.
 * Resolves place holders as well as resolves templates.
 */
public final class TemplateObserverRegistrationThread extends Thread {
	/** Log tag */
	private static final String TAG = Log.getLogTag(TemplateObserverRegistrationThread.class);

	/** RuleObserver to register */
	private final RuleObserver observer;

	/** Element to register for */
	private final GuiElement element;

	/** Dynamic template instance to register for */
	private final TemplateInstance templateInstance;

	/** TimerPopupStateManager */
	private final TimerPopupStateManager timerPopupStateManager;

	/** Extra CaseSet to register for in addition to GuiElements */
	private final CaseSet extraCase;

	/**
	 * Constructor/initializer
	 * Just sets the members of this class using the given information.
	 * @param observer RuleObserver to register
	 * @param element Element to register for
	 * @param templateInstance Dynamic template instance to register for
	 * @param timerPopupStateManager TimerPopupStateManager
	 * @param extraCase Extra CaseSet to register for in addition to GuiElements
	 */
	public TemplateObserverRegistrationThread(RuleObserver observer, GuiElement element, TemplateInstance templateInstance,
	                                          TimerPopupStateManager timerPopupStateManager, CaseSet extraCase) {
		this.observer = observer;
		this.element = element;
		this.templateInstance = templateInstance;
		this.timerPopupStateManager = timerPopupStateManager;
		this.extraCase = extraCase;
	}

	/**
	 * Run this thread.
	 */
	@Override
	public void run() {
		// Track which CaseSet types were registered so defaults are only applied for the ones
		// missing.
		boolean contentSet = false;
		boolean visibleCaseSet = false;
		final HomeServerManager hsManager = ManagerFactory.getHomeServerManager();

		// Get type of current device
		final IDevice device = templateInstance.getDevice();

		// no device --> nothing todo
		if (device != null) {
			// We only need the device from the configuration data
			final InternalDevice internalDevice = ((Device) device).getInternalDevice();

			// A device without internal configuration data gets no receivers and no default
			// content or visibility.
			if (internalDevice != null) {
				List<CaseSet> caseSets = element.getCaseSets();

				// If there is an extra CaseSet given, we add it to get registered
				// in addition to CaseSets of the element itself
				if (extraCase != null) {
					// The element's own list is copied before appending, so adding the extra
					// CaseSet never changes the element's CaseSets.
					caseSets = new ArrayList<>(caseSets);
					caseSets.add(extraCase);
				}

				// Register receivers for element updates
				for (final CaseSet caseSet : caseSets) {
					final String slot = caseSet.getSlot();
					if (slot != null) {
						// CONTENT or VALUE marks the content as handled, so the fallback content
						// resolution after the loop is skipped.
						if (CaseSetType.CONTENT.equals(caseSet.getCaseSetType())
							|| CaseSetType.VALUE.equals(caseSet.getCaseSetType()))
							contentSet = true;
						else if (CaseSetType.VISIBLE.equals(caseSet.getCaseSetType()))
							visibleCaseSet = true;

						// One receiver is built per CaseSet and reused by whichever communication
						// path below applies, including the timer popup path.
						final TagValue receiver = new TemplateTagValueReceiver(observer, element, caseSet, internalDevice,
						                                                               templateInstance.getTemplate().getTemplateLogics());

						if (CommunicationType.TAG.equals(caseSet.getCommunicationType())) {
							// Get ID for current slot
							final int tagId = device.getTagId(slot);

							// Only a real tag ID is registered and primed with the current server
							// value; the default ID means the slot has no tag on this device.
							if (tagId != Constants.getInstance().DEFAULT_TAG_ID) {
								// Register and receive value
								hsManager.registerTempReceiver(receiver);
								receiver.onReceive(hsManager.getValue(tagId));
							}
							else {
								// There is no tag id for the current slot of the current template
								// It might be a variable, so resolve it directly
								if (slot.startsWith("$")) {
									// A slot starting with "$" is resolved once from the device
									// data; no receiver is registered, so it gets no later
									// updates.
									receiver.onReceive(TemplateUtils.resolveValue(internalDevice, slot,
									                                              templateInstance.getTemplate().getTemplateLogics()));
								}
								else {
									// The slot may be a logic.
									// As there is no tag, a logic receiver is registered
									// which forwards updates to the receiver.
									if (templateInstance.getTemplate().getTemplateLogic(slot) != null) {
										final TemplateLogic logic = templateInstance.getTemplate().getTemplateLogic(slot);
										// A slot naming neither a tag nor a variable nor a logic
										// is silently ignored and the element gets no value for
										// it.
										new TemplateLogicTagValueReceiver(internalDevice, logic, receiver,
										                                  templateInstance.getTemplate().getTemplateLogics()).register();
									}
								}
							}
						}
						else if (CommunicationType.TIMER.equals(caseSet.getCommunicationType())) {
							// Only the "timer_state" slot reads the timer directly; every other
							// timer slot is handed to the popup state manager.
							if ("timer_state".equals(caseSet.getSlot())) {
								// We need to register a header receiver (timer) and a tag receiver (timer_state)
								final int timerId = internalDevice.getTimerId();
								final TemplateTimerHeaderReceiver templateTimerHeaderReceiver = new TemplateTimerHeaderReceiver(observer,
								                                                                                                caseSet, internalDevice);
								// This is registered permanently, unlike tag receivers, which use
								// the temporary registration.
								hsManager.registerReceiver(templateTimerHeaderReceiver);
								templateTimerHeaderReceiver.onReceive(hsManager.getTimerHeader(timerId));


								// Content counts as set whether or not a timer tag exists, so the
								// header receiver alone is enough to keep the fallback from
								// overwriting it.
								if (device.getTimerTag() > 0) {
									final TemplateTimerTagReceiver templateTimerTagReceiver = new TemplateTimerTagReceiver(observer, caseSet,
									                                                                                       internalDevice);
									hsManager.registerTempReceiver(templateTimerTagReceiver);
									templateTimerTagReceiver.onReceive(hsManager.getValue(templateTimerTagReceiver.getId()));
									contentSet = true;
								}
								else
									contentSet = true;
							}
							else
								timerPopupStateManager.registerReceiver(slot, receiver);
						}
						else if (CommunicationType.PLUGIN.equals(caseSet.getCommunicationType())) {
							// Nothing to register for plugins
						}
					}
				}

				// Without any content or value CaseSet, the element's static content is resolved
				// once so the element still shows something.
				if (!contentSet) {
					final String variableTemp = TemplateUtils.resolveValue(internalDevice, element.getContent(),
					                                                       templateInstance.getTemplate().getTemplateLogics());
					final TemplateTagValueReceiver templateTagReceiver = new TemplateTagValueReceiver(observer,
					                                                                                  element,
					                                                                                  new CaseSet(element.getContent(), CaseSet.Type.CONTENT,
					                                                                                              CommunicationType.NONE), internalDevice,
					                                                                                  templateInstance.getTemplate().getTemplateLogics());
					templateTagReceiver.onReceive(variableTemp);
				}

				// Elements without a VISIBLE CaseSet are always made visible; otherwise visibility
				// is left to the registered receivers.
				if (!visibleCaseSet)
					observer.visibleFlagChanged(true);
			}
		}
	}
}
