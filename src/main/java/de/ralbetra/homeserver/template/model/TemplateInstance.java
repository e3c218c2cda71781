package de.ralbetra.homeserver.template.model;

import android.view.ViewGroup;

import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.IDevice;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.List;

/**
 * A template instance. Contains all instance based elements of a template.
 */
public class TemplateInstance {

	private IDevice     device;
	private Template    template;
	private ViewGroup   panelView;

	private PopupInstance popupInstance;

	/**
	 * Constructor.
	 * 
	 * @param pTemplate
	 *            the template to use as base
	 * @param pDevice
	 *            the device this template is for
	 */
	public TemplateInstance(final Template pTemplate, final IDevice pDevice) {
		setTemplate(pTemplate);
		setDevice(pDevice);
	}

	/**
	 * Returns the device this template instance is for.
	 * 
	 * @return the device
	 */
	public IDevice getDevice() {
		return device;
	}

	/**
	 * Returns a panel for its ID.
	 * 
	 * @param pPanelId
	 *            the panel id
	 * @return the panel
	 */
	public Panel getPanel(final int pPanelId) {
		// choose the correct panel first
		Panel panel = null;
		final List<Panel> panellist = template.getPanels(pPanelId);
		if (panellist.size() == 0) {
			// there is no panel
			panel = null;
		}
		else if (panellist.size() == 1) {
			// there is only one panel, no need to compare
			panel = panellist.get(0);
		}
		else {
			// there are multiple panels, we need to compare
			boolean used = false;

			if (device instanceof Device) {
				final Device dev = (Device) device;
				int pos = -1;
				final InternalDevice idevice = dev.getInternalDevice();
				for (final Panel p : panellist) {
					// get the parameter from the device
					final String param = idevice.getParameter(p.getUsedParam());
					// A missing or non-numeric parameter counts as 0, so panels with used-on 0
					// match such devices.
					if (p.getUsedOn() == NumberUtils.parseInteger(param, 0)) {
						// this is the panel to use
						used = true;
						pos = panellist.indexOf(p);
						break;
					}
				}

				// check, if we had a hit
				if (used && pos >= 0 && pos < panellist.size()) {
					panel = panellist.get(pos);
				}
				else {
					// if not, take the default values
					panel = template.getPanel(pPanelId);
				}
			}
			else {
				// not comparable, so take the default values
				panel = template.getPanel(pPanelId);
			}
		}

		return panel;
	}

	/**
	 * Returns the panel view.
	 * 
	 * @return the panel view
	 */
	public ViewGroup getPanelView() {
		return panelView;
	}

	/**
	 * Returns the popup instance.
	 * 
	 * @return the popup instance
	 */
	public PopupInstance getPopupInstance() {
		return popupInstance;
	}

	/**
	 * Returns the template.
	 * 
	 * @return the template
	 */
	public Template getTemplate() {
		return template;
	}

	/**
	 * Sets the device this template instance is for.
	 * 
	 * @param pDevice
	 *            the device to set
	 */
	public void setDevice(final IDevice pDevice) {
		device = pDevice;
	}

	/**
	 * Sets the panel view.
	 * 
	 * @param pPanelView
	 *            the panel view to set
	 */
	public void setPanelView(final ViewGroup pPanelView) {
		panelView = pPanelView;
	}

	/**
	 * Sets the popup instance.
	 * 
	 * @param pPopupInstance
	 *            the popup instance to set
	 */
	public void setPopupInstance(final PopupInstance pPopupInstance) {
		popupInstance = pPopupInstance;
	}

	/**
	 * Sets the template.
	 * 
	 * @param pTemplate
	 *            the template to set
	 */
	public void setTemplate(final Template pTemplate) {
		template = pTemplate;
	}
}
