/*
 * Mirrors a rule's enable and visibility flags onto a whole group of views, and ignores content
 * changes. Each callback posts its work to the activity's UI thread, so rules may fire from any
 * thread. Disabling walks the group's view tree recursively. Images are dimmed through their alpha
 * and text through the alpha byte of its color, while visibility acts only on the group itself.
 */
package de.ralbetra.homeserver.gridgui.engine.observer;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.template.observer.RuleObserver;
import de.ralbetra.homeserver.util.Constants;

public class GuiCompositeElementObserver implements RuleObserver {
    private final ViewGroup view;

    /**
     * Constructor
     * @param parentView the view group whose children are observed
     */
    public GuiCompositeElementObserver(View parentView) {
        // The cast means the view passed in must be a ViewGroup, otherwise construction fails with
        // a ClassCastException.
        this.view = (ViewGroup) parentView;
    }

    @Override
    public void contentChanged(String newContent) {
        // not supported
    }

    @Override
    public void enableFlagChanged(final boolean enabled) {
        HomeServerActivity.getInstance().runOnUiThread(
                new Runnable() {
                    
                    @Override
                    public void run() {
                        // Starts at the top group; nested groups are reached through the recursion
                        // below.
                        runThroughChildrenToEnableThem(enabled, view);
                    }
                    
                    // Depth-first walk: each child is checked as ImageView, then TextView, then
                    // ViewGroup, and any other kind of view is left unchanged.
                    private void runThroughChildrenToEnableThem(boolean enabled, ViewGroup mainView) {
                        ViewGroup viewGroup = mainView;
                        for (int i = 0; i < viewGroup.getChildCount(); i++) {
                            View nextChild = viewGroup.getChildAt(i);
                            if(nextChild instanceof ImageView) {
                                if (enabled) {
                                    ((ImageView) nextChild).setAlpha(Constants.getInstance().ALPHA_VALUE_ENABLED);
                                } else{
                                ((ImageView) nextChild).setAlpha(Constants.getInstance().ALPHA_VALUE_DISABLED);
                                }
                            } else
                            if(nextChild instanceof TextView) {

                                // Only the default color of the TextView's color list is read, and
                                // it is written back as one color with the new alpha and the same
                                // red, green and blue, so any per-state colors are replaced. For
                                // example, opaque red with the disabled alpha becomes the same red
                                // at that alpha.
                                int color = 0;
                                if (enabled) {
                                    color = ((TextView) nextChild).getTextColors().getDefaultColor();
                                    color = Color.argb(Constants.getInstance().ALPHA_VALUE_ENABLED, Color.red(color), Color.green(color), Color.blue(color)); 
                                    ((TextView) nextChild).setTextColor(color);
                                } else{
                                    color = ((TextView) nextChild).getTextColors().getDefaultColor();
                                    color = Color.argb(Constants.getInstance().ALPHA_VALUE_DISABLED, Color.red(color), Color.green(color), Color.blue(color)); 
                                    ((TextView) nextChild).setTextColor(color);
                                }
                            } else
                            if(nextChild instanceof ViewGroup){
                                // Recurses into nested layouts so text and images at any depth are
                                // dimmed.
                                runThroughChildrenToEnableThem(enabled, (ViewGroup)nextChild);
                                
                            }
                        }
                        
                    }
                });
        
    }

    @Override
    public void visibleFlagChanged(final boolean visible) {
        HomeServerActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    // GONE rather than INVISIBLE, so the hidden group also gives up its layout
                    // space.
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
        
    }
}
