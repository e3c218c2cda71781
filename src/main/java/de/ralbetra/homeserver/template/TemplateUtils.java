/*
 * Static helpers that turn template case sets and logic definitions into concrete values for a
 * device. A slot name is resolved in a fixed order: a device tag read from the home server
 * manager, then a named TemplateLogic evaluated recursively through getCurrentValue, then a "$"
 * parameter of the internal device, then the literal text. Strings starting with "#" are
 * localised. getState and getCalculatedState feed the resolved number into a CaseSet to pick a
 * Case, whose new value is read as a boolean; getStateForTimer does the same from a timer popup
 * state manager. Three fallback panels are built once when the class loads.
 */
package de.ralbetra.homeserver.template;

import android.util.SparseArray;

import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.IDevice;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.template.cases.Case;
import de.ralbetra.homeserver.template.cases.CaseSet;
import de.ralbetra.homeserver.template.model.Panel;
import de.ralbetra.homeserver.template.model.Sensitivity;
import de.ralbetra.homeserver.template.receiver.TemplateLogicTagValueReceiver;
import de.ralbetra.homeserver.timerpopup.TimerPopupStateManager;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateUtils {

	private static final String						TAG						= Log.getLogTag(TemplateUtils.class);

	/**
	 * Keyed by panel ids 0, 1 and 2. The map is filled once in the static block and shared by all
	 * callers, so getDefaultPanel returns the stored instances.
	 */
	private static final SparseArray<Panel>	defaultPanels;

	static {
		/*
		   * Panels
		   */
		final GuiText defaultPanelText = new GuiText();
		// This single GuiText instance is added to all three default panels below.
		defaultPanelText.setLayout("pan_singlebtn");
		defaultPanelText.setCell("ico_n");
		defaultPanelText.setContent("");
		defaultPanels = new SparseArray<Panel>();

		// Panel 0
		final Panel defaultPanel0 = new Panel(0);
		defaultPanel0.setLayout("pan_singlebtn");
		defaultPanel0.setSensitivity(Sensitivity.NONE);
		defaultPanel0.addElement(defaultPanelText);
		defaultPanels.put(defaultPanel0.getId(), defaultPanel0);

		// Panel 1
		final Panel defaultPanel1 = new Panel(1);
		defaultPanel1.setLayout("pan_singlebtn");
		defaultPanel1.setSensitivity(Sensitivity.NONE);
		defaultPanel1.addElement(defaultPanelText);
		defaultPanels.put(defaultPanel1.getId(), defaultPanel1);

		// Panel 2
		final Panel defaultPanel2 = new Panel(2);
		defaultPanel2.setLayout("pan_singlebtn");
		defaultPanel2.setSensitivity(Sensitivity.NONE);
		defaultPanel2.addElement(defaultPanelText);
		defaultPanels.put(defaultPanel2.getId(), defaultPanel2);
	}


	/** returns the calculated state value */
	public static boolean getCalculatedState(final List<CaseSet> caseSets, final IDevice device, final CaseSet.Type type, final Map<String, TemplateLogic> logicSlots) {

		// Starts true, so an empty list, or one with no set of the given type, yields true. The
		// first false state ends the loop. Example: states true, false, true return false after
		// the second set.
		boolean result = true;
		final List<CaseSet> caseSetForTypes = TemplateUtils.getCaseSetsByType(caseSets, type);

		for (final CaseSet caseSet : caseSetForTypes) {

			final boolean nextState = TemplateUtils.getState(caseSet, device, logicSlots);

			if (result && nextState) {
				result = true;
			} else {
				result = false;
			}

			if (!result) {
				break;
			}
		}

		return result;
	}

	/** fetch all caseSets of specific type */
	public static List<CaseSet> getCaseSetsByType(final List<CaseSet> caseSets, final CaseSet.Type type) {

		final List<CaseSet> result = new ArrayList<CaseSet>();

		for (final CaseSet caseSet : caseSets) {
			// Null entries and sets of other types are skipped; the caseSets list itself must be
			// non-null.
			if (caseSet != null && type.equals(caseSet.getCaseSetType())) {
				result.add(caseSet);
			}
		}
		return result;
	}

	/** returns the current value */
	public static String getCurrentValue(final TemplateLogic logic, final IDevice device, final Map<String, TemplateLogic> logicSlots) {

		// Keyed by slot id, this is the values map handed to logic.eval at the end.
		final HashMap<String, String> slotValues = new HashMap<String, String>();

		for (final TemplateLogicSlot slot : logic.getAllLogicSlots()) {
			String slotValue = null;
			final int tag = device.getTagId(slot.id);

			// A slot mapped to a device tag takes the server value, or "0" when getValue returns
			// null, and skips the steps below.
			if (tag != Constants.getInstance().DEFAULT_TAG_ID) {
				final HomeServerManager homeServer = ManagerFactory.getHomeServerManager();
				slotValue = homeServer.getValue(tag);

				if (slotValue == null) {
					slotValue = String.valueOf(0);
				}
				slotValues.put(slot.id, slotValue);
				continue;
			}

			// Slots with a null id are literals and never enter the map; eval reads their own
			// value instead.
			if (slot.id != null) {

				slotValue = resolveValue(device, slot.id, logicSlots);

				// When resolution only echoes the id back, the id is tried as a nested logic read
				// through a TemplateLogicTagValueReceiver. Without such a logic the slot becomes
				// "0".
				if (slot.id != null && slot.id.equals(slotValue)) {
					if (logicSlots.get(slot.id) != null) {
						final TemplateLogic subLogic = logicSlots.get(slot.id);

						final TemplateLogicTagValueReceiver valueReceiver = new TemplateLogicTagValueReceiver((InternalDevice) device, subLogic, null, logicSlots);
						slotValue = valueReceiver.getCurrentValue();
					} else {
						slotValue = "0";
					}
				}

				// Boolean words become digits so eval can parse them. Example: "TRUE" becomes "1"
				// and "false" becomes "0".
				if (slotValue != null) {
					if (slotValue.equalsIgnoreCase("true")) {
						slotValue = "1";
					} else if (slotValue.equalsIgnoreCase("false")) {
						slotValue = "0";
					}
				}
				slotValues.put(slot.id, slotValue);
			}
		}

		// The folded integer goes back as text; if nothing parsed, this is MIN_VALUE's text.
		return String.valueOf(logic.eval(slotValues));
	}

	/** Returns a default panel */
	public static Panel getDefaultPanel(final int panelId) {
		// SparseArray returns null for any id other than 0, 1 or 2.
		return TemplateUtils.defaultPanels.get(panelId);
	}

	/**
	 * Only the literal words true and false select a case, as input 1 or 0. Any other text keeps
	 * resultCase, which getState passes in as null.
	 */
	private static Case getFixedCaseIfParameter(final CaseSet caseSet, final Case resultCase, final String slot) {

		Case result = resultCase;

		if (slot != null) {
			if (slot.equalsIgnoreCase("true")) {
				result = caseSet.getMatchingCaseForInput(1);
			} else if (slot.equalsIgnoreCase("false")) {
				result = caseSet.getMatchingCaseForInput(0);
			}
		}
		return result;
	}

	/** returns the state value... */
	public static boolean getState(final CaseSet caseSet, final IDevice device, final Map<String, TemplateLogic> logicSlots) {
		// A null case set counts as true.
		boolean result = false;

		if (caseSet == null) {
			result = true;
		} else {

			Case matchingCase = null;
			final HomeServerManager homeServer = ManagerFactory.getHomeServerManager();
			final int tag = device.getTagId(caseSet.getSlot());

			// evaluate a new value
			if (tag != Constants.getInstance().DEFAULT_TAG_ID) {
				final String slotValue = homeServer.getValue(tag);

				// The tag's value picks the case, with 0 as the parse fallback.
				matchingCase = caseSet.getMatchingCaseForInput(NumberUtils.parseInteger(slotValue, 0));
			} else if (logicSlots != null && logicSlots.containsKey(caseSet.getSlot())) {
				final String slotValue = TemplateUtils.getCurrentValue(logicSlots.get(caseSet.getSlot()), device, logicSlots);
				matchingCase = caseSet.getMatchingCaseForInput(NumberUtils.parseInteger(slotValue, 0));
			} else if (caseSet.getSlot().startsWith("$")) {
				final String slot = resolveValue(device, caseSet.getSlot(), logicSlots);

				matchingCase = getFixedCaseIfParameter(caseSet, matchingCase, slot);
			} else {
				// Any other slot is matched as input 0.
				matchingCase = caseSet.getMatchingCaseForInput(0);
			}
			// No matching case means false. Otherwise the case's new value is parsed as a boolean,
			// with false as the fallback.
			String newState = "false";

			if (matchingCase != null) {
				newState = matchingCase.getNewValue();
			}

			result = NumberUtils.parseBoolean(newState, false);
		}
		return result;
	}


	/** returns the state for a timer value */
	public static boolean getStateForTimer(final TimerPopupStateManager stateManager, final CaseSet caseSet) {

		// A null case set, or a slot with no value in the state manager, leaves true. An
		// unparsable value is matched as input 1.
		boolean result = true;

		// evaluate a new value
		if (caseSet != null) {

			final String slotValue = stateManager.getSlotValue(caseSet.getSlot());

			if (slotValue != null) {
				final Case matchingCase = caseSet.getMatchingCaseForInput(NumberUtils.parseInteger(slotValue, 1));

				String newState = "false";

				if (matchingCase != null) {
					newState = matchingCase.getNewValue();
				}
				result = NumberUtils.parseBoolean(newState, false);
			}
		}
		return result;
	}

	/** clamps the value into the range [min, max] */
	public static int getValueInRange(final int value, final int min, final int max) {

		int result = value;

		// Max is checked first. Example: value 15 with range 0 to 10 gives 10, and value -3 gives
		// 0.
		if (value > max) {
			result = max;
		} else if (value < min) {
			result = min;
		}
		return result;
	}

	/** resolves the value of a slot */
	public static String resolveValue(final IDevice inpDevice, final String slot, final Map<String, TemplateLogic> logicSlots) {

		// A Device delegates to its internal device. Any other IDevice resolves to an empty
		// string.
		String result = "";

		if (inpDevice instanceof InternalDevice) {
			result = resolveValue((InternalDevice) inpDevice, slot, logicSlots);
		} else if (inpDevice instanceof Device) {
			result = resolveValue(((Device) inpDevice).getInternalDevice(), slot, logicSlots);
		}
		return result;
	}

	/** resolves the value of a slot */
	public static String resolveValue(final IDevice inpDevice, final String slot, final String state, final Map<String, TemplateLogic> logicSlots) {
		String result = "";

		if (inpDevice instanceof InternalDevice) {
			result = resolveValue((InternalDevice) inpDevice, slot, state, logicSlots);
		} else if (inpDevice instanceof Device) {
			result = resolveValue(((Device) inpDevice).getInternalDevice(), slot, state, logicSlots);
		}
		return result;
	}

	/** resolves the value of a slot */
	public static String resolveValue(final InternalDevice device, final String slot, final Map<String, TemplateLogic> logicSlots) {

		// The default state "1" is what an unresolved "$" parameter falls back to.
		return resolveValue(device, slot, "1", logicSlots);
	}

	/** resolves the value of a slot */
	public static String resolveValue(final InternalDevice device, final String slot, final String state, final Map<String, TemplateLogic> logicSlots) {

		String result = "";
		// Resolution order: device tag, then a named logic, then a "$" parameter or the literal
		// slot text.
		final int tag = device.getTagId(slot);

		if (tag != Constants.getInstance().DEFAULT_TAG_ID) {
			final HomeServerManager homeServer = ManagerFactory.getHomeServerManager();
			result = homeServer.getValue(tag);
		} else if (logicSlots != null && logicSlots.containsKey(slot)) {
			result = TemplateUtils.getCurrentValue(logicSlots.get(slot), device, logicSlots);
		} else {
			if (slot != null && slot.startsWith("$")) {
				// If getParameter hands back the parameter name unchanged, the state is used
				// instead. Example: unresolved "$x" with state "1" gives "1".
				result = device.getParameter(slot, state);
				if (result != null && result.equals(slot)) {
					result = state;
				}
			} else {
				// A slot without the "$" prefix, including null, is its own value.
				result = slot;
			}

			// Any result starting with "#" is passed to the language manager as a localisation
			// key.
			if (result != null && result.startsWith("#")) {
				result = ManagerFactory.getLanguageManager().getLocalization(result);
			}

			// Null becomes an empty string only in this branch; the tag lookup above returns
			// whatever getValue gives.
			if (result == null) {
				result = "";
			}
		}
		return result;
	}

}
