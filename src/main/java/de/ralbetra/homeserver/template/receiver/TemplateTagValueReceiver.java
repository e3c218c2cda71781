package de.ralbetra.homeserver.template.receiver;

import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiShape;
import de.ralbetra.homeserver.gridgui.model.GuiSlider;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.template.TemplateLogic;
import de.ralbetra.homeserver.template.TemplateUtils;
import de.ralbetra.homeserver.template.cases.Case;
import de.ralbetra.homeserver.template.cases.CaseSet;
import de.ralbetra.homeserver.template.observer.IconRuleObserver;
import de.ralbetra.homeserver.template.observer.RuleObserver;
import de.ralbetra.homeserver.template.observer.ShapeObserver;
import de.ralbetra.homeserver.template.observer.TextRuleObserver;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * Handles the tag value for a slot (component) and decides, which action has to be taken.<br>
 * 
 * <p>
 * <b>Example</b>
 * <ul>
 * <li>The value for a group address for a component changed.</li>
 * <li>This class gets informed by calling {@link #onReceive(String)} and calculates the matching case for the new value.</li>
 * <li>The matching case will be set by using the observer.</li>
 * </ul>
 * </p>
 * <br>
 */
public class TemplateTagValueReceiver extends TagValue {

	/** Logging. */
	private static final String TAG = Log.getLogTag(TemplateTagValueReceiver.class);

	/**
	 * Tells the observer
	 */
	private final RuleObserver observer;

	/** Flags which indicates, if the observer is a {@link TextRuleObserver} */
	private final boolean isTextRuleObserver;

	/** Flags which indicates, if the observer is a {@link IconRuleObserver} */
	private final boolean isIconRuleObserver;

	/** The caseSet which contains all cases for this slot */
	private final CaseSet caseSet;

	/** The case depended content */
	private final String defaultValue;

	/**
	 * Set only for GuiText with a precision other than -1; null means text is passed through
	 * unformatted.
	 */
	private NumberFormat numberFormat;

	private String prefix = "";

	private String unit = "";

	/** The internal device which component is listening to a GA tag value */
	private final InternalDevice internalDevice;

	/** caseSets for the logic */
	private final List<CaseSet> caseSets;

	/** Value range, only applied for IconRuleObserver */
	private int min, max;

	/** template logix */
	private final Map<String, TemplateLogic> templateLogics;

	/** Slot description. */
	private final String slotOrParameter;

	/**
	 * Create a new TagValue receiver which is connected to a slot.<br>
	 * 
	 * @param observer
	 *            the observer which likes to get informed about the result of the case calculation
	 * @param element
	 *            the element connected to the caseSet (will be filled with the observer results)
	 * @param caseSet
	 *            the case set of the slot
	 * @param internalDevice
	 *            the {@link InternalDevice} which we listen to
	 * @param templateLogics
	 *            the templateLogix
	 */
	public TemplateTagValueReceiver(final RuleObserver observer, final GuiElement element, final CaseSet caseSet, final InternalDevice internalDevice,
			final Map<String, TemplateLogic> templateLogics) {
		this.observer = observer;
		this.isIconRuleObserver = observer instanceof IconRuleObserver;
		this.isTextRuleObserver = observer instanceof TextRuleObserver;
		this.caseSet = caseSet;
		this.internalDevice = internalDevice;
		this.numberFormat = null;
		this.caseSets = element.getCaseSets();
		this.templateLogics = templateLogics;

		// content is the static fallback content
		this.defaultValue = element.getContent();

		// Images and sliders resolve their own range; unparsable bounds fall back to the full int
		// range, so clamping has no effect. Other elements keep min and max at 0.
		if (element instanceof GuiImage) {
			final GuiImage guiImage = (GuiImage) element;
			final String minString = TemplateUtils.resolveValue(internalDevice, guiImage.getMinValue(), templateLogics);
			min = NumberUtils.parseInteger(minString, Integer.MIN_VALUE);
			final String maxString = TemplateUtils.resolveValue(internalDevice, guiImage.getMaxValue(), templateLogics);
			max = NumberUtils.parseInteger(maxString, Integer.MAX_VALUE);
		}
		if (element instanceof GuiSlider) {
			final GuiSlider guiSlider = (GuiSlider) element;
			final String minString = TemplateUtils.resolveValue(internalDevice, guiSlider.getMinValue(), templateLogics);
			min = NumberUtils.parseInteger(minString, Integer.MIN_VALUE);
			final String maxString = TemplateUtils.resolveValue(internalDevice, guiSlider.getMaxValue(), templateLogics);
			max = NumberUtils.parseInteger(maxString, Integer.MAX_VALUE);
		}
		if (element instanceof GuiText) {
			final GuiText guiText = (GuiText) element;
			final String precisionString = TemplateUtils.resolveValue(internalDevice, guiText.getPrecision(), templateLogics);
			final int precision = NumberUtils.parseInteger(precisionString, 0);
			// Precision defaults to 0 when unparsable, which rounds to whole numbers; only -1
			// disables formatting. Example: precision 2 turns "3.14159" into "3.14" in the default
			// locale, without grouping.
			if (precision != -1) {
				this.numberFormat = NumberFormat.getInstance();
				this.numberFormat.setMinimumFractionDigits(precision);
				this.numberFormat.setMaximumFractionDigits(precision);
				this.numberFormat.setGroupingUsed(false);
			}
			if ((guiText.getPrefix() != null) && (guiText.getPrefix().length() > 0)) {
				this.prefix = TemplateUtils.resolveValue(internalDevice, guiText.getPrefix(), "", templateLogics);
			} else {
				this.prefix = "";
			}
			if ((guiText.getUnit() != null) && (guiText.getUnit().length() > 0)) {
				this.unit = TemplateUtils.resolveValue(internalDevice, guiText.getUnit(), "", templateLogics);
			} else {
				this.unit = "";
			}
		}

		// resolve the slot at construction time
		slotOrParameter = caseSet.getSlot();
		// The tag id is fixed here; a later change to the slot mapping is not picked up.
		final int tagId = internalDevice.getTagId(slotOrParameter);
		setId(tagId);
	}

	/**
	 * Formats a given value according to the default format for a text.
	 * 
	 * @param value
	 *            the value to format
	 * @return the formatted value, or the given value if it is not a number
	 */
	private String formatValue(String value) {
		// Values that are not numbers are returned unchanged.
		if ((numberFormat != null) && (value != null)) {
			try {
				// Without fraction digits the value is rounded before formatting
				double valueDouble = Double.parseDouble(value);
				if (numberFormat.getMaximumFractionDigits() == 0) {
					valueDouble = Math.round(valueDouble);
				}
				value = numberFormat.format(valueDouble);
			} catch (final Exception e) {
				Log.v(TAG, "LOG00520: not a double", e);
				try {
					// Reached only when double parsing failed, for example through formatting.
					final int valueInt = Integer.parseInt(value);
					value = numberFormat.format(valueInt);
				} catch (final Exception e1) {
					Log.v(TAG, "LOG00521: not an integer", e1);
				}
			}
		}
		return value;
	}

	/**
	 * Gets called when a value for a group address will be received.
	 */
	@Override
	public void onReceive(final String value) {
		// Unparsable or null values match cases as 0.
		final Case matchingCase = caseSet.getMatchingCaseForInput(NumberUtils.parseInteger(value, 0));

		// CONTENT, VISIBLE and ENABLED are handled for any observer; prefix and unit are added
		// only for text observers.
		if (CaseSet.Type.CONTENT.equals(caseSet.getCaseSetType())) {
			final String content = matchingCase != null ? matchingCase.getNewValue() : defaultValue;
			final String resolvedValue = TemplateUtils.resolveValue(internalDevice, content, templateLogics);
			String formatedTextContent = resolvedValue;
			if (isTextRuleObserver) {
				if (numberFormat != null) {
					formatedTextContent = formatValue(resolvedValue);
				}
				formatedTextContent = this.prefix + formatedTextContent + this.unit;

			}

			observer.contentChanged(formatedTextContent);
		} else if (CaseSet.Type.VISIBLE.equals(caseSet.getCaseSetType())) {
			final List<CaseSet> caseSets = TemplateUtils.getCaseSetsByType(this.caseSets, CaseSet.Type.VISIBLE);
			// With several VISIBLE case sets, visibility is computed from all of them together
			// rather than from this set's match.
			if (caseSets.size() > 1) {
				final boolean visibleFlag = TemplateUtils.getCalculatedState(this.caseSets, internalDevice, CaseSet.Type.VISIBLE, templateLogics);
				this.observer.visibleFlagChanged(visibleFlag);
			} else {
				// No matching case means hidden or disabled.
				final boolean visibleFlag = (matchingCase == null) ? false : NumberUtils
						.parseBoolean(matchingCase.getNewValue(), false);
				this.observer.visibleFlagChanged(visibleFlag);
			}
		} else if (CaseSet.Type.ENABLED.equals(caseSet.getCaseSetType())) {
			final boolean enableFlag = matchingCase == null ? false : NumberUtils
					.parseBoolean(matchingCase.getNewValue(), false);
			this.observer.enableFlagChanged(enableFlag);
		} else if (isTextRuleObserver) {
			final TextRuleObserver textRuleObserver = (TextRuleObserver) this.observer;

			if (CaseSet.Type.Value_Content.equals(caseSet.getCaseSetType())) {
				// A missing value is shown as "0"
				String formatedTextContent = (value == null) ? "0" : value;
				if (numberFormat != null) {
					formatedTextContent = formatValue(formatedTextContent);
				}
				formatedTextContent = this.prefix + formatedTextContent + this.unit;
				textRuleObserver.contentChanged(formatedTextContent);
			} else if (CaseSet.Type.COLOR.equals(caseSet.getCaseSetType())) {
				// Assumes a COLOR case always matches; a null matchingCase throws here.
				textRuleObserver.colorChanged(matchingCase.getNewValue());
			}

		} else if (this.isIconRuleObserver) {
			final IconRuleObserver imageRule = (IconRuleObserver) this.observer;
			// Example: value "150" with min 0 and max 100 is reported as 100.
			final int intValue = TemplateUtils.getValueInRange(NumberUtils.parseInteger(value, 0), this.min,
					this.max);

			if (CaseSet.Type.WIDTH.equals(caseSet.getCaseSetType())) {
				imageRule.widthChanged(intValue, this.min, this.max);
			} else if (CaseSet.Type.HEIGHT.equals(caseSet.getCaseSetType())) {
				imageRule.heightChanged(intValue, this.min, this.max);
			} else if (CaseSet.Type.LEFT.equals(caseSet.getCaseSetType())) {
				imageRule.leftChanged(intValue, this.min, this.max);
			} else if (CaseSet.Type.RIGHT.equals(caseSet.getCaseSetType())) {
				imageRule.rightChanged(intValue, this.min, this.max);
			} else if (CaseSet.Type.TOP.equals(caseSet.getCaseSetType())) {
				imageRule.topChanged(intValue, this.min, this.max);
			} else if (CaseSet.Type.BOTTOM.equals(caseSet.getCaseSetType())) {
				imageRule.bottomChanged(intValue, this.min, this.max);
			} else if (CaseSet.Type.CLIP_TOP.equals(caseSet.getCaseSetType())) {
				imageRule.clipTopChanged(intValue, this.min, this.max);
			} else if (CaseSet.Type.CLIP_BOTTOM.equals(caseSet.getCaseSetType())) {
				imageRule.clipBottomChanged(intValue, this.min, this.max);
			} else if (CaseSet.Type.CLIP_LEFT.equals(caseSet.getCaseSetType())) {
				imageRule.clipLeftChanged(intValue, this.min, this.max);
			} else if (CaseSet.Type.CLIP_RIGHT.equals(caseSet.getCaseSetType())) {
				imageRule.clipRightChanged(intValue, this.min, this.max);
			}

		}

		// Checked independently of the chain above, so a shape observer also receives the content,
		// visibility and enabled updates.
		if (observer instanceof ShapeObserver) {
			Log.d(TAG, "call shape-observer on value change; "
					+ caseSet.getCaseSetType().toString());
			final ShapeObserver shapeRule = (ShapeObserver) this.observer;

			final int intValue = NumberUtils.parseInteger(value, 0);

			if (CaseSet.Type.Value_Thickness.equals(caseSet.getCaseSetType())
					|| CaseSet.Type.Thickness.equals(caseSet.getCaseSetType())) {
				// thickness slot
				Log.d(TAG, "shape-thickness changed");
				shapeRule.thicknessChanged(intValue);
			} else if (CaseSet.Type.Value_Margin.equals(caseSet
					.getCaseSetType())
					|| CaseSet.Type.Margin.equals(caseSet.getCaseSetType())) {
				// margin slot
				Log.d(TAG, "shape-margin changed");
				// A matching case's value takes precedence over the raw tag value for the margin.
				if (matchingCase != null) {
					shapeRule.marginChanged(NumberUtils
							.parseInteger(matchingCase.getNewValue()));
				} else {
					shapeRule.marginChanged(intValue);
				}
			} else if (CaseSet.Type.COLOR.equals(caseSet.getCaseSetType())) {
				Log.d(TAG, "shape-color changed");
				// Requires a matching case like the text COLOR branch.
				shapeRule.colorChanged(matchingCase.getNewValue());
			} else if (CaseSet.Type.Value_Red.equals(caseSet
					.getCaseSetType())) {
				// red_slot
				Log.d(TAG, "red_slot; " + intValue);
				shapeRule.slotRedChanged(intValue);
			} else if (CaseSet.Type.Value_Green.equals(caseSet
					.getCaseSetType())) {
				// green_slot
				Log.d(TAG, "green_slot; " + intValue);
				shapeRule.slotGreenChanged(intValue);
			} else if (CaseSet.Type.Value_Blue.equals(caseSet
					.getCaseSetType())) {
				// blue_slot
				Log.d(TAG, "blue_slot; " + intValue);
				shapeRule.slotBlueChanged(intValue);
			} else if (CaseSet.Type.Value_White.equals(caseSet
					.getCaseSetType())) {
				Log.e(TAG, "white_slot; " + intValue);
				shapeRule.slotWhiteChanged(intValue);
			} else if (CaseSet.Type.Value_Alpha.equals(caseSet
					.getCaseSetType())) {
				Log.e(TAG, "alpha_slot; " + intValue);
				shapeRule.slotAlphaChanged(intValue);
			} else if (CaseSet.Type.Value_Knx3byte.equals(caseSet
					.getCaseSetType())) {
				Log.e(TAG, "Knx3byte_slot; " + intValue);
				shapeRule.slotKnx3byteChanged(intValue);
			} else if (CaseSet.Type.Shape_Type.equals(caseSet
					.getCaseSetType())) {
				Log.d(TAG, "shape-type changed");
				shapeRule.typeChanged(GuiShape.Type.value(value));
			}

		}

	}

}
