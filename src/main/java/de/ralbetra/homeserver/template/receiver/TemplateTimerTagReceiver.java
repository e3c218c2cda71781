package de.ralbetra.homeserver.template.receiver;

import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.template.TimerUtils;
import de.ralbetra.homeserver.template.cases.Case;
import de.ralbetra.homeserver.template.cases.CaseSet;
import de.ralbetra.homeserver.template.observer.RuleObserver;
import de.ralbetra.homeserver.util.NumberUtils;

/**
 * Listens to the timer tag which is related to the timer header of a {@link InternalDevice device}.
 * 
 */
public class TemplateTimerTagReceiver extends TagValue {

	/**
	 * Observer which listens to setting new text values or visible flags.
	 */
	private final RuleObserver ruleObserver;

	/**
	 * The internal device for which the timer tag is listening.
	 */
	private final InternalDevice internalDevice;

	/**
	 * The case set which describes the text or visible flag depends on timer states
	 */
	private final CaseSet caseSet;

	/**
	 * Creates a new receiver, which will listen on the timer tag of a internal device for changes, if the timer was started and stopped..
	 * 
	 * @param ruleObserver
	 *            Describes the ruleObserver, which listens to changes for a text or visible flag.
	 * @param caseSet
	 *            Describes the case set which contains matching cases and new values.
	 * @param internalDevice
	 *            in which the result value is expected.
	 **/
	public TemplateTimerTagReceiver(final RuleObserver ruleObserver, final CaseSet caseSet, final InternalDevice internalDevice) {
		// Listens to the device's timer tag, whose value carries the timer activity.
		super(internalDevice.getTimerTag());
		this.ruleObserver = ruleObserver;
		this.caseSet = caseSet;
		this.internalDevice = internalDevice;
	}

	@Override
	public void onReceive(final String value) {
		// Any non-zero numeric value counts as active; unparsable input counts as inactive.
		final double activity = NumberUtils.parseDouble(value, 0.0);
		final boolean active = (activity != 0.0);

		final HomeServerManager manager = ManagerFactory.getHomeServerManager();
		// The header is fetched fresh so the state combines the tag's activity with the current
		// header.
		final de.ralbetra.homeserver.service.TimerHeader header = manager.getTimerHeader(internalDevice.getTimerId());

		final int timerState = TimerUtils.getTimerState(active, header);
		final Case matchingForInput = caseSet.getMatchingCaseForInput(timerState);

		// Without a matching case the current content is left unchanged.
		if (matchingForInput != null) {
			ruleObserver.contentChanged(matchingForInput.getNewValue());
		}
	}

}
