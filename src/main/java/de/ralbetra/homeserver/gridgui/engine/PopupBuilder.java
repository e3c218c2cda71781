package de.ralbetra.homeserver.gridgui.engine;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import de.ralbetra.homeserver.R;
import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.enums.HAlign;
import de.ralbetra.homeserver.enums.VAlign;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiCell;
import de.ralbetra.homeserver.gridgui.model.GuiEdit;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiShape;
import de.ralbetra.homeserver.gridgui.model.GuiSlider;
import de.ralbetra.homeserver.gridgui.model.GuiSlider.TemplateSliderType;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomOnTouchListener;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.template.model.Action;
import de.ralbetra.homeserver.template.model.PopupInstance;
import de.ralbetra.homeserver.template.model.Sensitivity;
import de.ralbetra.homeserver.template.model.TemplateInstance;
import de.ralbetra.homeserver.template.observer.IconRuleObserver;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.ImeUtils;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;
import de.ralbetra.homeserver.util.ViewUtils;

/**
 * Builder for popups.
 */
public class PopupBuilder {

    /**
     * Slide handler for sliders
     */
    private static class OnSlide implements OnTouchListener {

        /**
         * The filling observer of the slider, can be <code>null</code>,
         * if no filling is needed.
         */
        private final  IconRuleObserver fillingObserver;

        /**
         * The knob observer of the slider, must not be <code>null</code>,
         * as otherwise the observing of the slider can't work
         */
        private final IconRuleObserver knobObserver;

        /**
         * The slider to be slideable
         */
        private final GuiSlider slider;

        /**
         * The template instance the slider action shall be executed in
         */
        private final TemplateInstance tmpl;

        /**
         * Constructs a new slide listener
         *
         * @param slider          the slider
         * @param tmpl            the template instance the slider is in
         * @param knobObserver    the observer of the knob
         * @param fillingObserver the observer of the filling if it exists
         */
        public OnSlide(GuiSlider slider, TemplateInstance tmpl, IconRuleObserver knobObserver, IconRuleObserver fillingObserver) {
            this.slider = slider;
            this.tmpl = tmpl;
            this.knobObserver = knobObserver;
            this.fillingObserver = fillingObserver;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the slider closes the soft keyboard first, so an open value edit field
            // in the same popup loses the keyboard while the user drags.
            ImeUtils.hideIme(v);

            // if we release our finger, execute new value action
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                int value = 0;
                if (TemplateSliderType.TOP_DOWN == slider.getType()) {
                    // TOP_DOWN and BOTTOM_UP scale the touch offset to (max - min) and add min,
                    // like the horizontal types, and nearestN then clamps to [min, max].
                    // Example: height 100, min 10, max 30, y 50 gives 20.
                    value = (int) (event.getY() * (Float.valueOf(slider.getMaxValue()) - Float.valueOf(slider.getMinValue()))
                            / slider.area.height + Float.valueOf(slider.getMinValue()));
                } else if (TemplateSliderType.BOTTOM_UP == slider.getType()) {
                    // Measured from the bottom edge, so a touch at the top (y 0) maps to the full
                    // range.
                    value = (int) ((slider.area.height - event.getY()) * (Float.valueOf(slider.getMaxValue()) - Float.valueOf(slider
                            .getMinValue())) / slider.area.height + Float.valueOf(slider.getMinValue()));
                } else if (TemplateSliderType.LEFT_RIGHT == slider.getType()) {
                    // Linear map of x across the area width onto [min, max]. Example: width 200,
                    // min 0, max 100, x 50 gives 25. Touches outside the view give values outside
                    // the range, which nearestN clamps.
                    value = (int) ((Float.valueOf(slider.getMaxValue()) - Float.valueOf(slider.getMinValue()))
                            * (event.getX() / slider.area.width) + Float.valueOf(slider.getMinValue()));
                } else if (TemplateSliderType.RIGHT_LEFT == slider.getType()) {
                    // RIGHT_LEFT starts from max at x 0 and falls toward min at the right edge.
                    // Example: width 200, min 0, max 100, x 50 gives 75.
                    value = (int) (Float.valueOf(slider.getMaxValue()) - (Float.valueOf(slider.getMaxValue()) - Float.valueOf(slider
                            .getMinValue())) * (event.getX() / slider.area.width));
                }

                // take into account the step size
                value =
                        nearestN(value, Float.valueOf(slider.getMinValue()), Float.valueOf(slider.getMaxValue()), Float.valueOf(slider
                                .getStepSize()));

                // The new value goes to the template only once, on release or cancel. Every other
                // touch event only moves the knob and filling for visual feedback.
                Action setValueAction = slider.getSetValueAction("" + value);
                ManagerFactory.getTemplateManager().execute(setValueAction, tmpl);
            } else { // otherwise update the positions to have a simulation
                // of the final movement
                float value = 0;
                if (TemplateSliderType.TOP_DOWN == slider.getType()) {
                    value = event.getY() * (Float.valueOf(slider.getMaxValue()) - Float.valueOf(slider.getMinValue())) / slider.area.height
                            + Float.valueOf(slider.getMinValue());
                    value =
                            nearestN(value, Float.valueOf(slider.getMinValue()), Float.valueOf(slider.getMaxValue()), Float.valueOf(slider
                                    .getStepSize()));
                    // The observers get integer bounds, so fractional min or max values are
                    // truncated here, while nearestN used the float bounds.
                    knobObserver.topChanged((int) value, Float.valueOf(slider.getMinValue()).intValue(),
                            Float.valueOf(slider.getMaxValue()).intValue());
                    // fillingObserver is null when the layout has no "bar" or "bar_h" cell, so
                    // only the knob moves.
                    if (null != fillingObserver) {
                        fillingObserver
                                .topChanged((int) value, Float.valueOf(slider.getMinValue()).intValue(), Float.valueOf(slider.getMaxValue())
                                        .intValue());
                    }
                } else if (TemplateSliderType.BOTTOM_UP == slider.getType()) {
                    value = (slider.area.height - event.getY()) * (Float.valueOf(slider.getMaxValue()) - Float.valueOf(slider.getMinValue()))
                            / slider.area.height + Float.valueOf(slider.getMinValue());
                    value =
                            nearestN(value, Float.valueOf(slider.getMinValue()), Float.valueOf(slider.getMaxValue()), Float.valueOf(slider
                                    .getStepSize()));
                    knobObserver.bottomChanged((int) value, Float.valueOf(slider.getMinValue()).intValue(),
                            Float.valueOf(slider.getMaxValue()).intValue());
                    if (null != fillingObserver) {
                        fillingObserver
                                .bottomChanged((int) value, Float.valueOf(slider.getMinValue()).intValue(), Float.valueOf(slider.getMaxValue())
                                        .intValue());
                    }
                } else if (TemplateSliderType.LEFT_RIGHT == slider.getType()) {
                    value =
                            (Float.valueOf(slider.getMaxValue()) - Float.valueOf(slider.getMinValue()))
                                    * (event.getX() / slider.area.width) + Float.valueOf(slider.getMinValue());
                    value =
                            nearestN(value, Float.valueOf(slider.getMinValue()), Float.valueOf(slider.getMaxValue()), Float.valueOf(slider
                                    .getStepSize()));
                    knobObserver.leftChanged((int) value, Float.valueOf(slider.getMinValue()).intValue(),
                            Float.valueOf(slider.getMaxValue()).intValue());
                    if (null != fillingObserver) {
                        fillingObserver.leftChanged((int) value, Float.valueOf(slider.getMinValue()).intValue(),
                                Float.valueOf(slider.getMaxValue()).intValue());
                    }
                } else if (TemplateSliderType.RIGHT_LEFT == slider.getType()) {
                    value =
                            Float.valueOf(slider.getMaxValue())
                                    - (Float.valueOf(slider.getMaxValue()) - Float.valueOf(slider.getMinValue()))
                                    * (event.getX() / slider.area.width);
                    value =
                            nearestN(value, Float.valueOf(slider.getMinValue()), Float.valueOf(slider.getMaxValue()), Float.valueOf(slider
                                    .getStepSize()));
                    knobObserver.rightChanged((int) value, Float.valueOf(slider.getMinValue()).intValue(),
                            Float.valueOf(slider.getMaxValue()).intValue());
                    if (null != fillingObserver) {
                        fillingObserver.rightChanged((int) value, Float.valueOf(slider.getMinValue()).intValue(),
                                Float.valueOf(slider.getMaxValue()).intValue());
                    }
                }
            }
            // The event is always consumed, so the background image keeps getting the whole
            // gesture, including MOVE and UP.
            return true;
        }
    }

    /**
     * Log tag for this class
     */
    private static final String TAG = Log.getLogTag(GridUiController.class);

    /**
     * Draws a GUI Element,
     * this is the Main function for <code>PopUpBuilder</code>
     *
     * @param ge     the {@link GuiElement} that should be drawn
     * @param tmpl   the {@link TemplateInstance}
     * @param parent the {@link CustomGridLayout} to draw the GUI Element to
     * @return the <code>View</code> with the elements drawn, depending on the types, can be:
     *         <ul>
     *         <li><code>GuiText</code>: a TextView</li>
     *         <li><code>GuiImage</code>: an ImageView</li>
     *         <li><code>GuiShape</code>: an ImageView</li>
     *         <li><code>GuiButton</code>: a FrameLayout</li>
     *         <li><code>GuiSlider</code>: a CustomGridLayout</li>
     *         </ul>
     */
    private static View drawUiElement(GuiElement ge, TemplateInstance tmpl, CustomGridLayout parent) {
        View newComponent;

        // we have a slightly different behavior here for some components in
        // comparison to GridUiBuilder.drawUiElement so we have different
        // implementations in here:
        if (ge instanceof GuiButton) {
            newComponent = drawButton(ge, tmpl, parent);
        } else if (ge instanceof GuiEdit) {
            newComponent = drawEdit(ge, tmpl, parent);
        } else if (ge instanceof GuiSlider) {
            newComponent = drawSlider(ge, tmpl, parent);

        } else {
            newComponent = GridUiBuilder.drawUiElement(ge, parent);
        }

        return newComponent;
    }

    /**
     * Draws a slider
     *
     * @param ge     the GuiElement to be drawn
     * @param tmpl   the TemplateInstance the GuiElement is in
     * @param parent the Parent Layout
     * @return the view
     */
    private static View drawSlider(GuiElement ge, TemplateInstance tmpl, CustomGridLayout parent) {

        GuiSlider gs = (GuiSlider) ge;

        CustomGridLayout cgOutside = GridUiBuilder.generateCustomGridLayoutView(ge.area);
        parent.addView(cgOutside);

        // Layout names according to GUI Slider Type
        String filling = "bar";
        String knob = "knob";
        String bg = "bg";

        // if its a left-right-slider, return the layouts with the _h suffix
        if (TemplateSliderType.LEFT_RIGHT == gs.getType() || TemplateSliderType.RIGHT_LEFT == gs.getType()) {
            filling = "bar_h";
            knob = "knob_h";
            bg = "bg_h";
        }

        // draw background of slider
        GridUiController gridUiC = GridUiController.getInstance();
        GuiElement gE = gridUiC.getIntegrator().getLayout(gs.getLayout(), bg, gs.area);

        // the GuiElement can be null, if no layout with the given name exists
        if (gE != null) {

            ImageView tmpBackground;

            // draw the background image
            tmpBackground =
                    (ImageView) GridUiBuilder.drawUiElement(
                            new GuiBackground(gE.area, !"".equals(gs.bgImage) ? gs.bgImage : ((GuiCell) gE).defaultImg, null),
                            cgOutside);

            IconRuleObserver filler = null;

            // draw the filling
            GuiElement gEFill = gridUiC.getIntegrator().getLayout(gs.getLayout(), filling, gs.area);

            Log.v(TAG, "> gE", gEFill != null ? ((GuiCell) gEFill).defaultImg : null);
            Log.v(TAG, "> ge", gs.getIconBar());

            if (gEFill != null) {
                // draw the filling, we need the square where the filling is
                // maximal (therefore gEFill) and the actual square (therefore gs.area)

                // draw the filling image
                ImageView ivFilling =
                        (ImageView) GridUiBuilder.drawUiElement(
                                new GuiImage(gEFill.area, !"".equals(gs.getIconBar()) ? gs.getIconBar() : ((GuiCell) gEFill).defaultImg),
                                cgOutside);

                // The filling is drawn at the layout cell's area, the largest extent, while
                // gs.area is passed as the actual area for scaling.
                filler =
                        GridUiBuilder.createAndRegisterIconObserverFilling(gs.area, gEFill.area, ge, tmpl, ivFilling, ((GuiCell) gEFill).defaultImg, true,
                                gs.getType());
            }

            // get the knob of the slider
            gE = gridUiC.getIntegrator().getLayout(gs.getLayout(), knob, gs.area);

            // again, this can be null, if the template is configured with wrong
            // values
            if (gE != null) {
                // get the dimensions of the knob image
                Drawable knobDrawable;
                // Vertical knobs are scaled to the cell width and horizontal knobs to the cell
                // height, so the knob keeps its aspect ratio along the sliding axis.
                if (TemplateSliderType.LEFT_RIGHT != gs.getType() && TemplateSliderType.RIGHT_LEFT != gs.getType()) {
                    knobDrawable =
                            ManagerFactory.getIconManager().getDrawableWidthOnly(!"".equals(gs.getIconKnob()) ? gs.getIconKnob()
                                    : ((GuiCell) gE).defaultImg, gE.area.width);
                } else {
                    knobDrawable =
                            ManagerFactory.getIconManager().getDrawableHeightOnlyN(!"".equals(gs.getIconKnob()) ? gs.getIconKnob()
                                    : ((GuiCell) gE).defaultImg, gE.area.height);
                }

                // set the dimensions (width and height as size and x and y as
                // offset) and draw the image
                Area knobSize = null;
                ImageView ivKnob = null;
                // With no knob drawable, knobSize and ivKnob stay null and are passed to the
                // observer as they are.
                if (knobDrawable != null) {
                    knobSize = new Area(gE.area.x, gE.area.y, knobDrawable.getIntrinsicWidth(), knobDrawable.getIntrinsicHeight());
                    ivKnob =
                            (ImageView) GridUiBuilder.drawUiElement(new GuiImage(knobSize, !"".equals(gs.getIconKnob()) ? gs.getIconKnob()
                                    : ((GuiCell) gE).defaultImg), cgOutside);
                }

                // register the icon observer
                IconRuleObserver knobObs =
                        GridUiBuilder.createAndRegisterIconObserver(gs.area, knobSize, ge, tmpl, ivKnob, ((GuiCell) gE).defaultImg, ((GuiCell) gE).stretch,
                                null);

                // do action in the template on touch event
                if (gs.isSlideable()) {
                    // The listener sits on the background image, so touch coordinates are relative
                    // to it. Its size must match slider.area for the value mapping in OnSlide to
                    // cover the full range.
                    tmpBackground.setOnTouchListener(new OnSlide(gs, tmpl, knobObs, filler));
                }
            }
        }

        return cgOutside;
    }

    /**
     * Draws a button
     *
     * @param ge     the GuiElement to be drawn
     * @param tmpl   the TemplateInstance the GuiElement is in
     * @param parent the Parent Layout
     * @return the view
     */
    private static View drawButton(GuiElement ge, TemplateInstance tmpl, CustomGridLayout parent) {

        View toReturn = GridUiElementBuilder.drawGuiButton(ge, parent);

        // Only a button whose view has an ImageView tagged "selected" gets this behaviour. That
        // image starts hidden, and the observer shows it for the button's selected case set.
        View wonImage = toReturn.findViewWithTag("selected");

        if (wonImage instanceof ImageView) {
            GuiButton b = (GuiButton) ge;
            wonImage.setVisibility(View.GONE);
            // registers a special icon observer only for the "selected"-icon
            GridUiBuilder.createAndRegisterIconObserver(null, null, ge, tmpl, (ImageView) wonImage, null, false, b.getSelectedCaseSet(), null);

        }

        return toReturn;
    }

    /**
     * Draws a edit field
     *
     * @param ge     the GuiElement to be drawn
     * @param tmpl   the TemplateInstance the GuiElement is in
     * @param parent the Parent Layout
     * @return the view
     */
    private static View drawEdit(final GuiElement ge, final TemplateInstance tmpl, CustomGridLayout parent) {

        final GuiEdit gEdit = (GuiEdit) ge;

        final CustomGridLayout cgOutside = GridUiBuilder.generateCustomGridLayoutView(ge.area);
        parent.addView(cgOutside);

        GuiElement gE = GridUiController.getInstance().getIntegrator().getLayout(gEdit.getLayout(), "bg", gEdit.area);
        if (gE != null) {

            Drawable background =
                    ManagerFactory.getIconManager().getDrawableN(!"".equals(gEdit.bgImage) && gEdit.bgImage != null ? gEdit.bgImage
                            : ((GuiCell) gE).defaultImg, gE.area.width, gE.area.height);

            cgOutside.setBackgroundDrawable(background);
        }

        gE = GridUiController.getInstance().getIntegrator().getLayout(gEdit.getLayout(), "info", gEdit.area);

        if (gE != null) {

            GuiText tmp =
                    new GuiText(gE.area, "info", gE.hAlign, gE.vAlign, gEdit.getInfo(), gE.font, gE.fontSize.intValue());

            // draw the info text
            GridUiBuilder.drawUiElement(tmp, cgOutside);
        }

        gE = GridUiController.getInstance().getIntegrator().getLayout(gEdit.getLayout(), "value", gEdit.area);
        if (gE != null) {
            GuiEdit tmpGuiEdit = new GuiEdit(gEdit);
            tmpGuiEdit.area = gE.area;
            // For each of alignment, font and size, the popup element's own setting wins over the
            // layout's "value" cell.
            tmpGuiEdit.hAlign = (ge.hAlign != HAlign.NONE ? ge.hAlign : gE.hAlign);
            tmpGuiEdit.vAlign = (ge.vAlign != VAlign.NONE ? ge.vAlign : gE.vAlign);
            tmpGuiEdit.font = (ge.font != null ? ge.font : gE.font);
            tmpGuiEdit.fontSize = (ge.fontSize != null ? ge.fontSize : gE.fontSize);

            // draw the value edit text
            final EditText editTxt = (EditText) GridUiBuilder.drawUiElement(tmpGuiEdit, cgOutside);

            // A numeric keyboard is used, so a unit suffix can only come from the code below, not
            // from typing.
            editTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
            editTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            editTxt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This flag marks the next text change as the first edit after a tap. The
                    // watcher then keeps only the newly typed characters and re-appends the unit,
                    // so typing replaces the shown value instead of appending to it.
                    v.setTag(R.id.popup_value_clicked, true);
                }
            });
            editTxt.setOnEditorActionListener(new OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Action a =
                                gEdit.getSetValueAction(v.getText().toString().replace(gEdit.getUnit(), ""));
                        ManagerFactory.getTemplateManager().execute(a, tmpl);
                    }
                    // Returning false lets the default DONE handling still run, for example
                    // closing the keyboard, after the value is sent.
                    return false;
                }
            });

            editTxt.addTextChangedListener(new TextWatcher() {
                private String oldText = null;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    Object valueClickReceived = editTxt.getTag(R.id.popup_value_clicked);
                    if (valueClickReceived == null) {
                        valueClickReceived = false;
                    }
                    if (valueClickReceived.equals(Boolean.TRUE)) {
                        editTxt.setTag(R.id.popup_value_clicked, false);

                        // Keeps only the characters inserted by this change. setText re-enters
                        // this watcher, but the flag was cleared just before, so the nested call
                        // takes another branch.
                        String text2set = s.subSequence(start, start + count).toString();

                        if (gEdit.getUnit() != null) {
                            editTxt.setText(text2set + gEdit.getUnit());
                        } else {
                            editTxt.setText(text2set);
                        }

                        editTxt.setSelection(text2set.length());
                    } else if (!TextUtils.isEmpty(oldText) && !TextUtils.isEmpty(s)
                            && !TextUtils.isEmpty(gEdit.getUnit())
                            && !TextUtils.isEmpty(s.toString().replace(gEdit.getUnit(), ""))
                            && !TextUtils.isEmpty(gEdit.getMinValue()) && !TextUtils.isEmpty(gEdit.getMaxValue())) {
                        // Ex. 0-30 °C
                        if (NumberUtils.parseInteger(s.toString().replace(gEdit.getUnit(), "").replace(",0", ""), 0) > NumberUtils
                                .parseInteger(gEdit.getMaxValue(), 0)) {
                            editTxt.setText(oldText);
                            // Puts the cursor before the unit and one more character. Example: old
                            // text "25°C" with unit "°C" gives position 1.
                            editTxt.setSelection(oldText.length() - gEdit.getUnit().length() - 1);
                        }
                    } else if (!TextUtils.isEmpty(oldText) && !TextUtils.isEmpty(s)
                            && TextUtils.isEmpty(gEdit.getUnit())
                            && !TextUtils.isEmpty(gEdit.getMinValue()) && !TextUtils.isEmpty(gEdit.getMaxValue())) {
                        // Ex. 0-30
                        if (Integer.valueOf(s.toString()) > Integer.valueOf(gEdit.getMaxValue())) {
                            editTxt.setText(oldText);
                            editTxt.setSelection(oldText.length() - 1);
                        }
                    } else if (oldText != null && s != null && !s.toString().endsWith(gEdit.getUnit())) {
                        if (oldText != null && oldText.endsWith(gEdit.getUnit())) {
                            editTxt.setText(oldText);
                        } else {
                            editTxt.setText(s + gEdit.getUnit());
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (s != null) {
                        oldText = s.toString();
                    } else {
                        oldText = null;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            editTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                private boolean hadFocus = false;

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The value is sent only on a real focus loss after having had focus, not on
                    // the first focus event.
                    if (!hasFocus && this.hadFocus && v instanceof EditText) {

                        EditText evTmp = (EditText) v;

                        Action a =
                                gEdit.getSetValueAction(evTmp.getText().toString().replace(gEdit.getUnit(), ""));

                        ManagerFactory.getTemplateManager().execute(a, tmpl);

                        ImeUtils.hideIme(evTmp);
                    } else {
                        // Gaining focus arms the same flag as a click, so the first keystroke
                        // replaces the old value.
                        v.setTag(R.id.popup_value_clicked, true);
                    }
                    this.hadFocus = hasFocus;
                }
            });

            // Only edit fields get a text observer here; showPopup skips EditText children for
            // that reason.
            GridUiBuilder.createAndRegisterTextObserver(ge, tmpl, editTxt);
        }

        return cgOutside;
    }

    /**
     * finds the nearest number matching \exists n \in [low, high], n = k * stepsize
     *
     * @param value    the value to be rounded
     * @param low      the minimum value
     * @param high     the maximum value
     * @param stepsize the stepsize
     * @return the nearest n value
     */
    static int nearestN(float value, float low, float high, float stepsize) {
        // only consider the range of low to high
        if (value < low) {
            value = low;
        } else if (value > high) {
            value = high;
        }

        // see if the value is above the last relevant values according to the stepsize
        float modulo = ((value - low) % stepsize);

        // if we have above stepsize / 2 to the last relevant value:
        // round up to the next step, otherwise round down
        if (modulo > (stepsize / 2f)) {
            // Rounding up can pass high when (high - low) is not a multiple of stepsize, because
            // the clamp runs before rounding. Example: low 0, high 12, step 5, value 12 gives 15.
            value = value - modulo + stepsize;
        } else {
            value = value - modulo;
        }

        Integer ret = (int) value;
        // The boxed int can never be null here; only the "<= low" half has an effect. It returns
        // low for anything at or below the minimum, including values the cast truncated down to
        // it.
        if (ret == null || ret <= low) {
            return (int) low;
        }

        return (int) value;
    }

    /**
     * original background of the popup row, restored when the popup is closed
     */
    private Drawable popupRowBackgroundDrawable;

    /**
     * Wrapper holding the background blocker and the popup content.
     */
    private CustomGridLayout popupBlockerWrapper;

    /**
     * Row that gets a dark overlay background while the popup is shown.
     */
    private ViewGroup popupRow;

    /**
     * The integrator used in the build process.
     */
    private final UiIntegrator integrator;

    /**
     * Constructs a new popup builder.
     *
     * @param integrator The integrator to get layouts and popups from.
     */
    public PopupBuilder(UiIntegrator integrator) {
        this.integrator = integrator;
    }

    /**
     * Clear the popup from its container and restore the popup row background.
     */
    public void closePopup() {

        // re-set visibility for the (compacted) area.
        if (popupRow != null) {
            // re-set the background to the top device design view
            popupRow.setBackgroundDrawable(this.popupRowBackgroundDrawable);
            this.popupRow = null;
            this.popupRowBackgroundDrawable = null;
        }

        // remove the popup-blocker
        if (popupBlockerWrapper != null) {
            // remove all popup elements from the current popup
            ViewUtils.unbindView(popupBlockerWrapper);

            // remove the blocker
            if (popupBlockerWrapper.getParent() instanceof ViewGroup) {
                ((ViewGroup) popupBlockerWrapper.getParent()).removeView(popupBlockerWrapper);
            }
        }
    }

    /**
     * Show the popup called 'popupId' in template 'tmpl' on the complete content-view. Used, if a (compacted) popup in a tab is
     * supposed to draw the pop up over all devices.
     *
     * @param tmpl        The template-instance
     * @param popupId     The id of popup.
     * @param contentView The content-view that draws all devices.
     * @param popupRow    The popups smaller wrapper view, usually the top device row. Will get a dark background (popup-blocker) until popup
     *                    gets closed.
     */
    public void showPopupOnCompleteContent(TemplateInstance tmpl, String popupId, ViewGroup contentView, ViewGroup popupRow) {
        Log.d(TAG, "+ showPopup\n tmpl        = %1$s\n popupId     = %2$s\n convertView = %3$s\n panelView   = %4$s", tmpl,
                popupId, contentView, popupRow);
        // Passing null as the area makes showPopup use the integrator's content area.
        showPopup(tmpl, popupId, contentView, null);

        // block the (compacted) upper device row
        if (popupRow != null) {
            this.popupRow = popupRow;
            // save background img
            popupRowBackgroundDrawable = popupRow.getBackground();
            // set dark overlay view
            popupRow.setBackgroundDrawable(ManagerFactory.getIconManager().getDrawableN(Constants.getInstance().ICON_OVERLAY,
                    popupRow.getWidth(), popupRow.getHeight()));
        }

        Log.d(TAG, "- showPopup");
    }

    /**
     * Show the popup called 'popupId' in template 'tmpl'.
     *
     * @param tmpl        The template-instance
     * @param popupId     The id of popup.
     * @param convertView The view the popup is added to.
     * @param newArea     The area of the newly created popups content.
     */
    public void showPopup(TemplateInstance tmpl, String popupId, ViewGroup convertView, Area newArea) {
        Log.d(TAG, "+ showPopup\n tmpl        = %1$s\n popupId     = %2$s\n convertView = %3$s\n newArea     = %4$s", tmpl,
                popupId, convertView, newArea);

        // close a popup that is currently displayed
        if (popupBlockerWrapper != null) {
            // Only one popup is shown at a time: an open one is removed, and its row background
            // restored, before a new one is built.
            closePopup();
        }

        // if we didn't get a new area use the content area
        if (newArea == null) {
            newArea = integrator.getContentArea();
        }

        // get the correct popup instance to work with
        PopupInstance popup = integrator.getPopup(tmpl, popupId, newArea);

        // When the integrator finds no popup for the id, nothing is added, but the previous popup
        // has still been closed.
        if (popup != null) {
            // we need a background for the popup but won't draw a background image
            // here, so create an empty layout...
            CustomGridLayout cgOutside = GridUiBuilder.generateCustomGridLayoutView(newArea);

            // ...and add a onTouch listener, which swallows taps on the background area...
            cgOutside.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // hide the keyboard if we press any background-part of a popup
                    ImeUtils.hideIme(v);
                    // Consuming every touch stops taps from reaching the views under the popup.
                    return true;
                }
            });

            // ...and a container layout for the actual popup
            CustomGridLayout cgPopup = GridUiBuilder.generateCustomGridLayoutView(popup.area);

            this.popupBlockerWrapper = new CustomGridLayout(HomeServerActivity.getInstance());
            popupBlockerWrapper.setLayoutParams(CustomGridLayout.getNewLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // add the background layout and the popup layout to the view
            convertView.addView(popupBlockerWrapper);
            // Add order sets drawing order: the blocker is added first so the popup content is
            // drawn above it.
            popupBlockerWrapper.addView(cgOutside);

            // ...and add the layout which will contain the content of the popup
            // to the outside layout
            popupBlockerWrapper.addView(cgPopup);

            // draw all the elements which are contained within the popup
            for (GuiElement ge : popup.getElements()) {
                if (ge != null) {
                    View child = drawUiElement(ge, tmpl, cgPopup);

                    // Edit fields register their own observer in drawEdit, so they are skipped
                    // here to avoid a second registration.
                    if (!(child instanceof EditText)) {
                        if (child instanceof TextView) {
                            GridUiBuilder.createAndRegisterTextObserver(ge, tmpl, (TextView) child);
                        } else if (child instanceof CustomGridLayout) {
                            GridUiBuilder.createAndRegisterGuiCompositeElementObserver(ge, tmpl, child);
                        } else if (child instanceof ImageView) {
                            if (ge instanceof GuiShape) {
                                GridUiBuilder.createAndRegisterShapeObserver(ge.area, ge.area, ge, tmpl, (ImageView) child, ((GuiShape) ge).stretch);
                            } else {
                                // Every ImageView that is not a shape is taken to come from a
                                // GuiImage. Other element types that return an ImageView would
                                // fail this cast.
                                GridUiBuilder.createAndRegisterIconObserver(ge.area, ge.area, ge, tmpl, (ImageView) child, ((GuiImage) ge).image, (((GuiImage) ge).stretch), null);
                            }
                        }
                    }

                    if (ge.getActions() != null && ge.getActions().size() > 0) {
                        // Any element with actions gets this listener, which replaces any touch
                        // listener set while drawing, for example on a button.
                        child.setOnTouchListener(new CustomOnTouchListener(ge.area, null) {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                super.onTouch(v, event);

                                // hide the keyboard if we press any background-part of a popup
                                ImeUtils.hideIme(v);

                                // start the action
                                ManagerFactory.getTemplateManager().handleAction(tmpl, ge.getActions(), Sensitivity.NONE, event);

                                return true;
                            }
                        });
                    }
                }
            }

            // The popup closes itself through this builder, so closing also restores the row
            // background and removes the blocker.
            popup.setCloseHandler(new Runnable() {
                @Override
                public void run() {
                    closePopup();
                }
            });
        }

        Log.d(TAG, "- showPopup");
    }

    @Override
    public String toString() {
        return "PopupBuilder{\nsuper=" + super.toString() + ",\n" + "popupBlockerWrapper=" + popupBlockerWrapper + ",\n" + "integrator="
                + integrator + ",\n" + "popupRow=" + popupRow + ",\n" + "popupRowBackgroundDrawable=" + popupRowBackgroundDrawable + "}";
    }
}
