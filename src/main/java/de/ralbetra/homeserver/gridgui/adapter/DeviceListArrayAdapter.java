/*
 * Builds one list row per device: backgrounds alternating by position, the device name, and up to
 * three template panels (two panels plus a timer). Each panel's images, texts and shapes are bound
 * to live values through observers registered with GridUiBuilder, and its touch areas pass touches
 * to the template manager. In favourite mode each tile also gets a click overlay that offers to
 * store the device as a favourite. Visibility comes from a home-server slot: filterElement drops
 * devices whose slot value parses to 0 and registers a temporary receiver per device, kept in
 * deviceReceiverMapping. A receiver that sees a changed value rebuilds the data, and
 * rebuildAdapterData creates the mapping on its first call, so it must run before filterElement or
 * getViewInternal.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiCell;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiShape;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.gridgui.views.CustomOnTouchListener;
import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.LanguageManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.template.model.Action;
import de.ralbetra.homeserver.template.model.Panel;
import de.ralbetra.homeserver.template.model.Sensitivity;
import de.ralbetra.homeserver.template.model.TemplateInstance;
import de.ralbetra.homeserver.util.DialogHelper;
import de.ralbetra.homeserver.util.FontUtils;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * This array adapter implementation represents the data of an enabled device by
 * creating its panel view.
 */
public class DeviceListArrayAdapter extends GridCustomListArrayAdapter<Device> {

	/**
	 * Class tag
	 */
	public static final String TAG = Log.getLogTag(DeviceListArrayAdapter.class);

	/**
	 * A temporary cache of device to receiver mapping. This is used to determine
	 * which devices changed their state and to unregister temporary receivers on rebuild.
	 */
	private HashMap<Device, DeviceTagValueReceiver> deviceReceiverMapping;

	/**
	 * Creates a new device list array adapter.
	 *
	 * @param context		the android application context
	 * @param listLines 	the screen structure having a identifier as key
	 * @param dataList 		the data representation (the device list)
	 */
	public DeviceListArrayAdapter(Context context, ListLine[] listLines, List<Device> dataList) {
		// This constructor fixes the base adapter's vertical flag to true.
		super(context, listLines, dataList, true);
	}

	/**
	 * Creates a new device list array adapter.
	 *
	 * @param context		the android application context
	 * @param listLines 	the screen structure having a identifier as key
	 * @param dataList 		the data representation (the device list)
	 * @param vertical		layout flag passed on to the base adapter
	 */
	public DeviceListArrayAdapter(Context context, ListLine[] listLines, List<Device> dataList,
			boolean vertical) {
		// Same as the other constructor, but the vertical flag is passed through unchanged.
		super(context, listLines, dataList, vertical);
	}

	/**
	 * Animates the device view; currently no animation is applied.
	 *
	 * @param parent	the parent client grid layout
	 */
	private void animateIn(View parent) {
	}

	/**
	 * Creates a panel for the given device.
	 *
	 * @param panelIndex	the index of the panel to be created
	 * @param parent		the parent view
	 * @param device		the devie the panel is for
	 * @param elem			the gui elements being the panel placeholder for fixed and dynamic
	 * 						ui elements
	 */
	private void createPanel(int panelIndex, ViewGroup parent, Device device, GuiElement elem) {
		// The panel is added to the parent before the template lookup, so a device without a
		// template still gets an empty panel filling the element's area.
		CustomGridLayout panel = GridUiBuilder.generateCustomGridLayoutView(elem.area);
		parent.addView(panel);

		// The template instance decides the panel's layout; with no instance or no template,
		// nothing more is drawn.
		TemplateInstance templateInstance = ManagerFactory.getTemplateManager()
				.getTemplateInstance(device);

		if ((null != templateInstance) && (null != templateInstance.getTemplate())) {
			// panelIndex 0 and 1 come from the "panel1" and "panel2" elements and 2 from "timer";
			// a null result skips the switch and leaves the panel empty.
			Panel panelLayout = templateInstance.getPanel(panelIndex);

			// null to show that background for left and right is not set!
            String leftImg = null;
            // Only LEFT_AND_RIGHT sets rightImg; every other case keeps its single overlay image
            // in leftImg, even RIGHT.
            String rightImg = null;

			// full area of the panel
			Area area = new Area(0, 0, elem.area.width, elem.area.height);
			// in case of left!
			Area leftArea = new Area(0, 0, elem.area.width / 2, elem.area.height);
			// in case right!
			Area rightArea = new Area(elem.area.width / 2, 0, elem.area.width / 2, elem.area.height);

            // These hold the touch areas built by the switch; the NONE case leaves both null, so
            // that panel reacts to no touches.
            View generatedLeftArea = null;
            View generatedRightArea = null;
            if(null != panelLayout)
                switch(panelLayout.getSensitivity()) {
                    case FULL:

                        // The component's "click" cell is not drawn; its image only serves as the
                        // touch overlay, while every other cell is drawn into the panel.
                        List<GuiElement> cells = GridUiController.getInstance().getIntegrator().getComponent("panel_click_full", area);
                        for (GuiElement guiElement : cells) {
                            if ("click".equalsIgnoreCase(guiElement.id)) {
                                GuiCell guiCell = GridUiController.getInstance().getIntegrator().getLayout(panelLayout.getLayout(), "down1", area);
                                // The overlay is the layout's "down1" default image when that is
                                // non-null and non-empty, otherwise the click cell's own image;
                                // the cast assumes the click cell is a GuiImage.
                                leftImg = (guiCell != null && guiCell.defaultImg != null && !"".equals(guiCell.defaultImg)) ? guiCell.defaultImg : ((GuiImage) guiElement).image;
                            } else {
                                GridUiBuilder.drawUiElement(guiElement, panel);
                            }
                        }

						fillThePanel(panelLayout, templateInstance, elem, panel);
                        // FULL covers the whole panel, for example 0,0 to 300x80 on a 300x80
                        // element.
                        generatedLeftArea = generatePanelOnClickArea(area, leftImg, templateInstance, panelLayout.getActions(), panelLayout.getSensitivity(), parent);

                        break;
                    case LEFT:
                        cells = GridUiController.getInstance().getIntegrator().getComponent("panel_click_left", area);
                        for(GuiElement guiElement : cells) {
                            if("click".equalsIgnoreCase(guiElement.id)) {
                                GuiCell guiCell = GridUiController.getInstance().getIntegrator().getLayout(panelLayout.getLayout(), "down2", area);
                                // LEFT uses the layout's "down2" cell for its overlay, with the
                                // same fallback to the click cell's image.
                                leftImg = (guiCell != null && guiCell.defaultImg != null && !"".equals(guiCell.defaultImg)) ? guiCell.defaultImg : ((GuiImage)guiElement).image;
                            } else {
                                GridUiBuilder.drawUiElement(guiElement, panel);
                            }
                        }

						fillThePanel(panelLayout, templateInstance, elem, panel);
                        // The touch area covers only the left half: with a width of 300 it spans x
                        // 0 to 150.
                        generatedLeftArea = generatePanelOnClickArea(leftArea, leftImg, templateInstance, panelLayout.getActions(), Sensitivity.LEFT, parent);
                        break;
                    case RIGHT:
                        // As in the other cases, the components are fetched for the full area.
                        cells = GridUiController.getInstance().getIntegrator().getComponent("panel_click_right", area);
                        for(GuiElement guiElement : cells) {
                            if("click".equalsIgnoreCase(guiElement.id)) {
                                // RIGHT uses the layout's "down3" cell for its overlay.
                                GuiCell guiCell = GridUiController.getInstance().getIntegrator().getLayout(panelLayout.getLayout(), "down3", area);
                                leftImg = (guiCell != null && guiCell.defaultImg != null && !"".equals(guiCell.defaultImg)) ? guiCell.defaultImg : ((GuiImage)guiElement).image;
                            } else {
                                GridUiBuilder.drawUiElement(guiElement, panel);
                            }
                        }

						fillThePanel(panelLayout, templateInstance, elem, panel);
                        // With a width of 300 the right area starts at x 150 and is 150 wide.
                        generatedLeftArea = generatePanelOnClickArea(rightArea, leftImg, templateInstance, panelLayout.getActions(), Sensitivity.RIGHT, parent);
                        break;
                    case LEFT_AND_RIGHT:
                        cells = GridUiController.getInstance().getIntegrator().getComponent("panel_click_both", area);
                        for(GuiElement guiElement : cells) {
                            // LEFT_AND_RIGHT carries two click cells: "click1" gives the left
                            // overlay from "down2" and "click2" gives the right overlay from
                            // "down3".
                            if("click1".equalsIgnoreCase(guiElement.id)) {
                                GuiCell guiCell = GridUiController.getInstance().getIntegrator().getLayout(panelLayout.getLayout(), "down2", area);
                                leftImg = (guiCell != null && guiCell.defaultImg != null && !"".equals(guiCell.defaultImg)) ? guiCell.defaultImg : ((GuiImage)guiElement).image;
                            } else if("click2".equalsIgnoreCase(guiElement.id)) {
                                GuiCell guiCell = GridUiController.getInstance().getIntegrator().getLayout(panelLayout.getLayout(), "down3", area);
                                rightImg = (guiCell != null && guiCell.defaultImg != null && !"".equals(guiCell.defaultImg)) ? guiCell.defaultImg : ((GuiImage)guiElement).image;
                            } else {
                                GridUiBuilder.drawUiElement(guiElement, panel);
                            }
                        }

						fillThePanel(panelLayout, templateInstance, elem, panel);
                        generatedLeftArea = generatePanelOnClickArea(leftArea, leftImg, templateInstance, panelLayout.getActions(), Sensitivity.LEFT, parent);
                        // Two separate touch areas are made, each passing its own sensitivity to
                        // the action handler so that it can tell which half was touched.
                        generatedRightArea = generatePanelOnClickArea(rightArea, rightImg, templateInstance, panelLayout.getActions(), Sensitivity.RIGHT, parent);
						break;
                    case NONE:
                        // render background etc
                        cells = GridUiController.getInstance().getIntegrator().getComponent("panel_click_none", area);
                        for(GuiElement guiElement : cells) {
                            GridUiBuilder.drawUiElement(guiElement, panel);
                        }
						fillThePanel(panelLayout, templateInstance, elem, panel);
                        break;
                    default:
                        break;
                }

            // The touch areas are added only after fillThePanel, so they come last in the panel's
            // child order, behind all drawn content.
            if(generatedLeftArea != null) {
                panel.addView(generatedLeftArea);
            }

            if(generatedRightArea != null) {
                panel.addView(generatedRightArea);
            }
		}
	}

	/**
	 * Fills the definded panel.
	 */
	private void fillThePanel(Panel panelLayout, TemplateInstance templateInstance, final GuiElement elem, CustomGridLayout panel) {
		// Each panel component is resolved to a layout cell by its layout name and cell name
		// within the element's area; components whose cell is not found are skipped.
		if ((null != panelLayout) && (null != panelLayout.getElements())) {
			for (GuiElement panelComponent : panelLayout.getElements()) {
				GuiElement layoutCell =
						GridUiController.getInstance().getIntegrator().getLayout(
								panelComponent.getLayout(), panelComponent.getCell(),
								elem.area);
				if (layoutCell != null) {

					// The occupied area is half the element width whatever the sensitivity, e.g.
					// 300 becomes 150; it is passed to the icon and shape observers.
					Area occupiedArea = new Area(elem.area);
					switch (panelLayout.getSensitivity()) {
						case LEFT:
							occupiedArea.width /= 2;
							break;
						case RIGHT:
							occupiedArea.width /= 2;
							break;
						default:
							occupiedArea.width /= 2;
					}

					if (panelComponent instanceof GuiImage) {
						// The image starts with an empty source; the registered icon observer sets
						// the picture later from the cell's default image and dynamics.
						GuiImage guiImage = new GuiImage(layoutCell.area, "");
						guiImage.hAlign =
								((GuiCell) layoutCell).hAlign;
						// The casts to GuiCell assume the integrator returns GuiCell instances for
						// panel layout cells.
						guiImage.stretch = ((GuiCell) layoutCell).stretch;
						ImageView imageView = (ImageView) GridUiBuilder.drawUiElement(guiImage, panel);
						GridUiBuilder.createAndRegisterIconObserver(occupiedArea, layoutCell.area, panelComponent, templateInstance,
								imageView, ((GuiCell) layoutCell).defaultImg, ((GuiCell) layoutCell).stretch,
								((GuiCell) layoutCell).dynamics);
						animateIn(panel);
					} else if (panelComponent instanceof GuiText) {
						// The text starts empty and takes alignment, font and size from the layout
						// cell; the text observer registered below fills in the value.
						GuiText guiText = new GuiText(layoutCell.area,
								layoutCell.id, ((GuiCell) layoutCell).hAlign,
								((GuiCell) layoutCell).vAlign, "",
								((GuiCell) layoutCell).font, ((GuiCell) layoutCell).fontSize.intValue());
						// The font size is then set again from the cell's fontSize field,
						// overriding the int value passed to the constructor.
						guiText.fontSize = layoutCell.fontSize;
						TextView textView = (TextView) GridUiBuilder
								.drawUiElement(guiText, panel);
						GridUiBuilder.createAndRegisterTextObserver(panelComponent, templateInstance,
								textView);
						animateIn(panel);
					} else if (panelComponent instanceof GuiShape) {
						Log.d(TAG, "GuiShape found");
						GuiShape shape = (GuiShape) panelComponent;
						// The template's shape object itself is modified here: its area is
						// replaced by a copy of the cell area before drawing.
						shape.area = new Area(layoutCell.area);
						ImageView imageView = (ImageView) GridUiBuilder
								.drawUiElement(shape, panel);
						GridUiBuilder.createAndRegisterShapeObserver(occupiedArea, layoutCell.area,
								panelComponent, templateInstance, imageView,
								((GuiCell) layoutCell).stretch);
						animateIn(panel);
					}
				}
			}
		}
	}

	/**
	 * Filter the given element
	 *
	 * @param device the device
	 * @return the device, or null if its visibility slot reports 0
	 */
	@Override
	protected Device filterElement(Device device) {
		// The visibility slot's current value is read first, so a device can be filtered out
		// before any receiver for it exists.
		HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();
		String value = homeServerManager.getValue(device.getVisibleSlot());
		// -1 is passed as the fallback, so only a value that parses to 0 hides the device, e.g.
		// "0" hides it while "1" keeps it.
		int state = NumberUtils.parseInteger(value, -1);

		// A receiver is registered only for a positive slot and only once per device until the
		// next rebuild clears the mapping.
		if(device.getVisibleSlot() > 0
				&& !deviceReceiverMapping.containsKey(device)) {
			DeviceTagValueReceiver visibleReceiver = new DeviceTagValueReceiver(device.getVisibleSlot());
			// Seeding the receiver with the value just read means a later notification carrying
			// the same value will not trigger another rebuild.
			visibleReceiver.setVisibleState(value);
			deviceReceiverMapping.put(device, visibleReceiver);
			homeServerManager.registerTempReceiver(visibleReceiver);
		}

		// Returning null removes the device from the shown data.
		return state == 0 ? null : device;
	}

	/**
	 * Generates the on click panel area.
	 *
	 * @param area				the area were the click is currently allowed
	 * @param overlayImg		the overlay image to be displayed during a click
	 * @param templateInstance	the visualized template instance
	 * @param actions			the the actions to be executed when the element is clicked
	 * @return the element being clickable the given area
	 */
	private View generatePanelOnClickArea(Area area, String overlayImg,
										  TemplateInstance templateInstance, List<Action> actions, Sensitivity sensitivity, ViewGroup panelView) {
		CustomGridLayout clickArea = new CustomGridLayout(HomeServerActivity.getInstance());
		// Only width, height and the left margin are taken from the area; area.y is not applied,
		// and every caller passes y = 0.
		clickArea.setLayoutParams(new FrameLayout.LayoutParams(area.width, area.height));

		((FrameLayout.LayoutParams) clickArea.getLayoutParams()).leftMargin = area.x;

		CustomOnTouchListener customOnTouchListener = new CustomOnTouchListener(area, overlayImg){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch only shows the overlay and runs actions when the template manager
				// reports enabled actions for this instance.
				if(ManagerFactory.getTemplateManager().hasEnabledActions(actions, templateInstance)) {
					super.onTouch(v, event);
					// The panel view handed to the template instance is the row layout that holds
					// the panel, not the panel itself.
					templateInstance.setPanelView(panelView);
					ManagerFactory.getTemplateManager().handleAction(templateInstance, actions, sensitivity, event);
				}
				// true is returned even without enabled actions, so the touch is consumed either
				// way.
				return true;
			}
		};
		clickArea.setOnTouchListener(customOnTouchListener);


		return clickArea;
	}

	/**
	 * Gets the empty model element.
	 *
	 * @return an empty device (no values)
	 */
	@Override
	protected Device getEmptyModel() {
		// A device built with no values; getViewInternal disables the name text when a device's id
		// is 0.
		return new Device();
	}


	/* (non-Javadoc)
	 *
	 * @see GridCustomListArrayAdapter#getViewInternal(int)
	 */
	@Override
	public View getViewInternal(int position) {
		CustomGridLayout panel = new CustomGridLayout(HomeServerActivity.getInstance());
		Device device;

		try {
			// Any exception while fetching the item is logged and an empty panel is returned, so
			// the list still gets a view for this position.
			device = getItem(position);

			if (device == null) {
				return panel;
			}
		} catch (Exception e) {
			Log.e(TAG, "LOG00330:", e);
			return panel;
		}

		DeviceTagValueReceiver receiver = deviceReceiverMapping.get(device);
		if(receiver != null) {
			// Refreshing the receiver's stored value keeps it equal to what this view shows, so
			// only a later change triggers a rebuild.
			receiver.setVisibleState(ManagerFactory.getHomeServerManager().getValue(device.getVisibleSlot()));
		}

		// Row heights cycle through listLine.height; with two heights, position 5 uses index 1.
		panel.setLayoutParams(
				new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
						listLine.height[position
						% listLine.height.length].intValue()));

		String name = device.getName();

		// For each area being allocated a new background layout
		for (ListElement elem : listLine.listOfTiles) {

			// Odd positions use backgroundName and even ones backgroundNameAlternative, e.g.
			// position 0 gets the alternative and position 1 the normal background.
			if((position % 2) != 0){
				GuiBackground guiBackground = new
						GuiBackground(elem.area, listLine.backgroundName);

				GridUiBuilder.drawUiElement(guiBackground, panel);
			} else {
				GuiBackground guiBackground = new
						GuiBackground(elem.area, listLine.backgroundNameAlternative);

				GridUiBuilder.drawUiElement(guiBackground, panel);
			}

			for (GuiElement guiElement : elem.elements) {
				// The shared GuiText model is given the device name before it is drawn, so each
				// row shows its own name.
				if ("text".equals(guiElement.id)) {
					((GuiText) guiElement).text = name;
					TextView textView = (TextView) GridUiBuilder.drawUiElement(guiElement, panel);
					// Device id 0 marks a device built with no values; its name is shown disabled.
					if(device.getId() == 0){
						textView.setEnabled(false);
					} else {
						textView.setEnabled(true);
					}
				} else if("panel1".equals(guiElement.id)){
					createPanel(0, panel, device, guiElement);
				} else if("panel2".equals(guiElement.id)){
					createPanel(1, panel, device, guiElement);
				} else if("timer".equals(guiElement.id) && device.getTimerId() > 0) {
					// A "timer" element becomes panel 2 only when the device has a positive timer
					// id; otherwise it is drawn as a plain element by the last branch.
					createPanel(2, panel, device, guiElement);
				} else {
					GridUiBuilder.drawUiElement(guiElement, panel);
				}
			}


			// The favourite overlay is added only for named devices while favourite mode is on.
			if(!"".equals(name) && ManagerFactory.getFavouriteManager().isFavouriteMode()){
	        	// register custom onclick listeners
				GridUiBuilder.addOnClickOverlay(new CustomOnClickListener() {
					@Override
					public void afterClick(View v) {
						LanguageManager languageManager = ManagerFactory.getLanguageManager();
						// A device that is not yet a favourite gets a dialog asking for a
						// favourite name; one that is gets an information dialog.
						if(!ManagerFactory.getFavouriteManager().hasFavourite(device)){

							final EditText input = new EditText(HomeServerActivity.getInstance());
							FontUtils.applyFontFace(input);

							// The input is prefilled with the device name, so accepting without
							// editing stores the favourite under that name.
							input.setText(device.getName());
							AlertDialog.Builder alertBody = new AlertDialog.Builder(HomeServerActivity.getInstance())
							.setMessage(languageManager.getLocalization("#favorite_edit_hint"))
							.setView(input)
							.setPositiveButton(languageManager.getLocalization("#OK"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									// An empty name stores nothing; both branches just close the
									// dialog.
									if(!"".equalsIgnoreCase(input.getText().toString())) {
										ManagerFactory.getFavouriteManager().addFavoriteDevice(input.getText().toString(), device);
										dialog.cancel();
									} else {
										dialog.cancel();
									}

								}
							})
							.setNegativeButton(languageManager.getLocalization("#ESC"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							});
							DialogHelper.show(alertBody);
						} else {
							AlertDialog.Builder alertBody = new AlertDialog.Builder(HomeServerActivity.getInstance())
									.setMessage(languageManager.getLocalization("#HintFavoriteExistsBody"))
									.setPositiveButton(languageManager.getLocalization("#OK"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							});

							DialogHelper.show(alertBody);
						}
					}
				}, panel, elem.area, elem.onClickOverlay);
			}
		}

		return panel;
	}

	@Override
	protected void rebuildAdapterData() {
		if(deviceReceiverMapping == null) {
			// The first call only creates the mapping; there are no receivers to remove yet.
			deviceReceiverMapping = new HashMap<Device, DeviceTagValueReceiver>();
		} else {
			HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();
			Collection<DeviceTagValueReceiver> values = deviceReceiverMapping.values();
			for (DeviceTagValueReceiver deviceTagValueReceiver : values) {
				// Every temporary receiver is unregistered before the mapping is cleared, so no
				// stale receiver keeps rebuilding this adapter.
				homeServerManager.unregisterTempReceiver(deviceTagValueReceiver);
			}
			deviceReceiverMapping.clear();
		}
		// With the mapping empty, filterElement registers a fresh receiver for each device with a
		// positive slot that it is called with afterwards.
		super.rebuildAdapterData();
	}

	/**
	 * A custom tag value receiver for a device. It prevents unintended updates
	 * of a view and avoid a state feedback loop by utilizing a state change detection.
	 * On a state change it rebuilds the adapter data.
	 */
	private class DeviceTagValueReceiver extends TagValue {
		/**
		 * Last seen value of the device's visibility slot; null until it is set.
		 */
		private String visibleState;

		public DeviceTagValueReceiver(int tagIndex) {
			super(tagIndex);
		}

		@Override
		public void onReceive(String tagValue) {
			// Only a changed value (or the first one when nothing was seen yet) acts, which stops
			// a repeated value from causing a rebuild loop.
			if((visibleState == null) || ! visibleState.equals(tagValue)) {
				// dataSetId is increased before the rebuild, which also unregisters this receiver
				// and clears the mapping.
				dataSetId++;
				setVisibleState(tagValue);
				rebuildAdapterData();
				// notifyDataSetChanged runs after the rebuild so the list redraws from the
				// refiltered data.
				notifyDataSetChanged();
			}
		}

		public void setVisibleState(String visibleState) {
			this.visibleState = visibleState;
		}
	}

}
