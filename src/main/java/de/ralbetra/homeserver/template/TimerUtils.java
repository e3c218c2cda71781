/*
 * Static timer helpers. One fetches panel 2 of the "timer" template; the other reduces a timer
 * header and the master switch to one of four state codes.
 */
package de.ralbetra.homeserver.template;

import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.service.TimerHeader;
import de.ralbetra.homeserver.template.model.Panel;
import de.ralbetra.homeserver.template.model.Template;

/** provides some static utils methods for timer stuff */
public class TimerUtils {


	/**
	 * State codes 0 to 3 returned by getTimerState. The fields are not final, so any code can
	 * reassign them.
	 */
	public static int	TIMERSTATE_NOTAVAILABLE	= 0;
	public static int	TIMERSTATE_NONE			= 1;
	public static int	TIMERSTATE_INACTIVE		= 2;
	public static int	TIMERSTATE_ACTIVE		= 3;

	/** returns the timer panel */
	public static Panel getTimerPanel() {
		Panel result = null;

		// get the template element
		final Template timerTemplate = ManagerFactory.getTemplateManager().getTemplate("timer");

		// Null when the template manager has no "timer" template.
		if (timerTemplate != null) {
			result = timerTemplate.getPanel(2);
		}
		return result;
	}


	/** return the current timer state */
	public static int getTimerState(final boolean masterIsActive, final TimerHeader header) {

		// No header gives NOTAVAILABLE, and a header with no events gives NONE. Otherwise the
		// master flag picks ACTIVE or INACTIVE. Example: master off with eventCount 3 gives 2.
		int result = TimerUtils.TIMERSTATE_NONE;

		if (header != null) {
			if (!masterIsActive && header.eventCount > 0) {
				result = TimerUtils.TIMERSTATE_INACTIVE;
			} else if (masterIsActive && header.eventCount > 0) {
				result = TimerUtils.TIMERSTATE_ACTIVE;
			}
		} else {
			result = TimerUtils.TIMERSTATE_NOTAVAILABLE;
		}
		return result;
	}
}
