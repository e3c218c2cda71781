/*
 * Copies each element of a template popup into a per-device popup, passing most attribute values
 * through TemplateUtils.resolveValue with the instance's device and the template's logic map.
 * setCloseHandler stores the close runnable and, when the inherited close case set exists, builds
 * one TagValue receiver that looks up the matching case for each incoming value and calls close()
 * when that case's new value parses as true. The receiver is fed in one of three ways, chosen by
 * the case set's slot: registered with the manager for a device tag, fed once with a resolved "$"
 * value, or handed to a TemplateLogicTagValueReceiver. close() runs the handler and unregisters
 * whichever receiver was set up, so setCloseHandler must come first for close() to have any
 * effect.
 */
package de.ralbetra.homeserver.template.model;

import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiEdit;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiShape;
import de.ralbetra.homeserver.gridgui.model.GuiSlider;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.IDevice;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.template.TemplateLogic;
import de.ralbetra.homeserver.template.TemplateUtils;
import de.ralbetra.homeserver.template.cases.Case;
import de.ralbetra.homeserver.template.receiver.TemplateLogicTagValueReceiver;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.Map;

/**
 * A popup instance contains the translated elements of a template popup.
 */
public class PopupInstance extends Popup {

	/**
	 * Supplies the device and template used both for resolving element values and for wiring the
	 * close condition.
	 */
	private final TemplateInstance templateInstance;
	private Runnable closeHandler;

	/**
	 * Created by setCloseHandler; it is registered with the manager only in the device-tag branch,
	 * and in the logic branch it is passed to the logic receiver instead.
	 */
	protected TagValue closeTagValueReceiver;

	/** Watches the close slot when it names a template logic. */
	private TemplateLogicTagValueReceiver closeLogicReceiver;

	public PopupInstance(final TemplateInstance instance, final Popup pTemplatePopup) {
		super(pTemplatePopup);
		templateInstance = instance;
		closeHandler = null;
		closeTagValueReceiver = null;

		// Fetched once and reused for every element below.
		final Map<String, TemplateLogic> templateLogix = templateInstance.getTemplate().getTemplateLogics();

		for (final GuiElement element : pTemplatePopup.getElements()) {

			// Stays null when the element is none of the six types checked below, and that value
			// is still passed to addElement.
			GuiElement newElement = null;

			if (element instanceof GuiSlider) {
				final GuiSlider slider = (GuiSlider) element;
				final GuiSlider newSlider = new GuiSlider((GuiSlider) element);
				newSlider.setBackground(TemplateUtils.resolveValue(instance.getDevice(), slider.getBackground(), templateLogix));
				newSlider.setIconBar(TemplateUtils.resolveValue(instance.getDevice(), slider.getIconBar(), templateLogix));
				newSlider.setIconKnob(TemplateUtils.resolveValue(instance.getDevice(), slider.getIconKnob(), templateLogix));
				newSlider.setMinValue(TemplateUtils.resolveValue(instance.getDevice(), slider.getMinValue(), templateLogix));
				newSlider.setMaxValue(TemplateUtils.resolveValue(instance.getDevice(), slider.getMaxValue(), templateLogix));
				// The slot is copied as is rather than resolved.
				newSlider.setSlot(slider.getSlot());
				newSlider.setStepSize(TemplateUtils.resolveValue(instance.getDevice(), slider.getStepSize(), templateLogix));
				newElement = newSlider;
			}
			else if (element instanceof GuiButton) {
				final GuiButton button = (GuiButton) element;
				final GuiButton newButton = new GuiButton((GuiButton) element);
				newButton.setBackground(TemplateUtils.resolveValue(instance.getDevice(), button.getBackground(), templateLogix));
				newButton.setIcon(TemplateUtils.resolveValue(instance.getDevice(), button.getIcon(), templateLogix));
				newButton.setIconSelected(TemplateUtils.resolveValue(instance.getDevice(), button.getIconSelected(), templateLogix));
				// The case set and the slot are copied as is; the from, to and value attributes
				// are resolved.
				newButton.setSelectedCaseSet(button.getSelectedCaseSet());
				newButton.setSelectedSlot(button.getSelectedSlot());
				newButton.setSelectedFrom(TemplateUtils.resolveValue(instance.getDevice(), button.getSelectedFrom(), templateLogix));
				newButton.setSelectedTo(TemplateUtils.resolveValue(instance.getDevice(), button.getSelectedTo(), templateLogix));
				newButton.setSelectedValue(TemplateUtils.resolveValue(instance.getDevice(), button.getSelectedValue(), templateLogix));
				newButton.setText(TemplateUtils.resolveValue(instance.getDevice(), button.getText(), templateLogix));
				newElement = newButton;
			}
			else if (element instanceof GuiEdit) {
				final GuiEdit edit = (GuiEdit) element;
				final GuiEdit newEdit = new GuiEdit((GuiEdit) element);
				newEdit.setContent(TemplateUtils.resolveValue(instance.getDevice(), edit.getContent(), templateLogix));
				newEdit.setEditable(TemplateUtils.resolveValue(instance.getDevice(), edit.isEditable(), templateLogix));
				newEdit.setIconDown(TemplateUtils.resolveValue(instance.getDevice(), edit.getIconDown(), templateLogix));
				newEdit.setInfo(TemplateUtils.resolveValue(instance.getDevice(), edit.getInfo(), templateLogix));
				newEdit.setLength(TemplateUtils.resolveValue(instance.getDevice(), edit.getLength(), templateLogix));
				newEdit.setMaxValue(TemplateUtils.resolveValue(instance.getDevice(), edit.getMaxValue(), templateLogix));
				newEdit.setMinValue(TemplateUtils.resolveValue(instance.getDevice(), edit.getMinValue(), templateLogix));
				newEdit.setPrecision(TemplateUtils.resolveValue(instance.getDevice(), edit.getPrecision(), templateLogix));
				newEdit.setSlot(edit.getSlot());
				newEdit.setTitle(TemplateUtils.resolveValue(instance.getDevice(), edit.getTitle(), templateLogix));
				newEdit.setUnit(TemplateUtils.resolveValue(instance.getDevice(), edit.getUnit(), "", templateLogix));

				newElement = newEdit;
			}
			else if (element instanceof GuiText) {
				// Text, image and shape elements get only a copy, with no value resolution.
				newElement = new GuiText((GuiText) element);
			}
			else if (element instanceof GuiImage) {
				newElement = new GuiImage((GuiImage) element);
			}
			else if (element instanceof GuiShape) {
				newElement = new GuiShape((GuiShape) element);
			}

			// Elements are added in the template popup's order.
			addElement(newElement);

		}

	}

	/**
	 * Closes the popup instance, runs the close action and unregisters all listeners.
	 */
	public void close() {
		// The receivers are unregistered only when a handler was set, so close() on a popup without
		// a handler leaves any receiver in place.
		if (closeHandler != null) {
			// The handler runs first; the receivers are released only after it returns.
			closeHandler.run();

			if (closeTagValueReceiver != null) {
				ManagerFactory.getHomeServerManager().unregisterTempReceiver(closeTagValueReceiver);
				closeTagValueReceiver = null;
			}
			if (closeLogicReceiver != null) {
				closeLogicReceiver.unregister();
				closeLogicReceiver = null;
			}

		}
		// Clearing the handler makes any later close() a no-op, including one triggered again by a
		// receiver callback.
		closeHandler = null;
	}

	/**
	 * Sets the runnable to be executed when closing the popup. Also register for the
	 * close conditions.
	 * 
	 * @param pCloseHandler
	 *            the closeHandler
	 */
	public void setCloseHandler(final Runnable pCloseHandler) {
		// Stored before any wiring because the onReceive calls below run at once and may call
		// close(), which does nothing without a handler.
		closeHandler = pCloseHandler;

		// Without a close case set the handler is only stored, and the popup closes only through
		// an explicit close().
		if (closeCaseSet != null) {
			final HomeServerManager manager = ManagerFactory.getHomeServerManager();
			final IDevice device = templateInstance.getDevice();

			if (device != null) {
				// The cast requires a non-null device here to be a Device; another IDevice
				// implementation raises ClassCastException.
				final InternalDevice idevice = ((Device) device).getInternalDevice();

				if (idevice != null) {
					closeTagValueReceiver = new TagValue() {
						@Override
						public void onReceive(final String value) {
							// check value
							final Case closeCase = closeCaseSet.getMatchingCaseForInput(NumberUtils.parseInteger(value, 0));
							if (closeCase != null) {
								// The new value defaults to false, so no matching case, or a case
								// whose new value is not true, leaves the popup open.
								if (NumberUtils.parseBoolean(closeCase.getNewValue(), false)) {
									// close
									PopupInstance.this.close();
								}
							}

						}
					};

					final String slot = closeCaseSet.getSlot();
					final int tagId = device.getTagId(slot);
					// The slot maps to a real tag: the receiver is registered for updates and
					// given the current value right away, so a popup whose close condition already
					// holds closes immediately.
					if (tagId != Constants.getInstance().DEFAULT_TAG_ID) {
						manager.registerTempReceiver(closeTagValueReceiver);
						closeTagValueReceiver.onReceive(manager.getValue(tagId));
					}
					else if (slot.startsWith("$")) {
						final String value = TemplateUtils.resolveValue(idevice, slot, templateInstance.getTemplate().getTemplateLogics());
						closeTagValueReceiver.onReceive(value);
					}
					else if (templateInstance.getTemplate().getTemplateLogic(slot) != null) {
						final TemplateLogic tl = templateInstance.getTemplate().getTemplateLogic(slot);
						final TemplateLogicTagValueReceiver receiver = new TemplateLogicTagValueReceiver(idevice, tl,
								closeTagValueReceiver, templateInstance.getTemplate().getTemplateLogics());
						// The logic receiver does its own registration, so closeTagValueReceiver
						// is not registered with the manager; close() unregisters the logic
						// receiver instead.
						closeLogicReceiver = receiver;
						receiver.register();
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString() */
	@Override
	public String toString() {
		// Prints the handler and tag receiver; the logic receiver is not included.
		return "PopupInstance{" + "\nsuper=" + super.toString() + ",\ncloseHandler=" + closeHandler + ",\ntemplateInstance="
				+ templateInstance + ",\ncloseTagValueReceiver=" + closeTagValueReceiver + '}';
	}
}
