package de.ralbetra.homeserver.template.receiver;

import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.receiver.TimerHeader;
import de.ralbetra.homeserver.template.TimerUtils;
import de.ralbetra.homeserver.template.cases.Case;
import de.ralbetra.homeserver.template.cases.CaseSet;
import de.ralbetra.homeserver.template.observer.RuleObserver;

/**
 * Listen on changes for the timer header of a {@link InternalDevice device}.
 * 
 */
public class TemplateTimerHeaderReceiver extends TimerHeader {

	/**
	 * Observer which listens to setting new text values or visible flags.
	 */
	private final RuleObserver ruleObserver;

	/**
	 * The case set which describes the text or visible flag depends on timer states
	 */
	private final CaseSet caseSet;

	/**
	 * Creates a new Receiver which listens on changes for timer headers.
	 * 
	 * @param ruleObserver
	 *            Describes the ruleObserver, which listens to changes for a text or visible flag.
	 * @param caseSet
	 *            Describes the case set which contains matching cases and new values.
	 * @param internalDevice
	 *            in which the result value is expected
	 **/
	public TemplateTimerHeaderReceiver(final RuleObserver ruleObserver, final CaseSet caseSet, final InternalDevice internalDevice) {
		// Bound to the device's timer id at construction.
		super(internalDevice.getTimerId());
		this.ruleObserver = ruleObserver;
		this.caseSet = caseSet;
	}

	@Override
	public void onReceive(final de.ralbetra.homeserver.service.TimerHeader timerHeader) {
		// A null header is treated as inactive and is still passed on to getTimerState.
		final boolean state = (timerHeader != null) ? timerHeader.activity : false;
		final int timerState = TimerUtils.getTimerState(state, timerHeader);
		final Case matchingForInput = caseSet.getMatchingCaseForInput(timerState);
		// Without a matching case the current content is left unchanged.
		if (matchingForInput != null) {
			ruleObserver.contentChanged(matchingForInput.getNewValue());
		}
	}

}
