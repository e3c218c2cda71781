/*
 * Holds an action string with an optional suffix, both resolved against a device on demand, plus
 * an optional visibility condition that compares a device parameter with an expected value.
 */
package de.ralbetra.homeserver.template.model;

import de.ralbetra.homeserver.model.project.IDevice;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.template.TemplateUtils;
import de.ralbetra.homeserver.util.NumberUtils;

/**
 * A timer action contains all informations about an action, plus optional conditions to be executed when the time action timer elapses.
 */
public class TimerAction {

	private String keyActionString;
	private String keyActionStringSuffix;

	private String parameter;

	private String valueForStateTrue;

	/**
	 * A null action string is rejected with IllegalArgumentException; the suffix stays null.
	 */
	public TimerAction(final String pActionString) {
		if (pActionString == null)
			throw new IllegalArgumentException("ActionString must not be null.");
		keyActionString = pActionString;
	}

	public TimerAction(final String pActionString, final String pActionStringSuffix) {
		if (pActionString == null)
			throw new IllegalArgumentException("ActionString must not be null.");
		keyActionString = pActionString;
		keyActionStringSuffix = pActionStringSuffix;
	}

	public String getActionString(final IDevice pDevice) {
		// Resolved without a template logic map.
		String ret = TemplateUtils.resolveValue(pDevice, keyActionString, null);
		if (keyActionStringSuffix != null) {
			// The suffix is joined with one space: "A" and "B" resolve to "A B".
			ret = ret + " " + TemplateUtils.resolveValue(pDevice, keyActionStringSuffix, null);
		}
		return ret;
	}

	public boolean isVisible(final InternalDevice pDevice) {
		boolean ret = true;

		// With no parameter set, the action is always visible.
		if (parameter != null) {
			final String param = pDevice.getParameter(parameter);
			// a missing device parameter keeps the action visible
			if (param != null && NumberUtils.parseInteger(param, -1) != NumberUtils.parseInteger(valueForStateTrue, -2)) {
				// Example: parameter "3" against expected "3" stays visible; an unparseable
				// parameter becomes -1 and an unparseable expected value -2, so those two never
				// match and the action is hidden.
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * A null parameter turns the visibility check off.
	 */
	public void setVisibilityParam(final String pParam, final String pValueForStateTrue) {
		parameter = pParam;
		valueForStateTrue = pValueForStateTrue;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString() */
	@Override
	public String toString() {
		return "TimerAction{" + "\nsuper=" + super.toString() + ",\nkeyActionString='" + keyActionString
				+ '\'' + ",\nkeyActionStringSuffix='" + keyActionStringSuffix + '\'' + ",\nparameter='" + parameter
				+ '\'' + ",\nvalueForStateTrue='" + valueForStateTrue + '\'' + '}';
	}
}
