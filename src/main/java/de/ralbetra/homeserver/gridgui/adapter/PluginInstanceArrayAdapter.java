package de.ralbetra.homeserver.gridgui.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.plugin.PluginInstance;

import java.util.List;

/**
 * <p>
 * A customized array-adapter for presenting lists of {@link PluginInstance}s.
 */

public final class PluginInstanceArrayAdapter
        extends GridCustomListArrayAdapter<PluginInstance> {
    /**
     * Index of the row whose title button is drawn disabled.
     */
    private int selectedItem = 0; //Der selektierte Eintrag
    /**
     * X coordinate of the last ACTION_DOWN, shared by all rows of this adapter, used to tell a
     * swipe from a tap.
     */
    private float touchCounter = 0; //für Erkennung um wischen

    /**
     * Evaluated at construction; throws if the first tile or its first element is missing.
     */
    public int elementeWidth = listLine.listOfTiles.get(0).elements.get(0).area.width;

    /* ********************************************************************* */
    /* constructors */
    /* ********************************************************************* */

    /**
     * <p>
     * Constructor for {@link PluginInstanceArrayAdapter}.
     *
     * @param context   the {@link Context} in which his adapter is used
     * @param listLines the {@link ListLine}s to render grouped items
     * @param items     the {@link PluginInstance} items to render
     */
    public PluginInstanceArrayAdapter(Context context, ListLine[] listLines,
                                      List<PluginInstance> items) {
        super(context, listLines, items, false);
    }

    /* ********************************************************************* */
    /* overwritten/implemented methods */
    /* ********************************************************************* */

    @Override
    protected PluginInstance getEmptyModel() {
        // Placeholder instance with id -1 and null title, used for padding rows.
        return new PluginInstance(null, -1, null, null) {
        };
    }

    @Override
    public View getViewInternal(final int position) {
        final CustomGridLayout convertView =
                new CustomGridLayout(HomeServerActivity.getInstance());
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                listLine.height[position % listLine.height.length]));

        final PluginInstance plInstance = getItem(position);
        final String title = plInstance.getTitle();

        // One listener instance is shared by every overlay in the row; it suppresses the click
        // when the finger moved at least 20 px horizontally.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchCounter = motionEvent.getX(0);
                        // Returning false lets the view keep processing the gesture so both swipes
                        // and clicks remain possible.
                        return false; //Nochmal false damit gewischt werden kann!

                    case MotionEvent.ACTION_UP:
                        // A horizontal distance of 20 px or more counts as a swipe and the click
                        // is consumed; smaller moves fall through to the normal click.
                        if (Math.abs(motionEvent.getX(0) - touchCounter) >= 20) //wenn mehr als 20 px gewischt wurde
                            return true; //kein Click ausführen
                        else
                            return false; //wenn weniger keine Wischbewegung erkannt wurde,
                        //falls der Link angeklickt wurde, und dieser nicht disabled ist (selectedItem)
                        //dann soll dieser damit behandelt werden

                    case MotionEvent.ACTION_MOVE:
                        // Clears the pressed highlight once the move exceeds the swipe threshold.
                        if ((Math.abs(motionEvent.getX(0) - touchCounter) >= 20)) //wenn gewischt
                            view.setPressed(false); //damit hellblau wieder weg ist

                        // Consuming moves is needed so that scrolling gets started.
                        return true; //auf true bei Bewegung; sonst wird scrollen nicht initiallisiert
                }
                return false;
            }
        };


        for (final ListElement tile : listLine.listOfTiles) {
            for (final GuiElement element : tile.elements) {
                if ("plugin_title_btn".equals(element.id)) {
                    // Unlike the other adapters this casts without copying, so the shared template
                    // button's text is overwritten for every row drawn.
                    final GuiButton copyButton = (GuiButton) element;
                    copyButton.text = title;
                    View resultView = GridUiBuilder.drawUiElement(copyButton, convertView);
                    View boundedToElView = GridUiBuilder.addOnClickOverlay(
                            new CustomOnClickListener() {
                                @Override
                                public void afterClick(View v) {
                                    // for phone to connect plugin with diagramview
                                    GridUiController.getInstance().
                                            showPlugIn(plInstance.getInstanceId(), 0);

                                    // Only the index is stored; the disabled state moves with the
                                    // next redraw.
                                    selectedItem = position;
                                }
                            }, convertView, element.area, copyButton.onClickOverlay);
                    boundedToElView.setOnTouchListener(touchListener); //zum wischen
                    // The selected row's button and overlay are disabled so the current plugin
                    // cannot be opened again.
                    if (position == selectedItem) {
                        resultView.setEnabled(false);//macht Button und Link inaktiv
                        boundedToElView.setEnabled(false);
                    }

                } else {
                    GridUiBuilder.drawUiElement(element, convertView);
                }
            }
        }
        return convertView;
    }

    /* ********************************************************************* */
    /* setter and getter */
    /* ********************************************************************* */

    /**
     * <p>
     * set selected item
     *
     * @param position the position of item
     */
    public void setSelectorPosition(int position) {
        // No bounds check; an out-of-range value simply leaves every row enabled.
        this.selectedItem = position;
    }
}
