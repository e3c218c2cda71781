/*
 * Renders menu rows in which each row is a list of MenuItems laid into the tiles of one line
 * layout. Each item can show texts, an icon, a counter, a LED, a favourite star and a lock, all
 * driven by its settings. LED and counter elements subscribe to home server tag values so they
 * update after drawing. Clicking a tile runs the item's menu commands. These commands either
 * navigate, open a plugin, set a value or call a URL, and they are held back behind a PIN dialog
 * when the item has a PIN.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.connection.HomeServerCommandHelper;
import de.ralbetra.homeserver.enums.LedColor;
import de.ralbetra.homeserver.enums.LedType;
import de.ralbetra.homeserver.gridgui.engine.GridContentPresenter;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.engine.PinDialogBuilder;
import de.ralbetra.homeserver.gridgui.engine.handlers.MenuTileCounterHandler;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.model.project.MenuCommand;
import de.ralbetra.homeserver.model.project.MenuCommandAction;
import de.ralbetra.homeserver.model.project.MenuCommandCallURL;
import de.ralbetra.homeserver.model.project.MenuCommandShowBuildingSection;
import de.ralbetra.homeserver.model.project.MenuCommandShowBuildingStructure;
import de.ralbetra.homeserver.model.project.MenuCommandShowDeviceGroup;
import de.ralbetra.homeserver.model.project.MenuCommandShowPlugin;
import de.ralbetra.homeserver.model.project.MenuCommandShowRoom;
import de.ralbetra.homeserver.model.project.MenuItem;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.util.HomeServerProperties;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * ArrayAdapter to provide menu Data to ListView
 * 
 */
public final class MenuListArrayAdapter extends GridCustomListArrayAdapter<List<MenuItem>> {

    private static String TAG = Log.getLogTag(MenuListArrayAdapter.class);

    /**
     * Constructor.
     * @param c
     *            Context
     * @param linesStartingAt0
     *            Line configurations reference
     * @param data
     *            model data including rows and tiles
     */
    public MenuListArrayAdapter(final Context c, final ListLine[] linesStartingAt0,
            final List<List<MenuItem>> data) {
        // Hands the already grouped rows to the base class; the meaning of the true flag lies in
        // the base class.
        super(c, linesStartingAt0, data, true);
    }

    @Override
    protected List<MenuItem> getEmptyModel() {
        // An empty row has no items, so drawing it renders no tiles' content.
        return new ArrayList<MenuItem>();
    }

    @Override
    public View getViewInternal(final int position) {
        CustomGridLayout view = new CustomGridLayout(HomeServerActivity.getInstance());
        List<MenuItem> actualItem = getItem(position);
        if (actualItem != null) {
            // Row heights cycle through the configured array. Example: with 2 heights, position 5
            // uses height[1].
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    listLine.height[position % listLine.height.length].intValue()));
            // Tiles and items are paired in order. When a row has fewer items than tiles, the
            // remaining tiles get a null item and show only their background.
            Iterator<MenuItem> cellContent = actualItem.iterator();
            for (final ListElement cell : listLine.listOfTiles) {
                // A missing item gets an empty command list, so the favourite checks below still
                // have a list to scan.
                final MenuItem menuItem = cellContent.hasNext() ? cellContent.next() : null;
                final List<MenuCommand> menuCommands = menuItem != null ? menuItem.menuCommands
                        : new ArrayList<MenuCommand>();

                // Odd positions use backgroundName and even positions use the alternative, so rows
                // alternate.
                if (position % 2 != 0) { // render background
                    GridUiBuilder.drawUiElement(
                            new GuiBackground(cell.area, listLine.backgroundName, null), view);
                } else {
                    GridUiBuilder.drawUiElement(
                            new GuiBackground(cell.area, listLine.backgroundNameAlternative, null),
                            view);
                }

                if (menuItem != null) {
                    for (GuiElement el : cell.elements) {
                        // Elements are told apart by id. These layout element objects are changed
                        // in place with this item's text or image before each draw.
                        if ("text1".equals(el.id)) {
                            GuiText tmp = (GuiText) el;
                            // A missing first text is drawn as an empty string. The second text
                            // below is passed through as it is, even when null.
                            tmp.text = menuItem.text1 == null ? "" : menuItem.text1;
                            GridUiBuilder.drawUiElement(tmp, view);
                        } else if ("text2".equals(el.id)) {
                            GuiText tmp = (GuiText) el;
                            tmp.text = menuItem.text2;
                            GridUiBuilder.drawUiElement(tmp, view);
                        } else if ("icon".equals(el.id)) {
                            GuiImage tmp = (GuiImage) el;
                            tmp.image = menuItem.iconId;
                            GridUiBuilder.drawUiElement(tmp, view);
                        } else if ("notification_text".equals(el.id)) {
                            // build counter element
                            if ((LedType.COUNTER == menuItem.ledType)
                                    && (!hasFavourites(menuCommands) || !ManagerFactory
                                            .getFavouriteManager().isFavouriteMode())) {
                                // The handler receives the drawn TextView together with the tag
                                // and counter type, so the count can update later.
                                MenuTileCounterHandler.register(
                                        (TextView) GridUiBuilder.drawUiElement((GuiText) el, view),
                                        menuItem.ledTagId, menuItem.counterType);
                            }
                        } else if ("led".equals(el.id)) {
                            // build LED
                            if (hasFavourites(menuCommands)
                                    && ManagerFactory.getFavouriteManager().isFavouriteMode()) {
                                continue;
                            }

                            // Only LED and LED_MULTICOLOR items draw anything for this element;
                            // other types draw nothing here.
                            switch (menuItem.ledType) {
                            case LED: {
                                // init colors
                                final HashMap<LedColor, String> leds = GridUiController
                                        .getInstance().getLedMap();
                                final ImageView ledView = (ImageView) GridUiBuilder
                                        .drawUiElement(el, view);

                                // The receiver is tied to the LED tag and recolours the drawn
                                // image whenever a value arrives.
                                TagValue a = new TagValue(menuItem.ledTagId) {
                                    @Override
                                    public void onReceive(final String value) {
                                        String color = leds.get(menuItem.ledColorOn);
                                        String colorOff = leds.get(menuItem.ledColorOff);

                                        // A null value or exactly "0.0" counts as off; any other
                                        // string, including "0", shows the on colour.
                                        if (value != null && !value.equals("0.0")) {
                                            changeLEDColor(ledView, color, el.area.height);
                                        } else {
                                            changeLEDColor(ledView, colorOff, el.area.height);
                                        }
                                    }

                                };

                                // The receiver is registered first and then fed the current value
                                // at once, so the LED shows the right state before any update
                                // comes in.
                                ManagerFactory.getHomeServerManager().registerTempReceiver(a);
                                a.onReceive(ManagerFactory.getHomeServerManager().getValue(
                                        menuItem.ledTagId));

                                break;
                            }

                            case LED_MULTICOLOR: {
                                // init colors
                                final HashMap<LedColor, String> leds = GridUiController
                                        .getInstance().getLedMap();
                                final ImageView ledView = (ImageView) GridUiBuilder
                                        .drawUiElement(el, view);

                                TagValue a = new TagValue(menuItem.ledTagId) {
                                    @Override
                                    public void onReceive(final String value) {
                                        // Text that cannot be parsed falls back to the default
                                        // value, which leaves the LED translucent.
                                        int val = NumberUtils.parseInteger(value,
                                                MenuItem.DEFAULT_VALUE_LED);
                                        String color = leds.get(LedColor.TRANSLUCENT);

                                        // The checks run in the order red, green, blue, yellow,
                                        // white, orange, and the first match wins. Example: value
                                        // 3 with both red and green set to 3 gives red. A value
                                        // that matches none stays translucent.
                                        if (val != MenuItem.DEFAULT_VALUE_LED) {
                                            if (val == menuItem.ledTagValueRed) {
                                                color = leds.get(LedColor.RED);
                                            } else if (val == menuItem.ledTagValueGreen) {
                                                color = leds.get(LedColor.GREEN);
                                            } else if (val == menuItem.ledTagValueBlue) {
                                                color = leds.get(LedColor.BLUE);
                                            } else if (val == menuItem.ledTagValueYellow) {
                                                color = leds.get(LedColor.YELLOW);
                                            } else if (val == menuItem.ledTagValueWhite) {
                                                color = leds.get(LedColor.WHITE);
                                            } else if (val == menuItem.ledTagValueOrange) {
                                                color = leds.get(LedColor.ORANGE);
                                            }
                                        }
                                        changeLEDColor(ledView, color, el.area.height);
                                    }
                                };
                                // Registered and fed the current value the same way as the
                                // single-colour LED.
                                ManagerFactory.getHomeServerManager().registerTempReceiver(a);
                                a.onReceive(ManagerFactory.getHomeServerManager().getValue(
                                        menuItem.ledTagId));

                                break;
                            }

                            default:
                                break;
                            }
                        } else if ("notification".equals(el.id)) {
                            // build counter envelop
                            if (hasFavourites(menuCommands)
                                    && ManagerFactory.getFavouriteManager().isFavouriteMode()) {
                                continue;
                            }
                            GuiImage env = (GuiImage) el;

                            switch (menuItem.ledType) {
                            case COUNTER:
                                // The envelope is drawn as a background from the element's image
                                // and default image, and that view is registered as the counter
                                // target.
                                MenuTileCounterHandler.register(
                                        GridUiBuilder.drawUiElement(new GuiBackground(el.area,
                                                env.image, env.defaultImage), view),
                                        menuItem.ledTagId, menuItem.counterType);
                                break;
                            default:
                                break;
                            }
                        } else if ("mnu_fav_on".equals(el.id)) {
                            // build favorite star
                            if (hasFavourites(menuCommands)) {
                                GridUiBuilder.drawUiElement((GuiImage) el, view);
                            }
                        } else if ("lock".equals(el.id)) {
                            // build lock symbol
                            if (menuItem.hasPin
                                    && (!hasFavourites(menuCommands) || !ManagerFactory
                                            .getFavouriteManager().isFavouriteMode())) {
                                GridUiBuilder.drawUiElement((GuiImage) el, view);
                            }
                        } else {
                            // all other elements
                            GridUiBuilder.drawUiElement(el, view);
                        }
                    }

                    // add click handling if there are MenuCommands
                    if (menuCommands.size() > 0) {
                        // Items without commands get no click overlay. The last argument is true
                        // only for the final row of the adapter.
                        GridUiBuilder.addOnClickOverlay(new OnClick(menuCommands, menuItem), view,
                                cell.area, cell.onClickOverlay, position == getCount() - 1);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Check if list of MenuCommands contains at least one favorite command.
     * @param menuCommands
     *            List of MenuCommands
     * @return true if MenuCommands contain at least one favorite command
     */
    private boolean hasFavourites(final List<MenuCommand> menuCommands) {
        // Returns true when any command is one of the four navigation types: building section,
        // building structure, device group or room. Plugin, action and URL commands do not count,
        // and an empty list gives false.
        boolean result = false;

        for (MenuCommand mc : menuCommands) {
            result = mc instanceof MenuCommandShowBuildingSection
                    || mc instanceof MenuCommandShowBuildingStructure
                    || mc instanceof MenuCommandShowDeviceGroup || mc instanceof MenuCommandShowRoom
                    || result;
        }

        return result;
    }

    /**
     * @param imview
     *            Image View
     * @param color
     *            RGB Color String
     * @param height
     *            Height of the generated icon
     */
    private void changeLEDColor(final ImageView imview, final String color, final int height) {
        // Swaps the drawable for one built from the colour string at the given height.
        imview.setImageDrawable(ManagerFactory.getIconManager().getDrawableHeightOnlyN(color,
                height));
    }

    /** Class for handling onClick events of MenuList Items. */
    private final class OnClick extends CustomOnClickListener {

        private final List<MenuCommand> actualCommands;
        private final MenuItem actualItem;

        private OnClick(final List<MenuCommand> commands, final MenuItem actualItem) {
            super();
            this.actualCommands = commands;
            this.actualItem = actualItem;
        }

        @Override
        public void afterClick(final View view) {
            // Filled only for PIN items; otherwise each runnable runs as soon as it is built.
            List<Runnable> showPlugInRunnableList = new ArrayList<Runnable>();
            boolean pluginSeen = false;
            boolean elementSeen = false;
            for (final MenuCommand actualCommand : this.actualCommands) {
                // In one-quadrant mode, once a navigation or plugin command has been taken, every
                // later command is skipped, including actions and URL calls.
                if (GridContentPresenter.getInstance().isOneQuadrant && elementSeen) {
                    continue;
                }
                // A new property set is made for each command, so each runnable keeps its own id
                // and flags.
                final HomeServerProperties properties = new HomeServerProperties();
                final GridUiController gridController = GridUiController.getInstance();
                Runnable runnable = null;

                if (actualCommand instanceof MenuCommandShowBuildingStructure) {
                    // Building structure always opens floor id 0 and carries the command's
                    // hierarchic flag.
                    properties.put("id", Integer.valueOf(0));
                    properties.put("hierarchic",
                            Boolean.valueOf(((MenuCommandShowBuildingStructure) actualCommand).isHierarchic));
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (gridController != null) {
                                gridController.showNewContent(PageType.Floors, properties);
                            }
                        }
                    };
                    elementSeen = true;
                } else if (actualCommand instanceof MenuCommandShowBuildingSection) {
                    // A building section opens its own floor id on the Floors page.
                    properties.put("id",
                            Integer.valueOf(((MenuCommandShowBuildingSection) actualCommand).floorId));
                    properties.put("hierarchic",
                            Boolean.valueOf(((MenuCommandShowBuildingSection) actualCommand).isHierarchic));
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            gridController.showNewContent(PageType.Floors, properties);
                        }
                    };

                    elementSeen = true;
                } else if (actualCommand instanceof MenuCommandShowRoom) {
                    // Rooms and device groups both open the Devices page and differ only in the id
                    // they pass.
                    properties.put("id", Integer.valueOf(((MenuCommandShowRoom) actualCommand).roomId));

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            gridController.showNewContent(PageType.Devices, properties);
                        }
                    };
                    elementSeen = true;
                } else if (actualCommand instanceof MenuCommandShowDeviceGroup) {
                    properties.put("id", Integer.valueOf(((MenuCommandShowDeviceGroup) actualCommand).deviceGroupId));

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            gridController.showNewContent(PageType.Devices, properties);
                        }
                    };
                    elementSeen = true;
                } else if (actualCommand instanceof MenuCommandShowPlugin) {
                    final int pluginId = ((MenuCommandShowPlugin) actualCommand).pluginId;
                    final int pos = ((MenuCommandShowPlugin) actualCommand).pos;

                    // Only the first plugin command whose instance exists gets a runnable. Later
                    // plugin commands, and plugins without an instance, produce none.
                    if (!pluginSeen && ManagerFactory.getClientPluginManager().getPluginInstance(pluginId) != null) { // do
                                                                                                                      // not
                                                                                                                      // start
                                                                                                                      // plugins
                                                                                                                      // without
                                                                                                                      // instances
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                gridController.showPlugIn(pluginId, pos);
                            }
                        };
                        pluginSeen = true;
                        elementSeen = true;
                    } else {
                        runnable = null;
                    }
                } else if (actualCommand instanceof MenuCommandAction) {
                    final MenuCommandAction action = (MenuCommandAction) actualCommand;
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Sends the action's type, tag and value straight to the home server.
                            HomeServerCommandHelper.executeSetValueCommand(action.actionType, action.tagId, action.value);
                        }
                    };
                } else if (actualCommand instanceof MenuCommandCallURL) {
                    // URL calls produce a runnable, so on PIN-protected items they wait for the
                    // PIN dialog.
                    final MenuCommandCallURL urlCommand = (MenuCommandCallURL) actualCommand;
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Looks up the controller when it runs rather than using the one
                            // captured above.
                            GridUiController.getInstance().callURL(urlCommand.urlCall,
                                    urlCommand.urlDownload);
                        }
                    };
                }

                // Commands that built no runnable, such as skipped plugins, are neither run nor
                // collected.
                if (runnable != null) {
                    // if PIN protected do not run immediately but collect
                    // for the PIN dialog
                    if (actualItem.hasPin) {
                        showPlugInRunnableList.add(runnable);

                    } else {
                        runnable.run();
                    }

                }
            }

            // apply list of collected runnables if on PIN
            if (actualItem.hasPin) {
                // The dialog title is text1, followed by a space and text2 when text2 is set.
                String titleCaption = actualItem.text1;

                if (actualItem.text2 != null) {
                    titleCaption += " " + actualItem.text2;
                }

                // The dialog gets the current value of the item's PIN tag along with the collected
                // runnables, in command order.
                PinDialogBuilder.showEnterPinDialog(titleCaption, ManagerFactory
                        .getHomeServerManager().getValue(actualItem.pinTag),
                        showPlugInRunnableList);
            }
        }
    }

}
