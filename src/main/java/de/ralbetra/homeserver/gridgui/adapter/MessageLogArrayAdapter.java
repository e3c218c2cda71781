/*
 * Shows message archive entries as list rows with a text, a decoded timestamp and an icon, drawn
 * into each tile of the line layout. Clicking a row fills the "CQuadMsgArch" template with the
 * entry's timestamp and message and opens it as a popup. The popup opens through the presenter
 * given by setUiPresenter, which has to be set before any row is clicked.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.engine.PluginUiPresenter;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.plugin.hs_client_quad_meldungsarchive.MessageLog;
import de.ralbetra.homeserver.template.model.Template;
import de.ralbetra.homeserver.template.model.TemplateInstance;

import java.util.List;

/**
 * ArrayAdapter to provide MessageLog Data to ListView.
 * 
 * 
 */
public final class MessageLogArrayAdapter extends GridCustomListArrayAdapter<MessageLog> {

    /**
     * Used only inside the click handler, so it must be set before the first click, or the click
     * fails.
     */
    private PluginUiPresenter uiPresenter;

    /**
     * Constructor.
     * @param c
     *            Context
     * @param linesStartingAt0
     *            Line configurations reference
     * @param data
     *            model data including rows and tiles
     */
    public MessageLogArrayAdapter(final Context c, final ListLine[] linesStartingAt0, final List<MessageLog> data) {
        super(c, linesStartingAt0, data);
    }

    @Override
    protected MessageLog getEmptyModel() {
        // An empty MessageLog stands in where the base class needs a blank model.
        return new MessageLog();
    }

    @Override
    public View getViewInternal(final int position) {
        CustomGridLayout view = new CustomGridLayout(HomeServerActivity.getInstance());
        // Heights cycle through the configured array. Example: three heights and position 4 use
        // height[1].
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, listLine.height[position
                % listLine.height.length].intValue()));
        MessageLog actualItem = getItem(position);
        if (actualItem != null) {

            // Read once and kept final so the click handler below can use them.
            final String actualItemDate = actualItem.getDate();
            final String actualItemText = actualItem.getText();

            for (final ListElement cell : listLine.listOfTiles) {
                // Odd positions use backgroundName and even positions the alternative, so rows
                // alternate.
                if (position % 2 != 0) { // render background
                    GridUiBuilder.drawUiElement(new GuiBackground(cell.area, listLine.backgroundName), view);
                } else {
                    GridUiBuilder.drawUiElement(new GuiBackground(cell.area, listLine.backgroundNameAlternative), view);
                }

                // An entry with no date returns after the first tile's background, so later tiles
                // and all texts, icons and click handling are left out.
                if (actualItemDate == null) {
                    return view;
                }

                for (GuiElement el : cell.elements) {
                    if ("text".equals(el.id)) {
                        GuiText tmp = (GuiText) el;
                        // The shared layout element is changed in place with this entry's text
                        // before drawing.
                        tmp.text = actualItemText;
                        GridUiBuilder.drawUiElement(tmp, view);
                    } else if ("timestamp".equals(el.id)) {
                        GuiText tmp = (GuiText) el;
                        // The raw date string goes through the builder's timestamp decoding for
                        // display.
                        tmp.text = GridUiBuilder.decypherTimestamp(actualItemDate);
                        GridUiBuilder.drawUiElement(tmp, view);
                    } else if ("ico".equals(el.id)) {
                        GuiImage tmp = (GuiImage) el;
                        tmp.image = actualItem.getIcon();
                        GridUiBuilder.drawUiElement(tmp, view);
                    } else {
                        GridUiBuilder.drawUiElement(el, view);
                    }

                }
                // apply click listener which shows kPopup field
                GridUiBuilder.addOnClickOverlay(new CustomOnClickListener() {
                    @Override
                    public void afterClick(final View view) {
                        Template popUpTemplate = ManagerFactory.getTemplateManager().getTemplate("CQuadMsgArch"); // kPopup

                        // A throwaway device carries the popup's parameters into the template
                        // instance.
                        Device popupDevice     = new Device();
                        InternalDevice id      = new InternalDevice();
                        popupDevice.setInternalDevice(id);
                        
                        // The popup caption is the decoded timestamp, and the message is the
                        // entry's raw text.
                        id.setParameter("$par_caption", GridUiBuilder.decypherTimestamp(actualItemDate));
                        id.setParameter("$par_message", actualItemText);

                        TemplateInstance pluginInstance = new TemplateInstance(popUpTemplate, popupDevice);

                        // Opens the popup through the presenter set by setUiPresenter, using "1"
                        // as its second argument.
                        uiPresenter.showPopup(pluginInstance, "1");

                    }
                }, view, cell.area, cell.onClickOverlay);
            }
        }
        return view;

    }

    /**
     * Set the UI presenter to be able to call Popup.
     * @param uiPresenter
     *            to set
     */
    public void setUiPresenter(final PluginUiPresenter uiPresenter) {
        // Replaces the presenter for all rows, including rows that are already drawn, because
        // their handlers read this field at click time.
        this.uiPresenter = uiPresenter;
    }

}
