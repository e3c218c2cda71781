package de.ralbetra.homeserver.template.receiver;

import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.template.TemplateLogic;
import de.ralbetra.homeserver.template.TemplateLogicSlot;
import de.ralbetra.homeserver.template.TemplateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds the GA addresses for a logic and handle them.
 */
public class TemplateLogicTagValueReceiver {

	/** The internal device which component is listening to some GA tag values. */
	private final InternalDevice internalDevice;

	/**
	 * Logic whose slots are watched; when null, initialize registers nothing.
	 */
	private final TemplateLogic templateLogic;

	/**
	 * Replaced on every initialize from templateLogic.getAllLogicSlots().
	 */
	private List<TemplateLogicSlot> templateLogicSlots;

	private final TagValue tagValueReceiverDelegate;

	/**
	 * Logic definitions by id; a slot id found here is expanded recursively into its own slots'
	 * tags.
	 */
	private final Map<String, TemplateLogic> templateLogix;

	/**
	 * Receivers created by the last initialize; unregister empties it so repeated calls do not
	 * pile up duplicates.
	 */
	private final List<TagValue> tagValueReceivers = new ArrayList<TagValue>();

	/** True while the receivers of the last initialize are registered. */
	private boolean registered;

	/**
	 * Create a new receiver which is interested in changes for group addresses.
	 * 
	 * @param internalDevice
	 *            the internal device which component is listening to some GA tag values
	 * @param templateLogic
	 *            the logic to use
	 * @param tagValueReceiverDelegate
	 *            a reference to the object interested in changes
	 * @param templateLogix
	 *            the logic definition
	 */
	public TemplateLogicTagValueReceiver(final InternalDevice internalDevice, final TemplateLogic templateLogic, final TagValue tagValueReceiverDelegate,
			final Map<String, TemplateLogic> templateLogix) {

		this.internalDevice = internalDevice;
		this.templateLogic = templateLogic;
		this.tagValueReceiverDelegate = tagValueReceiverDelegate;
		this.templateLogix = templateLogix;
	}

	/**
	 * Returns the current value of the logic depending on the current slot value
	 * 
	 * @return the current value (default if no slot is active)
	 */
	public String getCurrentValue() {
		// Rebuilds receivers, registering them again if they were registered, which also fires the
		// delegate once with the first tag's value, before computing the value.
		initialize(registered);
		return TemplateUtils.getCurrentValue(templateLogic, internalDevice, templateLogix);
	}

	/**
	 * Returns a list of all group addresses for a slot. Added to support recursive sub-logic
	 * 
	 * @param slot
	 *            the slot to get the tags from
	 * @param templateLogics
	 *            the list of logics
	 * @param internalDevice
	 *            the internal device which component is listening to some GA tag values
	 * @return a list of group addresses
	 */
	private List<Integer> getTagIdsForLogic(final String slot, final Map<String, TemplateLogic> templateLogics, final InternalDevice internalDevice) {
		// Recursion has no cycle check: a logic that reaches itself through its slots never ends.
		final List<Integer> tagIds = new ArrayList<Integer>();

		if (templateLogics.containsKey(slot)) {
			final TemplateLogic templateLogic = templateLogics.get(slot);
			for (final TemplateLogicSlot logicSlot : templateLogic.getAllLogicSlots()) {
				tagIds.addAll(getTagIdsForLogic(logicSlot.id, templateLogics, internalDevice));
			}
		} else {
			// Leaf slot: not a logic id, so it is resolved as a device slot to a single tag id.
			final int tagId = internalDevice.getTagId(slot);
			tagIds.add(tagId);
		}
		return tagIds;
	}

	/**
	 * Creates the tag value receiver and registers the receiver at the home server communicator
	 * 
	 * @param register
	 *            call the register if true
	 */
	private void initialize(final boolean register) {
		// Drop previously created receivers first so register or getCurrentValue can be called
		// repeatedly.
		unregister();
		registered = register;

		if (templateLogic != null) {
			final HomeServerManager homeServerCommunicator = ManagerFactory.getHomeServerManager();

			templateLogicSlots = templateLogic.getAllLogicSlots();

			for (final TemplateLogicSlot logicSlot : templateLogicSlots) {
				if (logicSlot.id != null) {
					int tagId = 0;
					// "$"-prefixed ids are template parameters: the parameter's value names the
					// slot. A missing parameter leaves tagId at 0.
					if (logicSlot.id.startsWith("$")) {
						final String templateParameter = internalDevice.getParameter(logicSlot.id, null);
						if (templateParameter != null) {
							tagId = internalDevice.getTagId(templateParameter);
						}
					} else {
						tagId = internalDevice.getTagId(logicSlot.id);
					}
					List<Integer> tagIds = null;
					// Logic ids override the tagId computed above and expand into all their leaf
					// tags.
					if (templateLogix.containsKey(logicSlot.id)) {
						tagIds = getTagIdsForLogic(logicSlot.id, templateLogix, internalDevice);
					} else {
						tagIds = new ArrayList<Integer>();
						tagIds.add(tagId);
					}

					for (final Integer int1 : tagIds) {
						// Every tag reports the whole logic's recomputed value, not its own raw
						// value, so any tag change refreshes the combined result.
						final TagValue tagValueReceiver = new TagValue(int1) {

							@Override
							public void onReceive(final String value) {
								if (tagValueReceiverDelegate != null) {
									tagValueReceiverDelegate.onReceive(TemplateUtils.getCurrentValue(templateLogic, internalDevice, templateLogix));
								}
							}
						};

						tagValueReceivers.add(tagValueReceiver);
						if (register) {
							homeServerCommunicator.registerTempReceiver(tagValueReceiver);
						}
					}

				}

			}
			// Push the current value once right away; one receiver suffices because each receiver
			// recomputes the full logic value.
			if (!tagValueReceivers.isEmpty()) {
				final TagValue tagValueReceiver = tagValueReceivers.get(0);
				tagValueReceiver.onReceive(homeServerCommunicator.getValue(tagValueReceiver.getId()));
			}
		}

	}

	/**
	 * Creates the tag value receiver and registers the receiver at the home server communicator
	 */
	public void register() {
		initialize(true);
	}

	/**
	 * Deregisters the tag value receiver at the home server communicator
	 */
	public void unregister() {
		for (final TagValue tagValueReceiver : tagValueReceivers) {
			ManagerFactory.getHomeServerManager().unregisterTempReceiver(tagValueReceiver);
		}
		tagValueReceivers.clear();
		registered = false;
	}

}
