/*
 * Positions, sizes, clips and dims one icon ImageView as a rule reports new values, mapping each
 * value from its rule range to pixels through calulatePixelValue. Position and size changes update
 * the inherited area and call redrawImage. redrawImage loads the named drawable from the icon
 * manager at that size and applies size and margins on the UI thread. Clip changes cut a bitmap
 * and swap it in through setImageBitmap. Until the view holds a drawable, a clip is parked in
 * pendingOperation, which contentChanged replays after its redraw. The enabled flag is kept so
 * later redraws of stretched nine-patch icons get the right alpha.
 */
package de.ralbetra.homeserver.gridgui.engine.observer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.enums.DynamicType;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.GuiCellDynamic;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.template.observer.IconRuleObserver;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;

public class GuiElementIconRuleObserver extends IconRuleObserver {

    private static final String TAG = Log.getLogTag(GuiElementIconRuleObserver.class);
    
    /**
     * Bounds inside which top, bottom, left and right values move the icon; the icon's own size is
     * subtracted so it stays inside.
     */
    protected final Area wrapperArea;
    
    /**
     * Icon name used whenever the content is null or empty.
     */
    protected final String defaultImg;
    protected final boolean isToStretch;
    /**
     * May be null; TOP and LEFT entries make position changes map into that dynamic's area instead
     * of the wrapper.
     */
    protected final ArrayList<GuiCellDynamic> dynamics;
    
    /**
     * Name of the icon to load; stays empty until contentChanged runs.
     */
    protected  String imageName = "";
    
    /**
     * Variable to store a drawable operation until the drawable is loaded
     */
    protected Runnable pendingOperation = null;
    
    /**
     * Remembered so redrawImage can give a freshly loaded nine-patch background the current alpha.
     */
    private boolean enabled;

    /**
     * Constructor of GuiElementIconRuleObserver
     * @param iconArea Area of the full icon
     * @param iconImageView View to draw the icon on
     * @param wrapperArea The Area of the Layout Wrapper.
     * @param defaultImg the Fallback Icon Name if the Content is empty
     * @param isToStretch if the image should be strechable or not
     * @param dynamics The needed surounding dynamics
     */
    public GuiElementIconRuleObserver(Area iconArea, ImageView iconImageView, Area wrapperArea, String defaultImg, boolean isToStretch,
            ArrayList<GuiCellDynamic> dynamics) {
        super(iconArea, iconImageView);
        this.wrapperArea = wrapperArea;
        this.defaultImg = defaultImg;
        this.isToStretch = isToStretch;
        this.dynamics = dynamics;
        this.enabled = true;
    }

    @Override
    public void bottomChanged(int value, int minValue, int maxValue) {
        // range is inverted: the maximum value places the icon at the top
        this.area.y = (calulatePixelValue(value, maxValue, minValue, this.wrapperArea.height - this.area.height));
        redrawImage();
    }

    /**
     * Method for calculating relative value to real pixel based on area size 
     * @param value the current value
     * @param minRange value with minimum
     * @param maxRange value with maximum
     * @param pixelRange the pixelRange
     * @return the calculated pixel
     */
    protected int calulatePixelValue(int value, int minRange, int maxRange, int pixelRange){
        // Linear map from the value range to 0..pixelRange, truncated toward zero; for example,
        // value 50 in 0..100 with pixelRange 200 gives 100. Callers that swap minRange and
        // maxRange get the inverse: a value at the maximum gives 0 and one at the minimum gives
        // pixelRange. If both range ends are equal, the double division yields NaN or infinity,
        // which the int cast turns into 0 or an extreme int.
        return (int) ((value - minRange) * 1.0 / (maxRange - minRange) * (pixelRange * 1.0));
    }
    
    @SuppressWarnings("javadoc")
    @Override
    public void clipBottomChanged(final int value, final int minValue, final int maxValue) {
        // The clip needs the shown bitmap, so without a drawable the request is stored and
        // replayed after the next content change.
        if(this.image.getDrawable() != null){
            // Clipping runs right after a fresh redraw, so it cuts the newly loaded icon and not a
            // bitmap already clipped by an earlier call.
            redrawImage(new Runnable() {

                @Override
                public void run() {
            
                    final Bitmap originalBitmap; 
                        originalBitmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
            
                    // Keeps the top rows in proportion to the value; a bitmap 40 high with value
                    // 25 in 0..100 keeps 10 rows.
                    int clipBottom = calulatePixelValue(value, minValue, maxValue, originalBitmap.getHeight());
            
                    // Bitmap.createBitmap needs a height of at least one, so a zero or negative
                    // result keeps one row.
                    if(clipBottom <= 0){
                        clipBottom = 1;
                    }
                    final Bitmap clippedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), clipBottom);
            
                    // The view's height shrinks to the kept rows.
                    image.getLayoutParams().height = clipBottom;
            
                    setImageBitmap(clippedBitmap);
                }
            });
        } else {
            // Only the latest pending clip is kept; an earlier one is overwritten.
            this.pendingOperation = new Runnable() {
                    
                @Override
                public void run() {
                    clipBottomChanged(value, minValue, maxValue);
                }
            };
        }
    }

    @SuppressWarnings("javadoc")
    @Override
    public void clipLeftChanged(final int value, final int minValue, final int maxValue) {
        if(this.image.getDrawable() != null){
            // Loads the icon again at area size instead of reading the view, so each left clip
            // starts from the uncut icon. This runs on the calling thread without a redraw; only
            // the bitmap swap is posted.
            Drawable drawable = ManagerFactory.getIconManager().getDrawableN(imageName, 
                      this.area.width, this.area.height);
            final Bitmap originalBitmap = ((BitmapDrawable)drawable).getBitmap();
            // The inverted mapping gives the number of left columns to cut: none at the maximum,
            // the whole width at the minimum. For example, width 40 and value 75 in 0..100 cuts 10
            // columns.
            int clipLeft = this.calulatePixelValue(value, maxValue, minValue, originalBitmap.getWidth());
            // At least one column always remains, since createBitmap needs a positive width.
            if(clipLeft >= originalBitmap.getWidth()){
                clipLeft = originalBitmap.getWidth() - 1;
            }
            
            final Bitmap clippedBitmap = Bitmap.createBitmap(
                    originalBitmap, clipLeft, 0, originalBitmap.getWidth() - clipLeft, originalBitmap.getHeight());
            
            // The view narrows by the cut and shifts right by it, so the rest stays where it was
            // in the uncut icon; in the example the width becomes 30 and the left margin becomes
            // area.x plus 10.
            this.image.getLayoutParams().width = originalBitmap.getWidth() - clipLeft;
            ((FrameLayout.LayoutParams) this.image.getLayoutParams()).leftMargin = clipLeft + this.area.x;

            setImageBitmap(clippedBitmap);
        } else {
            this.pendingOperation = new Runnable() {
                
                @Override
                public void run() {
                    clipLeftChanged(value, minValue, maxValue);
                }
            };
        }
    }

    @SuppressWarnings("javadoc")
    @Override
    public void clipRightChanged(final int value, final int minValue, final int maxValue) {
        if(this.image.getDrawable() != null){
            redrawImage(new Runnable() {

                @Override
                public void run() {
           
                    final Bitmap originalBitmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
            
                    // The kept width is measured against area.width, then clamped to 1..bitmap
                    // width so createBitmap gets a valid width. For example, an area 50 wide with
                    // value 40 in 0..100 keeps 20 columns.
                    int clipRight = calulatePixelValue(value, minValue, maxValue, area.width);
            
                    if(clipRight > originalBitmap.getWidth()){
                        clipRight = originalBitmap.getWidth();
                    } else if(clipRight <= 0){
                        clipRight = 1;
                    }
                    final Bitmap clippedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, clipRight, originalBitmap.getHeight());
                    image.getLayoutParams().width = clipRight;
                    setImageBitmap(clippedBitmap);
                }
            });
        } else {
            this.pendingOperation = new Runnable() {

                @Override
                public void run() {
                    clipRightChanged(value, minValue, maxValue);
                }
            };
        }
    }

    @SuppressWarnings("javadoc")
    @Override
    public void clipTopChanged(final int value, final int minValue, final int maxValue) {
        if(this.image.getDrawable() != null){
            Drawable drawable = ManagerFactory.getIconManager().getDrawableN(imageName, 
                      this.area.width, this.area.height);
            final Bitmap originalBitmap = ((BitmapDrawable)drawable).getBitmap();
            
            // The inverted mapping gives the rows cut from the top, so clipHeight is the rows
            // kept. For example, height 40 and value 25 in 0..100 cuts 30 rows and keeps 10.
            int clipHeight = originalBitmap.getHeight() - this.calulatePixelValue(value, maxValue, minValue, originalBitmap.getHeight());
            // At least one row is kept for createBitmap.
            if(clipHeight <= 0){
                clipHeight = 1;
            }

            // Keeps the bottom part of the icon.
            int realTop = originalBitmap.getHeight() - clipHeight;
            
            final Bitmap clippedBitmap = Bitmap.createBitmap(originalBitmap, 0, realTop, originalBitmap.getWidth(), clipHeight);
            
            // The height shrinks to the kept rows and the top margin moves down by the cut, 30
            // plus area.y in the example, so the bottom edge stays in place.
            this.image.getLayoutParams().height = clipHeight;
            ((FrameLayout.LayoutParams) this.image.getLayoutParams()).topMargin = realTop + this.area.y;
            
            setImageBitmap(clippedBitmap);

        } else {
            this.pendingOperation = new Runnable() {
                
                @Override
                public void run() {
                    clipTopChanged(value, minValue, maxValue);
                }
            };
        }
    }

    @Override
    public void contentChanged(String newContent) {
        // Public content changes always redraw.
        contentChanged(newContent, true);
    }
    
    /**
     * With redraw false only the name is stored, for callers that redraw later themselves.
     */
    @SuppressWarnings("javadoc")
    protected void contentChanged(String newContent, boolean redraw){
        if(newContent == null || newContent.equals("")){
            this.imageName = this.defaultImg;
        } else{
            this.imageName = newContent;
        }
        if(redraw){
            // The redraw is posted before the pending clip, so the replayed clip finds the new
            // drawable. The pending slot is emptied after one replay.
            redrawImage();
            if(this.pendingOperation != null){
                HomeServerActivity.getInstance().runOnUiThread(this.pendingOperation);
                this.pendingOperation = null;
            }
        }
    }

    @Override
    public void enableFlagChanged(final boolean enabled) {
        // Stored before posting so every later redraw applies the matching alpha.
        this.enabled = enabled;
        HomeServerActivity.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                Drawable drw = image.getBackground();
                int alpha;
                if(enabled){
                    alpha = Constants.getInstance().ALPHA_VALUE_ENABLED;
                } else {
                    alpha = Constants.getInstance().ALPHA_VALUE_DISABLED;
                }
                // Stretched nine-patch icons sit in the background, so the alpha goes there;
                // otherwise the whole ImageView is dimmed.
                if(drw != null){
                    drw.setAlpha(alpha);
                } else{
                    image.setAlpha(alpha);
                }
            }
        });
    }

    @Override
    public void heightChanged(int value, int minValue, int maxValue) {
        // Scaled against originalArea, not the current area; a value at the maximum restores the
        // original height.
        this.area.height = this.calulatePixelValue(value, minValue, maxValue, this.originalArea.height);
        redrawImage();
    }

    @Override
    public void leftChanged(int value, int minValue, int maxValue) {
        boolean keepPosByDyn = false;
        // A LEFT dynamic maps the value across that dynamic's width and offsets it by the
        // dynamic's x; if several match, the last one wins.
        if(this.dynamics != null){
            for(GuiCellDynamic dyn : this.dynamics){
                if(DynamicType.LEFT == dyn.dynamicType){
                    this.area.x = this.calulatePixelValue(value, minValue, maxValue, dyn.area.width) + dyn.area.x;
                    keepPosByDyn = true;
                }
            }
        }
        // Without a LEFT dynamic the icon moves across the wrapper minus its own width: a wrapper
        // 100 wide, an icon 20 wide and value 50 in 0..100 give x 40.
        if(!keepPosByDyn){
            this.area.x = (this.calulatePixelValue(value, minValue, maxValue, this.wrapperArea.width - this.area.width));
        }
        redrawImage();
    }
    
    protected void redrawImage(){
        redrawImage(null);
    }
    
    protected void redrawImage(final Runnable afterRedraw){
        // Without an area nothing is posted and afterRedraw never runs.
        if(this.area != null){
            HomeServerActivity.getInstance().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    // Size and margins come from area, with a negative x or y clamped to a zero
                    // margin.
                    Drawable drawable;
                    if(!isToStretch){ // scaled by height only
                        drawable = ManagerFactory.getIconManager().getDrawableHeightOnlyN(imageName, area.height);
                    } else { // scaled to the full area
                        drawable =  ManagerFactory.getIconManager().getDrawableN(imageName, area.width, area.height);
                    }
                    
                    ((FrameLayout.LayoutParams) image.getLayoutParams()).height = area.height;
                    ((FrameLayout.LayoutParams) image.getLayoutParams()).width = area.width;
                    
                    ((FrameLayout.LayoutParams) image.getLayoutParams()).topMargin = area.y >= 0 ? area.y : 0; 
                    ((FrameLayout.LayoutParams) image.getLayoutParams()).leftMargin = area.x >= 0 ? area.x : 0;
                    
                    // Both slots are cleared so that only one of them holds the icon after this
                    // redraw.
                    image.setBackgroundDrawable(null);
                    image.setImageDrawable(null);
                    
                    // A stretched nine-patch goes to the background, which stretches to the view's
                    // bounds. It gets the stored enabled alpha because enableFlagChanged may have
                    // run before this drawable was loaded.
                    if(isToStretch && drawable instanceof NinePatchDrawable){
                        if(enabled){
                            drawable.setAlpha(Constants.getInstance().ALPHA_VALUE_ENABLED);
                        } else {
                            drawable.setAlpha(Constants.getInstance().ALPHA_VALUE_DISABLED);
                        }
                        image.setBackgroundDrawable(drawable);
                    } else {
                        image.setImageDrawable(drawable);
                    }
                    // Runs in the same UI-thread step, after the new drawable is set.
                    if(afterRedraw != null){
                        afterRedraw.run();
                    }
                }
            });
        }
    }

    @Override
    public void rightChanged(int value, int minValue, int maxValue) {
        // newX is the gap between the wrapper's right edge and the icon's right side; a wrapper
        // 100 wide, an icon 20 wide and value 30 in 0..100 give newX 30 and x 50.
        int newX = this.calulatePixelValue(value, minValue, maxValue, this.wrapperArea.width);
        this.area.x = (this.wrapperArea.width - (newX + this.area.width));
        redrawImage();
    }

    /**
     * Posted to the UI thread so clip code on any thread can swap the bitmap; the view is emptied
     * first and then given the new bitmap.
     */
    protected void setImageBitmap(final Bitmap bitmap){
        HomeServerActivity.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                image.setImageBitmap(null);
                image.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void topChanged(int value, int minValue, int maxValue) {
        boolean keepPosByDyn = false;
        if(this.dynamics != null){
            for(GuiCellDynamic dyn : this.dynamics){
                if(DynamicType.TOP == dyn.dynamicType){
                    // A TOP dynamic maps the value across that dynamic's height and offsets it by
                    // the dynamic's y; if several match, the last one wins.
                    this.area.y = this.calulatePixelValue(value, minValue, maxValue, dyn.area.height) + dyn.area.y;
                    keepPosByDyn = true;
                }
            }
        }
        if(!keepPosByDyn){
            // A wrapper 100 high, an icon 20 high and value 25 in 0..100 give y 20.
            this.area.y = (this.calulatePixelValue(value, minValue, maxValue, this.wrapperArea.height - this.area.height));
        }
        redrawImage();
    }

    @Override
    public void visibleFlagChanged(final boolean visible) {
        HomeServerActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    // GONE, so the hidden icon also frees its layout space.
                    image.setVisibility(View.VISIBLE);
                } else {
                    image.setVisibility(View.GONE);
                }
            }
        });
        
    }

    @Override
    public void widthChanged(int value, int minValue, int maxValue) {
        // Scaled against originalArea like the height, so a value at the maximum restores the
        // original width.
        this.area.width = this.calulatePixelValue(value, minValue, maxValue, this.originalArea.width);
        redrawImage();

    }
}
