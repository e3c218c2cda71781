package de.ralbetra.homeserver.template.model;

import android.util.SparseArray;

import de.ralbetra.homeserver.template.TemplateLogic;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A template model. Contains all elements of a template.
 */
public class Template {

	private static final String                     TAG             = Log.getLogTag(Template.class);

	private String                                  id              = "";

	/**
	 * Panels are grouped by panel id 0, 1 and 2; any other id falls back to group 0.
	 */
	private final List<Panel>                       panels0         = new ArrayList<Panel>();
	private final List<Panel>                       panels1         = new ArrayList<Panel>();
	private final List<Panel>                       panels2         = new ArrayList<Panel>();

	private final SparseArray<Popup>                popups          = new SparseArray<Popup>();

	private final Map<String, TemplateLogic>        templateLogix   = new HashMap<String, TemplateLogic>();

	private String                                  timerPinSlot;

	private final List<TimerAction>                 timerActions    = new ArrayList<TimerAction>();

	/**
	 * Constructor.
	 */
	public Template() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param pId
	 *            the template id
	 */
	public Template(final String pId) {
		this();
		id = pId;
	}

	/**
	 * Adds a panel to the template.
	 * 
	 * @param pId
	 *            the panel id
	 * @param pPanel
	 *            the panel to add
	 */
	public void addPanel(final int pId, final Container pPanel) {
		if (pPanel instanceof Panel) {
			List<Panel> tmpList = null;
			switch (pId) {
				case 0:
					tmpList = panels0;
					break;
				case 1:
					tmpList = panels1;
					break;
				case 2:
					tmpList = panels2;
					break;
				default:
					tmpList = panels0;
					break;
			}
			tmpList.add((Panel) pPanel);
		}
	}

	/**
	 * Adds a popup to the template.
	 * 
	 * @param pId
	 *            the popup id
	 * @param pPopup
	 *            the popup to add
	 */
	public void addPopup(final int pId, final Container pPopup) {
		if (pPopup instanceof Popup) {
			// A popup with an id already present replaces the earlier one.
			popups.put(pId, (Popup) pPopup);
		}
	}

	/**
	 * Adds a template logic to the template.
	 * 
	 * @param pTL
	 *            the template logic to add
	 */
	public void addTemplateLogic(final TemplateLogic pTL) {
		// Logic ids are unique keys; adding a logic with an existing id replaces the earlier one.
		templateLogix.put(pTL.id, pTL);
	}

	/**
	 * Adds a timer action to the template.
	 * 
	 * @param pTimerAction
	 *            the timer action to add
	 */
	public void addTimerAction(final TimerAction pTimerAction) {
		// Null actions are dropped silently.
		if (pTimerAction != null)
			timerActions.add(pTimerAction);
	}

	/**
	 * Adds a timer pin slot to the template.
	 * 
	 * @param pSlot
	 *            the timer pin slot
	 */
	public void addTimerPinSlot(final String pSlot) {
		// Only one slot is kept; each call overwrites the previous value.
		timerPinSlot = pSlot;
	}

	/**
	 * Returns the template ID.
	 * 
	 * @return the ID of the template
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns a panel defined by its ID.
	 * 
	 * @param pId
	 *            the panel id
	 * @return the panel
	 */
	public Panel getPanel(final int pId) {
		Log.d(TAG, "+ getPanel\nid     = $1$d", pId);
		List<Panel> tmpList = null;
		switch (pId) {
			case 0:
				tmpList = panels0;
				break;
			case 1:
				tmpList = panels1;
				break;
			case 2:
				tmpList = panels2;
				break;
			default:
				tmpList = panels0;
				break;
		}
		// The first panel added to the group is the default; an empty group gives null.
		final Panel retval = tmpList.size() > 0 ? tmpList.get(0) : null;
		Log.d(TAG, "+ getPanel\nretval = $1$s", retval);
		return retval;
	}

	/**
	 * Returns a list of panels for a panel ID.
	 * 
	 * @param pId
	 *            the panel id
	 * @return the list of panels
	 */
	public List<Panel> getPanels(final int pId) {
		Log.d(TAG, "+ getPanels\nid     = $1$d", pId);
		List<Panel> tmpList = null;
		switch (pId) {
			case 0:
				tmpList = panels0;
				break;
			case 1:
				tmpList = panels1;
				break;
			case 2:
				tmpList = panels2;
				break;
			default:
				tmpList = panels0;
				break;
		}
		Log.d(TAG, "+ getPanels\nretval = $1$s", tmpList);
		// The returned views are read-only; add panels only through addPanel.
		return Collections.unmodifiableList(tmpList);
	}

	/**
	 * Returns a popup for an ID.
	 * 
	 * @param pId
	 *            the popup ID
	 * @return the popup
	 */
	public Popup getPopup(final int pId) {
		return popups.get(pId);
	}

	/**
	 * Returns the popups map.
	 * 
	 * @return the popups
	 */
	public SparseArray<Popup> getPopups() {
		return popups;
	}

	/**
	 * Returns the template logic for an ID.
	 * 
	 * @param pId
	 *            the template logic ID
	 * @return the template logic
	 */
	public TemplateLogic getTemplateLogic(final String pId) {
		return templateLogix.get(pId);
	}

	/**
	 * Returns the map with the template logix of this template.
	 * 
	 * @return the template logix map
	 */
	public Map<String, TemplateLogic> getTemplateLogics() {
		// A read-only view that still reflects logics added later.
		return Collections.unmodifiableMap(templateLogix);
	}

	/**
	 * Returns the list of timer actions.
	 * 
	 * @return the timer actions
	 */
	public List<TimerAction> getTimerActions() {
		return Collections.unmodifiableList(timerActions);
	}

	/**
	 * Returns the timer pin slot.
	 * 
	 * @return the timer pin slot
	 */
	public String getTimerPinSlot() {
		return timerPinSlot;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString() */
	@Override
	public String toString() {
		return "Template{" + "\nsuper=" + super.toString() + ",\nid='" + id + '\'' + ",\npanel0=" + panels0 + ",\npanel1=" + panels1
				+ ",\npanel2=" + panels2 + ",\npopups=" + popups + ",\ntemplateLogix=" + templateLogix + ",\ntimerPinSlot='"
				+ timerPinSlot + '\'' + ",\ntimerActions=" + timerActions + '}';
	}
}
