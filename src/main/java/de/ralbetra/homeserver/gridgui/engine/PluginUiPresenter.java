/*
 * Builds a plugin screen from a layout design and shows one plugin instance at a time out of a map
 * of them. The constructor walks the design elements once, drawing each one and keeping the views
 * it needs later: content area, instance title list, sub-navigation list, tab arrows,
 * sub-navigation buttons and divider. renderPlugIn does most of the work: it stops the previous
 * plugin, picks the instance at pluginListPosition, wires this presenter and the sub-navigation
 * views into it, updates list selection and arrow states, and starts it. initialReset, showPlugIn
 * and the tab arrows only set pluginListPosition and call renderPlugIn.
 */
package de.ralbetra.homeserver.gridgui.engine;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.adapter.GridCustomListArrayAdapter;
import de.ralbetra.homeserver.gridgui.adapter.ListAdapterFactory;
import de.ralbetra.homeserver.gridgui.adapter.PluginInstanceArrayAdapter;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.Font;
import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.gridgui.views.devsmartLib.GiraListView;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.HistoryCommand;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.PluginInstance;
import de.ralbetra.homeserver.template.model.TemplateInstance;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.HomeServerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginUiPresenter {
	private CustomGridLayout loadingLayout;
	private final CustomGridLayout pluginView;
	/**
	 * Placeholder, not added to pluginView; replaced by the design's "plugincontent" element if
	 * there is one.
	 */
	private ViewGroup pluginContentView = new CustomGridLayout(HomeServerActivity.getInstance());
	/**
	 * Replaced at the end of the constructor by a view spanning sub-navigation, divider and
	 * content areas, for plugins without sub-navigation.
	 */
	private ViewGroup pluginContentViewWONavi = new CustomGridLayout(HomeServerActivity.getInstance());
	private AdapterView<GridCustomListArrayAdapter<PluginInstance>> pluginInstanceList;
	private AdapterView<GridCustomListArrayAdapter<PluginEntry>> pluginSubNaviList;
	private Map<String, PluginInstance> pluginInstances;
	/**
	 * Key order, copied from the map's iteration order, fixes which plugin each list position
	 * means.
	 */
	private ArrayList<String> pluginInstancesKeys;
	/**
	 * Index into pluginInstancesKeys of the plugin being shown.
	 */
	private int pluginListPosition;
	public PluginInstance actualPlugin = null;
	protected HistoryCommand historyCommand;
	private ListLine listLine;
	/**
	 * Keyed by the Constants SUB_NAVI_* ids; handed to each plugin presenter and shown or hidden
	 * together depending on that plugin.
	 */
	private final Map<String, View> subBtnViews = new HashMap<String, View>();
	private final Map<String, String> subBtnOverlays = new HashMap<String, String>();
	/**
	 * One tile that collects the plugin_title_btn, plugin_title_single, title_bg and tabs_active
	 * design elements; the same object is put into the tile line given to the title adapter.
	 */
	private final ListElement newListElement = new ListElement();
	private PluginInstanceArrayAdapter newAdapter;
	private TextView textInSubNavi;
	private CustomGridLayout textInSubNaviLayout;
	private View pluginDivider;
	private CustomGridLayout btnNaviLeft;
	private CustomGridLayout btnNaviRight;
	private CustomGridLayout btnNaviLeftCA;
	private CustomGridLayout btnNaviRightCA;
	/**
	 * Copied into every plugin presenter so each knows its slot.
	 */
	private int positionInContentPresenter = -1;
	/**
	 * Zero-sized areas stay in place when the design has no matching element, so they add nothing
	 * to the no-navigation view size.
	 */
	private Area sublistArea = new Area(0, 0, 0, 0);
	private Area contentArea = new Area(0, 0, 0, 0);
	private Area dividerArea = new Area(0, 0, 0, 0);

	public PluginUiPresenter(Area area,
			Map<String, PluginInstance> pluginInstances,
			int positionInContentPresenter) {
		// Reset here; set true only if the design has a plugin_subnavilist element.
		GridUiController.getInstance().isDiagramOnPhone = false;
		pluginView = GridUiBuilder.generateCustomGridLayoutView(area);
		this.positionInContentPresenter = positionInContentPresenter;
		
		// Each instance's presenter learns this presenter's slot before any plugin is shown.
		if (pluginInstances != null) {
			this.pluginInstances = pluginInstances;
			for (PluginInstance pluginInstance : this.pluginInstances.values()) {
				pluginInstance.getPresenter().setPluginPositionInContentPresenter(this.positionInContentPresenter);
			}
			pluginInstancesKeys = new ArrayList<String>(pluginInstances.keySet());
		}

		// Dispatches on the element id, ignoring case; ids not matched below are simply drawn.
		for (GuiElement guiElement : GridUiController.getInstance().getIntegrator().getPluginDesign(area)) {
			if ("plugincontent".equalsIgnoreCase(guiElement.id)) {
				pluginContentView = GridUiBuilder.generateCustomGridLayoutView(guiElement.area);
				pluginView.addView(pluginContentView);
				contentArea = guiElement.area;
			} else if ("plugin_all_titles".equalsIgnoreCase(guiElement.id)) {
				// render VERTICAL LIST for ALL PLUGINS
				pluginInstanceList = (AdapterView<GridCustomListArrayAdapter<PluginInstance>>) GridUiBuilder.drawList(guiElement.area, pluginView, true);
			} else if ("plugin_subnavilist".equalsIgnoreCase(guiElement.id)) {
				// render SUBNAVI LIST
				GridUiController.getInstance().isDiagramOnPhone = true;
				sublistArea = guiElement.area;
				
				pluginSubNaviList = (AdapterView<GridCustomListArrayAdapter<PluginEntry>>) GridUiBuilder.drawList(guiElement.area, pluginView, false);
				listLine = GridUiController.getInstance().getIntegrator()
						.getListLine("plugin_subnavi_list", guiElement.area);
			} else if ("plugin_subnavi_title_list".equalsIgnoreCase(guiElement.id)) {
				
				// render SUBNAVI LIST
				pluginSubNaviList = (AdapterView<GridCustomListArrayAdapter<PluginEntry>>) GridUiBuilder.drawList(guiElement.area, pluginView, true);
				listLine = GridUiController.getInstance().getIntegrator().getListLine(
						"plugin_subnavi_title", guiElement.area);
				// The title variant of the sub-navigation list keeps at least one element.
				listLine.minElementCount = 1;

				pluginSubNaviList.setBackgroundDrawable(
						ManagerFactory.getIconManager().getDrawableN(guiElement.bgImage, guiElement.area.width, guiElement.area.height));
				
			} else if ("plugin_title_btn".equalsIgnoreCase(guiElement.id)) {
			
				// render xml childs list
				
				ListLine newTile = new ListLine();
				// The design element becomes the only tile of a one-row line as tall as the
				// element, and its x is zeroed so it sits at the row start; the adapter gets the
				// instances in the map's value order.
				newListElement.elements.add(guiElement);
				newTile.listOfTiles.add(newListElement);
				newTile.height = new Integer[1];
				newTile.height[0] = guiElement.area.height;
				guiElement.area.x = 0;
				
				newAdapter = (PluginInstanceArrayAdapter) ListAdapterFactory.getListAdapter(HomeServerActivity.getInstance(),
						PluginInstance.class, new ArrayList<PluginInstance>(pluginInstances.values()), newTile);
				
			} else if ("plugin_title_single".equalsIgnoreCase(guiElement.id)) {
		
				// render xml childs list
				
				ListLine newTile = new ListLine();
				newListElement.elements.add(guiElement);
				newTile.listOfTiles.add(newListElement);
				newTile.height = new Integer[1];
				newTile.height[0] = guiElement.area.height;
				guiElement.area.x = 0;
				
				newAdapter = (PluginInstanceArrayAdapter) ListAdapterFactory.getListAdapter(HomeServerActivity.getInstance(),
						PluginInstance.class, new ArrayList<PluginInstance>(pluginInstances.values()), newTile);

			} else if ("title_bg".equalsIgnoreCase(guiElement.id)) {
				newListElement.elements.add(guiElement);
			} else if ("tabs_active".equalsIgnoreCase(guiElement.id)) {
				newListElement.elements.add(guiElement);
			} else if ("plugin_subnavi".equalsIgnoreCase(guiElement.id)) {
				sublistArea = guiElement.area;
			} else if ("plugin_divider".equalsIgnoreCase(guiElement.id)) {
				pluginDivider = GridUiBuilder.drawUiElement(guiElement, pluginView);
				dividerArea = guiElement.area;
			} else if ("tab_left".equalsIgnoreCase(guiElement.id)) {
				btnNaviLeft = (CustomGridLayout) GridUiBuilder.drawUiElement(guiElement, pluginView);
				// The returned overlay is what handleButtonStates hides at the first plugin;
				// clicking it steps one plugin left.
				btnNaviLeftCA = GridUiBuilder.addOnClickOverlay(new CustomOnClickListener() {
					
					@Override
					public void afterClick(View view) {
						moveLeft();
					}
				}, pluginView, guiElement.area, ((GuiButton) guiElement).onClickOverlay);
				
			} else if ("tab_right".equalsIgnoreCase(guiElement.id)) {
				btnNaviRight = (CustomGridLayout) GridUiBuilder.drawUiElement(guiElement, pluginView);
				btnNaviRightCA = GridUiBuilder.addOnClickOverlay(new CustomOnClickListener() {
					
					@Override
					public void afterClick(View view) {
						moveRight();
					}
				}, pluginView, guiElement.area, ((GuiButton) guiElement).onClickOverlay);
				
			} else if (Constants.getInstance().SUB_NAVI_BTN_LEFT.equalsIgnoreCase(guiElement.id)) {
				// View and overlay id are stored under the same key so a plugin presenter can pair
				// them.
				subBtnViews.put(Constants.getInstance().SUB_NAVI_BTN_LEFT, GridUiBuilder.drawUiElement(guiElement, pluginView));
				subBtnOverlays.put(Constants.getInstance().SUB_NAVI_BTN_LEFT, ((GuiButton) guiElement).onClickOverlay);
			} else if (Constants.getInstance().SUB_NAVI_BTN_RIGHT.equalsIgnoreCase(guiElement.id)) {
				subBtnViews.put(Constants.getInstance().SUB_NAVI_BTN_RIGHT, GridUiBuilder.drawUiElement(guiElement, pluginView));
				subBtnOverlays.put(Constants.getInstance().SUB_NAVI_BTN_RIGHT, ((GuiButton) guiElement).onClickOverlay);
			} else if (Constants.getInstance().SUB_NAVI_IMG_LEFT.equalsIgnoreCase(guiElement.id)) {
				subBtnViews.put(Constants.getInstance().SUB_NAVI_IMG_LEFT, GridUiBuilder.drawUiElement(guiElement, pluginView));
			} else if (Constants.getInstance().SUB_NAVI_IMG_RIGHT.equalsIgnoreCase(guiElement.id)) {
				subBtnViews.put(Constants.getInstance().SUB_NAVI_IMG_RIGHT, GridUiBuilder.drawUiElement(guiElement, pluginView));
			} else {
				// render other UI elements
				GridUiBuilder.drawUiElement(guiElement, pluginView);
			}
		}
		
		// Example: sublist at (0,40) with height 60, divider height 2 and content 400x300 gives a
		// 400x362 view at (0,40), covering the three stacked areas.
		pluginContentViewWONavi = GridUiBuilder.generateCustomGridLayoutView(
				new Area(
						sublistArea.x,
						sublistArea.y,
						contentArea.width,
						(sublistArea.height+contentArea.height+dividerArea.height)));
		
		pluginView.addView(pluginContentViewWONavi);

		// Attached only when the design has both a plugin_all_titles list and a title element that
		// built an adapter; the item width comes from that adapter.
		if (pluginInstanceList != null && newAdapter != null) {
			pluginInstanceList.setAdapter(newAdapter);
			((GiraListView) pluginInstanceList).setElementWidth(newAdapter.elementeWidth);
		}
	}

	/**
	 * The first call builds an overlay over the sub-navigation area from the
	 * "diagram_sub_navi_text" component, puts text and font into its "text" element and adds it to
	 * pluginView; later calls only change the text and leave the font as it was.
	 */
	public void displayTextOnSubNaviPosition(String text, Font font) {
		if (textInSubNavi == null) {
			
			textInSubNaviLayout = GridUiBuilder.generateCustomGridLayoutView(
					sublistArea);
			
			List<GuiElement> subNaviConfig = GridUiController.getInstance()
					.getIntegrator().getComponent(
							"diagram_sub_navi_text",
							new Area(0, 0, sublistArea.width, sublistArea.height));
			
			for (GuiElement guiElement : subNaviConfig) {
				if ("text".equalsIgnoreCase(guiElement.id)) {
					((GuiText) guiElement).text = text;
					((GuiText) guiElement).font = font;
					textInSubNavi = (TextView) GridUiBuilder.drawUiElement(
							guiElement, textInSubNaviLayout);
				} else {
					// render other UI elements
					GridUiBuilder.drawUiElement(guiElement, textInSubNaviLayout);
				}
			}
			pluginView.addView(textInSubNaviLayout);
			
			// Applied after drawing, so the default asset font replaces whatever typeface drawing
			// set.
			Typeface typeface = Typeface.createFromAsset(HomeServerContext.getInstance().getAssets(), Constants.getInstance().DEFAULT_FONT);
			if (typeface != null) {
		    	textInSubNavi.setTypeface(typeface);
            }
			
		} else {
			textInSubNavi.setText(text);
		}
	}

	/**
	 * Switches to the layout with sub-navigation; the two content views are kept mutually
	 * exclusive, which showPopup relies on to pick its target.
	 */
	public ViewGroup getPluginContentView() {
		
		pluginContentViewWONavi.setVisibility(View.GONE);
		pluginContentView.setVisibility(View.VISIBLE);
		if (pluginDivider != null) {
			pluginDivider.setVisibility(View.VISIBLE);
		}
		return pluginContentView;
	}
	
/**
 * The opposite switch: the wider view is shown and the regular content view and divider are
 * hidden.
 */
public ViewGroup getPluginContentViewWONavi() {
		
		pluginContentViewWONavi.setVisibility(View.VISIBLE);
		pluginContentView.setVisibility(View.GONE);
		if (pluginDivider != null) {
			pluginDivider.setVisibility(View.GONE);
		}
		return pluginContentViewWONavi;
	}

	public View getPluginView() {
		return pluginView;
	}

	/**
	 * With three keys, position 0 disables left, position 2 disables right, and position 1 enables
	 * both; a disabled arrow's click overlay is also removed from layout.
	 */
	private void handleButtonStates() {
		if (btnNaviLeft != null) {
			if (pluginListPosition == 0) {
				btnNaviLeft.setEnabled(false);
				btnNaviLeftCA.setVisibility(View.GONE);
			} else {
				btnNaviLeft.setEnabled(true);
				btnNaviLeftCA.setVisibility(View.VISIBLE);
			}
		}
		if (btnNaviRight != null) {
			if (pluginListPosition == pluginInstancesKeys.size() - 1) {
				btnNaviRight.setEnabled(false);
				btnNaviRightCA.setVisibility(View.GONE);
			} else {
				btnNaviRight.setEnabled(true);
				btnNaviRightCA.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Clears both fields so the next displayTextOnSubNaviPosition call builds the overlay again.
	 */
	public void hideTextOnSubNaviPosition() {
		if (textInSubNaviLayout != null) {
			textInSubNaviLayout.removeAllViews();
			pluginView.removeView(textInSubNaviLayout);
			textInSubNaviLayout = null;
			textInSubNavi = null;
		}
	}

	public void initialReset() {
		if (pluginInstances != null && !pluginInstances.isEmpty()) {
			// Position 0 is the first key of the key list, which follows the map's iteration order
			// it was copied from.
			pluginListPosition = 0;
			// Starts at entry 0 of the first plugin.
			renderPlugIn(0);
		}
	}

	private void moveLeft() {
		if (pluginListPosition != 0) {
			movePlugin(-1);
		}
	}

	/**
	 * Only single steps are applied; callers check the list ends first.
	 */
	private void movePlugin(int step) {
		if (step == -1 || step == 1) {
			pluginListPosition += step;
			renderPlugIn(0);
		}
	}

	private void moveRight() {
		if (pluginListPosition != pluginInstancesKeys.size() - 1) {
			movePlugin(1);
		}
	}
	
	/**
	 * The old plugin is stopped before actualPlugin changes, so the outgoing presenter is the one
	 * stopped.
	 */
	private void renderPlugIn(final int entryPosition) {
		if (actualPlugin != null && actualPlugin.getPresenter() != null) {
			actualPlugin.getPresenter().stopTheEngine();
		}
		// Removes any loading overlay still on screen.
		showLoadingScreenOn(false);
		if (pluginInstanceList != null) {
			pluginInstanceList.getAdapter().notifyDataSetChanged();
		}

		// An out-of-range position leaves actualPlugin pointing at the stopped plugin and renders
		// nothing.
		if (pluginListPosition < pluginInstancesKeys.size()) {
			actualPlugin = pluginInstances.get(pluginInstancesKeys.get(pluginListPosition));
			actualPlugin.getPresenter().setPluginUiPresenter(this);
			actualPlugin.getPresenter().setHistoryCommand(historyCommand);

			actualPlugin.getPresenter().setEntryPosition(entryPosition);

			if (pluginInstanceList != null) {
				// Scrolls so the chosen title is second in view, or third for the last one; with 5
				// plugins, position 0 gives 0, 2 gives 1 and 4 gives 2.
				pluginInstanceList.setSelection(pluginListPosition != 0
						? (pluginListPosition < pluginInstances.size() - 1
								? pluginListPosition - 1
								: pluginListPosition - 2) : 0);
				newAdapter.setSelectorPosition(pluginListPosition);
			}
			GridUiController.getInstance().setTitleFromPlugin(actualPlugin.getTitle());

			if (pluginSubNaviList != null) {
				// Set before hasSubNavi is asked and before the plugin starts.
				actualPlugin.getPresenter().setSubNaviViews(pluginSubNaviList, listLine, subBtnViews, subBtnOverlays);
			}
			boolean hasSubNavi = actualPlugin.getPresenter().hasSubNavi();
			// All sub-navigation buttons follow the new plugin's hasSubNavi.
			for (View btnView : subBtnViews.values()) {
				if (hasSubNavi) {
					btnView.setVisibility(View.VISIBLE);
				} else {
					btnView.setVisibility(View.GONE);
				}
			}
			
			handleButtonStates();
			
			if (actualPlugin != null && actualPlugin.getPresenter() != null) {
					// Plugins with sub-navigation get the regular content view, others the wider
					// one; either getter also switches visibility.
					actualPlugin.getPresenter().startTheEngine(
							actualPlugin.getPresenter().hasSubNavi()?getPluginContentView():getPluginContentViewWONavi(),
							entryPosition);
			}
		}
	}

	/**
	 * With true, adds a new full-size overlay with a centred spinner to pluginContentView; with
	 * false, removes the current overlay from whatever parent holds it.
	 */
	public void showLoadingScreenOn(boolean showLoadingScreen) {
		final HomeServerActivity activity = HomeServerActivity.getInstance();
		if (showLoadingScreen && activity != null) {
			loadingLayout = new CustomGridLayout(activity);
			loadingLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			loadingLayout.setBackgroundColor(Color.parseColor(Constants.getInstance().COLOR_OVERLAY));

			ProgressBar spinner = new ProgressBar(activity);
			spinner.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((LayoutParams) spinner.getLayoutParams()).gravity = Gravity.CENTER;
			loadingLayout.addView(spinner);
			pluginContentView.addView(loadingLayout);
		} else if (loadingLayout != null && loadingLayout.getParent() != null) {
			((CustomGridLayout) loadingLayout.getParent()).removeView(loadingLayout);
			loadingLayout = null;
		}
	}
	
	public void showPlugIn(int pluginId, int entryPosition) {
		// Keys are strings, so the numeric id is matched by its decimal text, for example 7 as
		// "7"; an unknown id falls back to the first plugin.
		pluginListPosition = pluginInstancesKeys.indexOf("" + pluginId);
		pluginListPosition = pluginListPosition < 0 ? 0 : pluginListPosition;
		renderPlugIn(entryPosition);
	}
	
	public void showPopup(TemplateInstance templateInstance, String gridTitle) {
		// Copied so that zeroing the origin does not change contentArea; the popup gets the
		// content size at (0,0) inside whichever content view is visible.
		Area newArea = new Area(this.contentArea);
		newArea.x = 0;
		newArea.y = 0;
		GridUiController.getInstance().showPopup(templateInstance, gridTitle,
				pluginContentView.getVisibility() == View.VISIBLE ? pluginContentView : pluginContentViewWONavi, newArea);
	}
	
	/**
	 * Stops the current plugin but leaves actualPlugin set.
	 */
	public void stopCurrentPlugin() {
		if (actualPlugin != null && actualPlugin.getPresenter() != null) {
			actualPlugin.getPresenter().stopTheEngine();
		}
	}
	
}
