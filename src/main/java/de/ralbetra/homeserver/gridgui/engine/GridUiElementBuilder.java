/*
 * Turns grid GUI model elements into Android views, one static method per element kind. Each
 * method casts the given GuiElement to its concrete subtype and creates a view sized from the
 * element's area. It places the view through top and left margins, adds it to the passed ViewGroup
 * and returns it. Images come from the icon manager, and texts starting with "#" are looked up
 * through the language manager. Buttons, images and texts also read layout cells from the
 * controller's integrator, and buttons draw their child parts by calling back into
 * GridUiBuilder.drawUiElement. The image and text methods write inherited alignment and font
 * values back into the model and move the matching element handler onto the new view.
 */
package de.ralbetra.homeserver.gridgui.engine;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.enums.HAlign;
import de.ralbetra.homeserver.enums.VAlign;
import de.ralbetra.homeserver.gridgui.engine.handlers.AbstractUiElementHandler;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.GuiArea;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiCell;
import de.ralbetra.homeserver.gridgui.model.GuiEdit;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiShape;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.views.CustomEditText;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.FontUtils;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.Map;

/**
 * Build UI elements.
 */
class GridUiElementBuilder {

    /** The logging tag associated with this class. */
    private static final String TAG = Log.getLogTag(GridUiElementBuilder.class);

    /**
     * Hidden constructor to prevent instantiation.
     */
    private GridUiElementBuilder() {
        // Do nothing
    }

    /**
     * Draw a background.
     * 
     * @param elementToBeDrawn The background to be drawn.
     * @param viewToDrawIn The viewGroup to draw the element into.
     * @return {@link View}
     */
    static View drawGuiBackground(GuiElement elementToBeDrawn, ViewGroup viewToDrawIn) {
        // The cast throws ClassCastException unless the caller dispatches by element type, so this
        // method must only receive GuiBackground instances.
        GuiBackground background = (GuiBackground) elementToBeDrawn;

        // Create and use LayoutParams
        ImageView imageView = new ImageView(HomeServerActivity.getInstance());
        // The margins are set by casting the layout params to FrameLayout.LayoutParams, so
        // getNewLayoutParams must return that type or a subclass. The area's x and y become the
        // left and top offset inside the parent; for example x=10, y=20 puts the view 10 pixels
        // right of and 20 pixels below the parent's origin.
        imageView.setLayoutParams(CustomGridLayout.getNewLayoutParams(background.area.width,
            background.area.height));
        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).topMargin = background.area.y;
        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).leftMargin = background.area.x;

        // The drawable is requested for the area height only, and the result is checked for null
        // before it is used.
        Drawable drawable =
            ManagerFactory.getIconManager().getDrawableHeightOnlyN(background.image,
                background.area.height);

        // Fall back to the default background
        imageView.setBackgroundDrawable(drawable != null ? drawable :
            ManagerFactory.getIconManager().getDrawableHeightOnlyN(background.defaultImage,
                background.area.height));
        // Sound effects are turned off on every view this class builds.
        imageView.setSoundEffectsEnabled(false);
        // The view is attached to the parent before it is returned, so callers receive a view that
        // is already in the hierarchy.
        viewToDrawIn.addView(imageView);

        return imageView;
    }

    /**
     * Draw a UI area.
     * 
     * @param elementToBeDrawn The element to be drawn.
     * @param viewToDrawIn The viewGroup to draw the element into.
     * @return {@link View}
     */
    static View drawGuiArea(GuiElement elementToBeDrawn, ViewGroup viewToDrawIn) {
        // An area is an empty FrameLayout with no background, used as a positioned container; any
        // children are added by the caller into the returned view.
        GuiArea area = (GuiArea) elementToBeDrawn;

        FrameLayout frameLayout = new FrameLayout(HomeServerActivity.getInstance());
        frameLayout.setLayoutParams(CustomGridLayout.getNewLayoutParams(area.area.width, area.area.height));
        ((FrameLayout.LayoutParams) frameLayout.getLayoutParams()).topMargin = area.area.y;
        ((FrameLayout.LayoutParams) frameLayout.getLayoutParams()).leftMargin = area.area.x;

        frameLayout.setSoundEffectsEnabled(false);
        viewToDrawIn.addView(frameLayout);

        return frameLayout;
    }

    /**
     * Draw a shape.
     * 
     * @param elementToBeDrawn The element to be drawn.
     * @param viewToDrawIn The viewGroup to draw the element into.
     * @return {@link View}
     */
    static View drawGuiShape(GuiElement elementToBeDrawn, ViewGroup viewToDrawIn) {
        // A shape yields an ImageView with no drawable set, so it only occupies its area in the
        // layout.
        GuiShape shape = (GuiShape) elementToBeDrawn;

        ImageView imageView = new ImageView(HomeServerActivity.getInstance());
        imageView.setLayoutParams(CustomGridLayout.getNewLayoutParams(shape.area.width, shape.area.height));
        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).topMargin = shape.area.y;
        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).leftMargin = shape.area.x;

        imageView.setSoundEffectsEnabled(false);
        viewToDrawIn.addView(imageView);

        return imageView;
    }

    /**
     * Draw a button.
     * 
     * @param elementToBeDrawn The element to be drawn.
     * @param viewToDrawIn The viewGroup to draw the element into.
     * @return {@link View}
     */
    static View drawGuiButton(GuiElement elementToBeDrawn, ViewGroup viewToDrawIn) {
        // Like the other draw methods, this one expects the caller to have matched the element
        // type before calling.
        GuiButton button = (GuiButton) elementToBeDrawn;

        // Build button
        // Create and apply background drawable
        CustomGridLayout buttonContainer = new CustomGridLayout(HomeServerActivity.getInstance());
        buttonContainer.setLayoutParams(CustomGridLayout.getNewLayoutParams(button.area.width,
            button.area.height));
        ((FrameLayout.LayoutParams) buttonContainer.getLayoutParams()).topMargin = button.area.y;
        ((FrameLayout.LayoutParams) buttonContainer.getLayoutParams()).leftMargin = button.area.x;

        // With both images present a StateListDrawable is built whose two state specs are
        // complementary. A disabled button shows bgImageInactive and an enabled one shows bgImage,
        // so setEnabled on the container switches the look.
        if ((button.bgImageInactive != null) && (button.bgImage != null)) {
            StateListDrawable selector = new StateListDrawable();

            selector.addState(new int[] { -android.R.attr.state_enabled },
                              ManagerFactory.getIconManager().getDrawableN(button.bgImageInactive,
                                                                           button.area.width,
                                                                           button.area.height));
            selector.addState(new int[] { android.R.attr.state_enabled },
                              ManagerFactory.getIconManager().getDrawableN(button.bgImage,
                                                                           button.area.width,
                                                                           button.area.height));
            buttonContainer.setBackgroundDrawable(selector);

        } else {
            // With at most one image set, whichever is non-null is used regardless of enabled
            // state; if both are null, null is passed to the icon manager.
            String backgroundImage = button.bgImage != null ? button.bgImage : button.bgImageInactive;
            buttonContainer.setBackgroundDrawable(ManagerFactory.getIconManager().getDrawableN(backgroundImage,
                button.area.width, button.area.height));
        }

        // The caption is only assigned in the branches without a layout; in the layout branch it
        // stays null, so the text and font block near the end is skipped there.
        TextView caption = null;

        // A null or empty layout name both mean "no layout".
        if ((button.getLayout() == null) || "".equalsIgnoreCase(button.getLayout())) {
            // Without an icon the button is plain text: a single TextView that covers the whole
            // button and is centred both ways.
            if ((button.icon == null) || "".equalsIgnoreCase(button.icon)) {
                caption = new TextView(HomeServerActivity.getInstance());
                caption.setGravity(Gravity.CENTER);
                caption.setLayoutParams(CustomGridLayout.getNewLayoutParams(button.area.width, button.area.height));
                buttonContainer.addView(caption);
            } else {
                // The integrator supplies the parts of the "ico_txt_button" component in parent
                // coordinates for the button's area. Subtracting the button origin makes them
                // relative to the container; for example a button at x=100 with a part at x=110
                // puts that part at 10. This changes the returned elements' area objects in place.
                for (GuiElement e : GridUiController.getInstance().getIntegrator().getComponent("ico_txt_button", button.area)) {
                    if (e.area != null) {
                        e.area.x -= button.area.x;
                    }
                    if (e.area != null) {
                        e.area.y -= button.area.y;
                    }
                    if ("text".equals(e.id)) {
                        // The returned view is cast to TextView, so the "text" part must be an
                        // element that draws a TextView; it becomes the caption that receives the
                        // text and font below.
                        caption = (TextView) GridUiBuilder.drawUiElement(e, buttonContainer);
                    } else if ("icon".equals(e.id)) {
                        ((GuiImage)e).image = button.icon;
                        ((GuiImage)e).imageInactive = button.iconInactive;
                        // The icon part takes the button's icon and inactive icon, so drawGuiImage
                        // builds an enabled and disabled selector when iconInactive is non-null.
                        GridUiBuilder.drawUiElement(e, buttonContainer);
                    } else {
                        GridUiBuilder.drawUiElement(e, buttonContainer);
                    }
                }
            }
        } else {
            // Build from the layout cells

            // Background
            GuiElement bgIntegrator = GridUiController.getInstance().getIntegrator().getLayout(button.getLayout(), "bg", button.area);
            // In the layout branch each part is looked up by its cell name, and a cell the layout
            // does not define is simply skipped.
            if (bgIntegrator != null) {
                // An empty button background falls back to the cell's default image; a null
                // background is passed on unchanged, because the check only matches the empty
                // string. The resulting view is tagged with its cell name.
                ImageView bg = (ImageView) GridUiBuilder.drawUiElement(
                    new GuiBackground(bgIntegrator.area,
                        "".equals(button.getBackground()) ? ((GuiCell)bgIntegrator).defaultImg : button.getBackground()),
                    buttonContainer);
                bg.setTag("bg");
            }

            // Selected state
            if (button.getSelectedCaseSet() != null) {
                // The selected overlay is drawn only when a selected case set exists and the
                // layout has a "selected" cell, using the same empty-string fallback to the cell's
                // default image.
                GuiElement selectedIntegrator = GridUiController.getInstance().getIntegrator().getLayout(button.getLayout(), "selected", button.area);
                if (selectedIntegrator != null) {
                    ImageView selected = (ImageView) GridUiBuilder.drawUiElement(
                        new GuiBackground(selectedIntegrator.area,
                            "".equals(button.getIconSelected()) ? ((GuiCell)selectedIntegrator).defaultImg : button.getIconSelected()),
                        buttonContainer);
                    selected.setTag("selected");
                }
            }

            // The button type picks the cells: TEXT draws "text1", ICON_TEXT draws "text3" and
            // "icon3", ICON draws "icon2", and any other type adds nothing beyond background and
            // selected state. A null type would throw NullPointerException, as a switch on an enum
            // does.
            switch (button.getType()) {
                case TEXT:
                    GuiElement textIntegratorType1 =
                        GridUiController.getInstance().getIntegrator().getLayout(button.getLayout(), "text1", button.area);
                    if (textIntegratorType1!= null) {
                        // The raw button text is passed to a new GuiText with the cell's alignment
                        // and font, so drawGuiText handles the "#" localisation and the fallbacks
                        // for this text.
                        TextView text = (TextView) GridUiBuilder.drawUiElement(
                        new GuiText(textIntegratorType1.area,
                                    textIntegratorType1.id,
                            ((GuiCell)textIntegratorType1).hAlign, ((GuiCell)textIntegratorType1).vAlign,
                                    button.text,
                            ((GuiCell)textIntegratorType1).font, textIntegratorType1.fontSize),
                        buttonContainer);
                        text.setTag("text1");
                    }
                    break;
                case ICON_TEXT:
                    // Draw the text
                    GuiElement textIntegratorType2 =
                        GridUiController.getInstance().getIntegrator().getLayout(button.getLayout(), "text3", button.area);
                    if (textIntegratorType2 != null) {
                        TextView text = (TextView) GridUiBuilder.drawUiElement(
                        new GuiText(textIntegratorType2.area,
                                    textIntegratorType2.id,
                            ((GuiCell)textIntegratorType2).hAlign, ((GuiCell)textIntegratorType2).vAlign,
                                    button.text,
                            ((GuiCell)textIntegratorType2).font, textIntegratorType2.fontSize),
                        buttonContainer);
                        text.setTag("text3");
                    }
                    // Draw the icon
                    GuiElement iconIntegratorType2 =
                        GridUiController.getInstance().getIntegrator().getLayout(button.getLayout(), "icon3", button.area);
                    if (iconIntegratorType2 != null) {
                        // The icon image takes its geometry, grid position and alignment from the
                        // cell and only the icon path from the button, so no inactive icon is set
                        // here.
                        ImageView icon = (ImageView) GridUiBuilder.drawUiElement(
                            new GuiImage(iconIntegratorType2.id, iconIntegratorType2.area,
                                iconIntegratorType2.col, iconIntegratorType2.row, iconIntegratorType2.colSpan, iconIntegratorType2.rowSpan,
                                button.getIcon(),
                                iconIntegratorType2.hAlign, iconIntegratorType2.vAlign),
                            buttonContainer);
                        icon.setTag("icon3");
                    }
                    break;
                case ICON:
                    GuiElement iconIntegratorType3 =
                        GridUiController.getInstance().getIntegrator().getLayout(button.getLayout(), "icon2", button.area);
                    if (iconIntegratorType3 != null) {
                        ImageView icon = (ImageView) GridUiBuilder.drawUiElement(
                            new GuiImage(iconIntegratorType3.id, iconIntegratorType3.area,
                                iconIntegratorType3.col, iconIntegratorType3.row, iconIntegratorType3.colSpan, iconIntegratorType3.rowSpan,
                                button.getIcon(),
                                iconIntegratorType3.hAlign, iconIntegratorType3.vAlign),
                            buttonContainer);
                        icon.setTag("icon2");
                    }
                    break;
                default:
                    break;
            }
        }

        // Caption text is chosen in this order. Text starting with "#" is localised, and an empty
        // or missing translation shows defaultValue. Otherwise non-empty text is shown as is, and
        // a null or empty text shows defaultValue. For example "#ok" with no translation displays
        // defaultValue, not "#ok".
        if (caption != null) {
            if ((button.text != null) && button.text.startsWith("#")) {
                String localizedButtonText = ManagerFactory.getLanguageManager().getLocalization(button.text);
                if ((localizedButtonText != null) && !"".equals(localizedButtonText)) {
                    caption.setText(localizedButtonText);
                } else {
                    caption.setText(button.defaultValue);
                }
            } else if ((button.text != null) && !"".equals(button.text)) {
                caption.setText(button.text);
            } else {
                caption.setText(button.defaultValue);
            }

            // The font is applied after the text is set, and is sized against the button's full
            // area.
            FontUtils.applyFont(caption, button, button.area);

            caption.setSoundEffectsEnabled(false);
            // The caption stays on one line and is cut with an ellipsis at the end when it does
            // not fit.
            caption.setSingleLine(true);
            caption.setEllipsize(TextUtils.TruncateAt.END);
        }

        // The container is attached to the parent only after all of its parts are built.
        viewToDrawIn.addView(buttonContainer);

        return buttonContainer;
    }

    /**
     * Draw an edit text field.
     * 
     * @param elementToBeDrawn The element to be drawn.
     * @param viewToDrawIn The viewGroup to draw the element into.
     * @return {@link View}
     */
    static View drawGuiEdit(GuiElement elementToBeDrawn, ViewGroup viewToDrawIn) {
        // The cast requires a GuiEdit, as in the other methods.
        GuiEdit guiEdit = (GuiEdit) elementToBeDrawn;

        CustomEditText edit = new CustomEditText(HomeServerActivity.getInstance());
        edit.setEllipsize(TextUtils.TruncateAt.END);
        edit.setSingleLine(true);

        // The editable flag is parsed with false as the default, so only a value that parses as
        // true leaves the field focusable.
        if (!NumberUtils.parseBoolean(guiEdit.isEditable(), false)) {
            edit.setFocusable(false);
        }
        edit.setLayoutParams(CustomGridLayout.getNewLayoutParams(guiEdit.area.width, guiEdit.area.height));
        ((FrameLayout.LayoutParams) edit.getLayoutParams()).topMargin = guiEdit.area.y;
        ((FrameLayout.LayoutParams) edit.getLayoutParams()).leftMargin = guiEdit.area.x;
        // Padding is removed so the text uses the whole area and lines up with the grid cell.
        edit.setPadding(0, 0, 0, 0);

        // A null or empty bgImage sets a null background, which removes the EditText's default
        // background frame instead of keeping it.
        if ((elementToBeDrawn.bgImage != null) && !elementToBeDrawn.bgImage.equals("")) {
            edit.setBackgroundDrawable(ManagerFactory.getIconManager().getDrawableN(elementToBeDrawn.bgImage,
                elementToBeDrawn.area.width, elementToBeDrawn.area.height));
        } else {
            edit.setBackgroundDrawable(null);
        }
        int gravity = 0;
        // Horizontal alignment maps to gravity, and NONE or any value not listed falls back to
        // LEFT; vertical alignment is ignored and the text is always centred vertically.
        switch (guiEdit.hAlign) {
            case CENTER:
                gravity |= Gravity.CENTER_HORIZONTAL;
                break;
            case LEFT:
                gravity |= Gravity.LEFT;
                break;
            case RIGHT:
                gravity |= Gravity.RIGHT;
                break;
            default:
                gravity |= Gravity.LEFT;
                break;
        }

        gravity |= Gravity.CENTER_VERTICAL;
        edit.setGravity(gravity);

        // The font is sized against the edit's own area.
        FontUtils.applyFont(edit, guiEdit, guiEdit.area);

        edit.setSoundEffectsEnabled(false);
        viewToDrawIn.addView(edit);

        return edit;
    }

    /**
     * Draw an image.
     * 
     * @param elementToBeDrawn The element to be drawn.
     * @param viewToDrawIn The viewGroup to draw the element into.
     * @param elementHandlers The element handlers.
     * @return {@link View}
     */
    static View drawGuiImage(GuiElement elementToBeDrawn, ViewGroup viewToDrawIn, Map<String, AbstractUiElementHandler> elementHandlers) {
        GuiImage image = (GuiImage) elementToBeDrawn;

        // The cell is looked up from the image's layout and cell name; unlike drawGuiText, this
        // does not check whether the integrator itself is null.
        GuiCell integrator = GridUiController.getInstance().getIntegrator().getLayout(image.getLayout(), image.getCell(), image.area);
        if (integrator != null) {
            // Only unset values are inherited: NONE alignment and a null font or size are replaced
            // by the cell's values. The change is written into the model, so later draws of the
            // same element already see the inherited values.
            image.hAlign = image.hAlign != HAlign.NONE ? image.hAlign : integrator.hAlign;
            image.vAlign = image.vAlign != VAlign.NONE ? image.vAlign : integrator.vAlign;
            image.font = image.font != null ? image.font : integrator.font;
            image.fontSize = image.fontSize != null ? image.fontSize : integrator.fontSize;
        }


        ImageView imageView = new ImageView(HomeServerActivity.getInstance());

        imageView.setLayoutParams(CustomGridLayout.getNewLayoutParams(image.area.width, image.area.height));
        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).topMargin = image.area.y;
        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).leftMargin = image.area.x;

        // Check for image content first, fall back to image in GuiImage.
        String imagePath = image.getContent();
        // Non-empty content takes priority over the static image path, and a null or empty content
        // falls back to image.image.
        if ((imagePath == null) || "".equals(imagePath)) {
            imagePath = image.image;
        }

        // When an inactive image exists, the selector uses image.image and imageInactive directly.
        // This ignores content, stretch and defaultImage; the disabled state shows the inactive
        // image and the enabled state the normal one.
        if (image.imageInactive != null) {
            StateListDrawable selectorDrawable = new StateListDrawable();

            selectorDrawable.addState(new int[] { -android.R.attr.state_enabled },
                ManagerFactory.getIconManager().getDrawableHeightOnlyN(image.imageInactive, image.area.height));
            selectorDrawable.addState(new int[] { android.R.attr.state_enabled },
                ManagerFactory.getIconManager().getDrawableHeightOnlyN(image.image, image.area.height));

            imageView.setImageDrawable(selectorDrawable);
        } else {
            Drawable drawable;

            // With stretch the drawable is scaled to both width and height; otherwise it is
            // requested for the height only. Either way a null result falls back to defaultImage
            // at the same size.
            if (image.stretch) {
                drawable = ManagerFactory.getIconManager().getDrawableN(imagePath, image.area.width, image.area.height);

                if (drawable == null) {
                    drawable = ManagerFactory.getIconManager().getDrawableN(image.defaultImage, image.area.width, image.area.height);
                }
            } else {
                drawable = ManagerFactory.getIconManager().getDrawableHeightOnlyN(imagePath, image.area.height);

                if (drawable == null) {
                    drawable = ManagerFactory.getIconManager().getDrawableHeightOnlyN(image.defaultImage, image.area.height);
                }
            }

            // Apply image to the view depending on the image type
            if (drawable instanceof NinePatchDrawable) {
                // A nine-patch is set as background so it stretches over the whole view, while
                // other drawables are set as image content so the scale type chosen below applies
                // to them.
                imageView.setBackgroundDrawable(drawable);
            } else {
                imageView.setImageDrawable(drawable);
            }
        }

        // A handler registered for this id is first unregistered from its previous view and then
        // bound to the new one, so redrawing moves the binding instead of adding a second one.
        if ((image.id != null) && elementHandlers.containsKey(image.id)) {
            AbstractUiElementHandler handler = elementHandlers.get(image.id);
            handler.unregister();
            handler.register(imageView);
        }

        // Only horizontal alignment affects the image: LEFT and RIGHT anchor it with FIT_START and
        // FIT_END, and CENTER, NONE and anything else use FIT_CENTER; vAlign is not used here.
        switch (image.hAlign) {
            case CENTER:
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case LEFT:
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case RIGHT:
                imageView.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            default:
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }

        imageView.setSoundEffectsEnabled(false);
        viewToDrawIn.addView(imageView);

        return imageView;
    }

    /**
     * Draw a text.
     * 
     * @param elementToBeDrawn The element to be drawn.
     * @param viewToDrawIn The viewGroup to draw the element into.
     * @param elementHandlers The element handlers.
     * @return {@link View} The view that contains the text.
     */
    static View drawGuiText(GuiElement elementToBeDrawn, ViewGroup viewToDrawIn, Map<String, AbstractUiElementHandler> elementHandlers) {
        // The debug log records the inputs on entry and the result on exit.
        Log.d(TAG, "+ drawGuiText\n"
            + "> elementToBeDrawn = %1$s\n"
            + "> viewToDrawIn     = %2$s\n"
            + "> elementHandlers  = %3$s",
            elementToBeDrawn,
            viewToDrawIn,
            elementHandlers);

        GuiText text = (GuiText) elementToBeDrawn;
        GridUiController controller = GridUiController.getInstance();
        UiIntegrator uiIntegrator = controller.getIntegrator();
        GuiCell integrator;
        // A null integrator or a missing cell leaves the text's own alignment and font unchanged.
        // As in drawGuiImage, found values are written back into the model only where they are
        // unset.
        if (uiIntegrator != null) {
            integrator = uiIntegrator.getLayout(text.getLayout(), text.getCell(), text.area);

            if (integrator != null) {
                text.hAlign = text.hAlign != HAlign.NONE ? text.hAlign : integrator.hAlign;
                text.vAlign = text.vAlign != VAlign.NONE ? text.vAlign : integrator.vAlign;
                text.font = text.font != null ? text.font : integrator.font;
                text.fontSize = text.fontSize != null ? text.fontSize : integrator.fontSize;
            }
        }

        TextView view = new TextView(HomeServerActivity.getInstance());
        // Single line with an end ellipsis is the default; the multiline branch below turns single
        // line off again.
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setSingleLine();

        view.setLayoutParams(CustomGridLayout.getNewLayoutParams(text.area.width, text.area.height));
        ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin = text.area.y;
        ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin = text.area.x;

        // Horizontal and vertical gravity are combined by bitwise OR; LEFT, NONE and unknown
        // values map to LEFT, and TOP, NONE and unknown values map to TOP.
        int gravity = 0;

        switch (text.hAlign) {
            case CENTER:
                gravity |= Gravity.CENTER_HORIZONTAL;
                break;
            case RIGHT:
                gravity |= Gravity.RIGHT;
                break;
            default:
                gravity |= Gravity.LEFT;
                break;
        }

        switch (text.vAlign) {
            case BOTTOM:
                gravity |= Gravity.BOTTOM;
                break;
            case CENTER:
                gravity |= Gravity.CENTER_VERTICAL;
                break;
            default:
                gravity |= Gravity.TOP;
                break;
        }

        String textToSet;
        // Text is chosen in this order: non-empty content, then non-empty text, then defaultValue.
        if ((text.getContent() != null) && !"".equals(text.getContent())) {
            textToSet = text.content;
        } else  if ((text.text != null) && !"".equals(text.text)) {
            textToSet = text.text;
        } else {
            textToSet = text.defaultValue;
        }
        
        // A "#" prefix marks a localisation key. If no non-empty translation is found,
        // defaultValue is shown as is and is not localised itself. A null textToSet skips this
        // check and sets null text.
        if ((textToSet != null) && textToSet.startsWith("#")) {
            String localisation = ManagerFactory.getLanguageManager().getLocalization(textToSet);
            if ((localisation != null) && !"".equals(localisation)) {
                view.setText(localisation);
            } else {
                view.setText(text.defaultValue);
            }
        } else {
            view.setText(textToSet);
        }
        
        // An id of "title", in any letter case, makes this view the controller's title view.
        if ("title".equalsIgnoreCase(text.id)) {
            controller.setTitleView(view);
        }

        // As with images, an existing handler for this id is moved from its old view to the new
        // TextView.
        if ((text.id != null) && elementHandlers.containsKey(text.id)) {
            AbstractUiElementHandler handler = elementHandlers.get(text.id);
            handler.unregister();
            handler.register(view);
        }

        view.setSoundEffectsEnabled(false);
        Area areaToUse = text.area;
        // For multiline text the ScrollView takes over the area's size and position. The TextView
        // fills the ScrollView with zero margins and may wrap, so long text scrolls inside the
        // area.
        if (text.multiline) {
            ScrollView scrollView = new ScrollView(HomeServerActivity.getInstance());
            scrollView.setLayoutParams(CustomGridLayout.getNewLayoutParams(text.area.width, text.area.height));
            ((FrameLayout.LayoutParams) scrollView.getLayoutParams()).topMargin = text.area.y;
            ((FrameLayout.LayoutParams) scrollView.getLayoutParams()).leftMargin = text.area.x;

            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin = 0;
            ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin = 0;
            view.setSingleLine(false);

            // The area is copied before its height is reduced, so the model's own area keeps its
            // full height.
            areaToUse = new Area(text.area);
            // The height used for font sizing is the area height divided by rowSpan. For example,
            // an area 120 high with rowSpan 3 sizes the font as if it were 40 high. A rowSpan of 0
            // would throw an ArithmeticException.
            areaToUse.height /= text.rowSpan;

            // Lines are spaced at 1.2 times the normal line height, with no extra fixed spacing.
            view.setLineSpacing(0.0f, 1.2f);

            // The TextView goes into the ScrollView and only the ScrollView is added to the
            // parent.
            scrollView.addView(view);
            viewToDrawIn.addView(scrollView);
        } else {
            // Gravity is applied to single-line text only
            viewToDrawIn.addView(view);
            // Gravity is set after the view is added to the parent.
            view.setGravity(gravity);
        }
        
        // The font is sized against the reduced row height for multiline text and against the full
        // area otherwise.
        FontUtils.applyFont(view, text, areaToUse);

        // Logging
        Log.d(TAG, "+ drawGuiText\n"
            + "> retval      = %1$s", view);

        // The TextView is returned in both cases, so for multiline text the caller gets the inner
        // view, whose parent is the ScrollView and not viewToDrawIn.
        return view;
    }
}
