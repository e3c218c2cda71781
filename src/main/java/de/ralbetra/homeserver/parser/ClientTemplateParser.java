/*
 * Builds in-memory templates from a client template XML document through SAX callbacks.
 * startElement walks the tag path from the templates root down through template, panel or popup,
 * group, element, dynamic child and case, and hands each opening tag to a builder method.
 * endElement stores finished panels and popups in their template and clears group state. The
 * builders share mutable "current" fields (template, container, element, case set, action, logic)
 * and the panel and group enable/visible case sets, so each tag attaches its result to whatever
 * the enclosing tags left there. Each template is registered with the template manager as soon as
 * its opening tag is read.
 */
package de.ralbetra.homeserver.parser;

import android.text.TextUtils;

import de.ralbetra.homeserver.enums.HAlign;
import de.ralbetra.homeserver.enums.VAlign;
import de.ralbetra.homeserver.gridgui.model.Font;
import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiEdit;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiShape;
import de.ralbetra.homeserver.gridgui.model.GuiSlider;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.TemplateManager;
import de.ralbetra.homeserver.template.CommunicationType;
import de.ralbetra.homeserver.template.TemplateLogic;
import de.ralbetra.homeserver.template.TemplateLogicSlot;
import de.ralbetra.homeserver.template.TimerUtils;
import de.ralbetra.homeserver.template.cases.Case;
import de.ralbetra.homeserver.template.cases.CaseSet;
import de.ralbetra.homeserver.template.cases.Operator;
import de.ralbetra.homeserver.template.model.Action;
import de.ralbetra.homeserver.template.model.Container;
import de.ralbetra.homeserver.template.model.Panel;
import de.ralbetra.homeserver.template.model.Popup;
import de.ralbetra.homeserver.template.model.Sensitivity;
import de.ralbetra.homeserver.template.model.Template;
import de.ralbetra.homeserver.template.model.TimerAction;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ClientTemplateParser extends XmlParser {

	private static final String TAG = Log.getLogTag(ClientTemplateParser.class);

	/**
	 * Matches "name.B2-C4": group 1 is the grid name, groups 2 and 3 are the start letter and
	 * number, groups 4 and 5 are the end letter and number; fillElement turns them into row,
	 * column and spans.
	 */
	private static final Pattern GRID_PATTERN = Pattern.compile("(.+)\\.(\\w)(\\d+)-(\\w)(\\d+)");

	/**
	 * Shared manager that receives every parsed template; the constructor empties it.
	 */
	private final TemplateManager templateManager = ManagerFactory.getTemplateManager();

	/**
	 * Stamped on every CaseSet and Action created during a parse; defaults to TAG until
	 * parse(InputStream, CommunicationType) overrides it.
	 */
	private CommunicationType communicationType;

	/**
	 * Action built from the latest action_up/down/repeat tag; selection() attaches its popup case
	 * set here.
	 */
	private Action currentAction;

	/**
	 * Case set that following <case> child tags add their cases to; it stays referenced by the
	 * element it was added to, so later cases still reach that element.
	 */
	private CaseSet currentCaseSet;

	/**
	 * Panel or popup now being filled; null when the last panel had no valid pos or the last popup
	 * had no positive id, and startElement then skips their children.
	 */
	private Container currentContainer;

	/**
	 * Element created by the latest element tag; dynamic child tags and popup actions attach to
	 * it.
	 */
	private GuiElement currentElement;

	private TemplateLogic currentLogic;

	private Template currentTemplate;

	/**
	 * Enable/visible case set of the open <group>; endElement clears it when the group closes.
	 */
	private CaseSet groupCaseSet;

	/**
	 * Enable/visible case set from the open panel's own attributes; elements and actions fall back
	 * to it when they and their group have none.
	 */
	private CaseSet panelCaseSet;

	/**
	 * Client XML Parser
	 *
	 */
	public ClientTemplateParser() {
		//Clear template manager
		templateManager.flush();

		//Make sure communications type is clear
		communicationType = CommunicationType.TAG;
	}

	//region Parser
	/**
	 * Action
	 * Parses attributes for Up, Down or Repeat action
	 *
	 * @param pushType Action push type
	 */
	private void action(Action.PushType pushType) {
		// A new Action per tag; it reads only the attributes of the action tag itself.
		currentAction = new Action();
		currentAction.setCommunicationType(communicationType);	// Set current used communication type

		//Push type; Down, Up or Repeat
		currentAction.setPushType(pushType);

		//Generic action attributes
		currentAction.setSlot(getStringAttribute("slot"));
		// -1 stands for an unset time limit, in the same way that prio falls back to 0.
		currentAction.setFromTime(getIntegerAttribute("from_time", -1));
		currentAction.setToTime(getIntegerAttribute("to_time", -1));
		currentAction.setCopySrc(getStringAttribute("src"));
		currentAction.setValue(getStringAttribute("value"));
		currentAction.setBorder(getStringAttribute("border"));
		currentAction.setPopupId(getStringAttribute("id"));
		currentAction.setTitle(getStringAttribute("title"));
		currentAction.setLen(getStringAttribute("len"));
		currentAction.setPrec(getStringAttribute("prec"));
		currentAction.setUnit(getStringAttribute("unit"));
		currentAction.setMin(getStringAttribute("min"));
		currentAction.setMax(getStringAttribute("max"));
		currentAction.setPinSlot(getStringAttribute("pin_slot"));
		currentAction.setPrio(getIntegerAttribute("prio", 0));
		// Each call replaces the previous enable case set, so the element's own enable/visible
		// slot overrides the group set, which overrides the panel set. A missing set does not
		// replace one set earlier.
		currentAction.setEnableCaseSet(panelCaseSet);
		if (null != groupCaseSet) {
			currentAction.setEnableCaseSet(groupCaseSet);
		}
		CaseSet enableOrVisibleCaseSet = getEnableOrVisibleCaseSet();
		if (null != enableOrVisibleCaseSet) {
			currentAction.setEnableCaseSet(enableOrVisibleCaseSet);
		}

		// Missing type and click attributes default to the NONE entries of the Action type and
		// Sensitivity enums.
		currentAction.setActionType(getStringAttribute("type", Action.Type.NONE.image));

		currentAction.setSensitivity(getIntegerAttribute("click", Sensitivity.NONE.pos));

		//Add action to parent container
		if (currentContainer instanceof Panel) {
			((Panel) currentContainer).addAction(currentAction);
		} else if (currentContainer instanceof Popup && currentElement != null) {
			// In a panel every action belongs to the panel, even when it sits inside a button; in
			// a popup it belongs to the current element, and it is dropped when no element exists
			// yet.
			currentElement.addAction(currentAction);
		}
	}

	/**
	 * Action Down
	 *
	 */
	private void actionDown() {
		action(Action.PushType.DOWN);
	}

	/**
	 * Called for tags below an action tag: raises level one step, so a selection tag opens the
	 * popup case set and the <case> tags below it add to that set.
	 */
	private void actionParser() {
		level++;
		if (isTag("selection")) {

			if (isCurrentTag()) {
				selection();
			} else {
				parseCase();
			}
		} else if (isTag("enable")) {

		}
	}

	/**
	 * Action Repeat
	 *
	 */
	private void actionRepeat() {
		action(Action.PushType.REPEAT);
	}

	/**
	 * Action Up
	 *
	 */
	private void actionUp() {
		action(Action.PushType.UP);
	}

	/**
	 * Only images take position, size and clip case sets. These sets start without cases and carry
	 * just the slot, so other element types ignore these tags. Repeated tags overwrite min_value
	 * and max_value, so the last tag wins.
	 */
	private void addIconCaseSet(GuiElement element, CaseSet.Type type) {
		if (element instanceof GuiImage) {
			GuiImage image = (GuiImage) element;
			String slot = getStringAttribute("slot");
			image.addCaseSet(new CaseSet(slot, type, communicationType));
			image.setMinValue(getStringAttribute("min_value"));
			image.setMaxValue(getStringAttribute("max_value"));
		}
	}

	/**
	 * Button
	 * Parses attributes for Button
	 *
	 */
	private void button() {
		// fillElement must run before the setAttribute calls below; otherwise the injected
		// on_value/from/to attributes would also shape the element's enable/visible case set.
		GuiButton button = new GuiButton();
		fillElement(button);

		//Button type; None, Text, Icon or IconText
		int buttonType = getIntegerAttribute("type", 0);
		// Type 1 is text, 2 icon, 3 icon with text; 0, a missing value or any other number gives
		// NONE.
		switch (buttonType) {
			case 1:
				button.setType(GuiButton.TemplateButtonType.TEXT);
				break;

			case 2:
				button.setType(GuiButton.TemplateButtonType.ICON);
				break;

			case 3:
				button.setType(GuiButton.TemplateButtonType.ICON_TEXT);
				break;

			default:
				button.setType(GuiButton.TemplateButtonType.NONE);
				break;
		}

		//Button attributes
		button.setBackground(getStringAttribute("icon_bg", ""));
		button.setIcon(getStringAttribute("icon", ""));
		button.setIconSelected(getStringAttribute("icon_selected", ""));
		button.setText(getStringAttribute("text", ""));
		button.setSelectedSlot(getStringAttribute("selected_slot", ""));
		button.setSelectedValue(getStringAttribute("selected_value", ""));
		button.setSelectedFrom(getStringAttribute("selected_from", ""));
		button.setSelectedTo(getStringAttribute("selected_to", ""));

		// selected_value takes precedence over selected_from. Both are turned into attributes that
		// createCompareCase reads, so selected_value 5 yields the range [5, 5], and selected_from
		// 10 with selected_to 20 yields [10, 20] with both ends inclusive. A from_type already on
		// the tag would take precedence over on_value there.
		Case selectedCase = null;
		if (getStringAttribute("selected_value") != null) {
			setAttribute("on_value", button.getSelectedValue());
			selectedCase = createCompareCase("true");
		} else if (getStringAttribute("selected_from") != null) {
			setAttribute("from", button.getSelectedFrom());
			setAttribute("to", button.getSelectedTo());

			setAttribute("to_type", "2");		//LESS_OR_EQUAL
			setAttribute("from_type", "2");	//GREATER_OR_EQUAL

			selectedCase = createCompareCase("true");
		}

		if (selectedCase != null) {
			// A case is added only when one of the two selected attributes exists; otherwise the
			// button has no selected case set.
			CaseSet selected = new CaseSet(button.getSelectedSlot(), CaseSet.Type.VISIBLE, communicationType);
			selected.addCase(selectedCase);
			button.setSelectedCaseSet(selected);
		}

		currentElement = button;
		if (null != currentContainer) {
			currentContainer.addElement(currentElement);
		}
	}

	/**
	 * Clip Bottom
	 *
	 */
	private void clipBottom() {
		addIconCaseSet(currentElement, CaseSet.Type.CLIP_BOTTOM);
	}

	/**
	 * Clip Left
	 *
	 */
	private void clipLeft() {
		addIconCaseSet(currentElement, CaseSet.Type.CLIP_LEFT);
	}

	/**
	 * Clip Right
	 *
	 */
	private void clipRight() {
		addIconCaseSet(currentElement, CaseSet.Type.CLIP_RIGHT);
	}

	/**
	 * Clip Top
	 *
	 */
	private void clipTop() {
		addIconCaseSet(currentElement, CaseSet.Type.CLIP_TOP);
	}

	/**
	 * Sorts a tag found inside a panel, popup or group. The plain element tags act only on their
	 * own tag. The _dyn variants, button and shape pass their child tags to dynParser, and the
	 * action tags pass theirs to actionParser.
	 */
	private void containerParser() {
		Log.d(TAG, "+ containerParser");

		if (isTag("icon")) {
			if (isCurrentTag()) {
				icon();
			}
		} else if (isTag("icon_dyn")) {
			if (isCurrentTag()) {
				icon();
			} else {
				dynParser();
			}
		} else if (isTag("text")) {
			if (isCurrentTag()) {
				text();
			}
		} else if (isTag("text_dyn")) {
			if (isCurrentTag()) {
				text();
			} else {
				dynParser();
			}
		} else if (isTag("action_up")) {
			if (isCurrentTag()) {
				actionUp();
			} else {
				actionParser();
			}
		} else if (isTag("action_down")) {
			if (isCurrentTag()) {
				actionDown();
			} else {
				actionParser();
			}
		} else if (isTag("action_repeat")) {
			if (isCurrentTag()) {
				actionRepeat();
			} else {
				actionParser();
			}
		} else if (isTag("button")) {
			if (isCurrentTag()) {
				button();
			} else {
				dynParser();
			}
		} else if (isTag("slider")) {
			if (isCurrentTag()) {
				slider();
			}
		} else if (isTag("edit")) {
			if (isCurrentTag()) {
				edit();
			}
		} else if (isTag("shape")) {
			if (isCurrentTag()) {
				shape();
			} else {
				dynParser();
			}
		}

		Log.d(TAG, "- containerParser");
	}

	/**
	 * Parse 'content', 'margin', 'thickness' or 'color' and their value variants
	 *
	 */
	private void contentOrSimilar() {
		Log.d(TAG, "+ contentOrSimilar");
		// Stays null unless a color tag has a range attribute; the same Case object is then shared
		// by every colour channel set.
		Case rangeCase = null;

		//Optional case_slot attribute
		String caseSlot = getStringAttribute("case_slot");
		// Each kind reads case_slot first; only without it do the value_* slot attributes apply.
		if (isTag(CaseSet.Type.CONTENT.image)) {
			//Case set; content
			if (null != caseSlot) {
				// currentCaseSet stays set after this method, so the <case> child tags that follow
				// fill this set through parseCase.
				currentCaseSet = new CaseSet(caseSlot, CaseSet.Type.CONTENT, communicationType);
			} else {
				// Support for Jung: value_content
				String slot = getStringAttribute(CaseSet.Type.Value_Content.image);
				if (null != slot) {
					currentCaseSet = new CaseSet(slot, CaseSet.Type.Value_Content, communicationType);
				}
			}
		} else if (isTag(CaseSet.Type.Margin.image)) {
			//Case set; margin
			if (null != caseSlot) {
				currentCaseSet = new CaseSet(caseSlot, CaseSet.Type.Margin, communicationType);
			} else {
				//Support Jung; value_margin
				parseSlotAttribute(CaseSet.Type.Value_Margin, null);
			}
		} else if (isTag(CaseSet.Type.Thickness.image)) {
			//Case set; thickness
			if (null != caseSlot) {
				currentCaseSet = new CaseSet(caseSlot, CaseSet.Type.Thickness, communicationType);
			} else {
				//Support Jung; value_thickness
				parseSlotAttribute(CaseSet.Type.Value_Thickness, null);
			}
		} else if (isTag(CaseSet.Type.COLOR.image)) {
			//Case set; color
			if (null != caseSlot) {
				currentCaseSet = new CaseSet(caseSlot, CaseSet.Type.COLOR, communicationType);
			} else {
				//"Support Jung; value_red, value_green, value_blue, value_white, value_knx3byte, value_alpha".
				Integer range = getIntegerAttribute("range");
				// range 255, for example, gives a case that matches values from 0 to 255 inclusive
				// with an empty new value.
				if (null != range) {
					Case.Builder caseBuilder = new Case.Builder();
					caseBuilder.setNewValue("");		//Empty new value
					caseBuilder.setLimits(0, range);
					caseBuilder.setRangeOperators(Operator.GREATER_OR_EQUAL, Operator.LESS_OR_EQUAL);

					rangeCase = caseBuilder.build();
				}

				// Every channel attribute present on the tag gets its own case set; absent ones
				// are skipped.
				parseSlotAttribute(CaseSet.Type.Value_Red, rangeCase);
				parseSlotAttribute(CaseSet.Type.Value_Green, rangeCase);
				parseSlotAttribute(CaseSet.Type.Value_Blue, rangeCase);
				parseSlotAttribute(CaseSet.Type.Value_White, rangeCase);
				parseSlotAttribute(CaseSet.Type.Value_Knx3byte, rangeCase);
				parseSlotAttribute(CaseSet.Type.Value_Alpha, rangeCase);
			}
		}

		// Reached with a set only by the case_slot and value_content branches; parseSlotAttribute
		// has already added its sets and cleared the field.
		if (null != currentCaseSet && null != currentElement) {
			currentElement.addCaseSet(currentCaseSet);
		}

		Log.d(TAG, "- contentOrSimilar");
	}

	/**
	 * Creates a case set for one value_* attribute, adds the optional range case, attaches it to
	 * the current element at once and then clears currentCaseSet, so no <case> children attach to
	 * it.
	 */
	private void parseSlotAttribute(CaseSet.Type slotType, Case rangeCase) {
		Log.d(TAG, "+ parseSlotAttribute\n> slotType  = $1%s\n> rangeCase = $2%s", slotType, rangeCase);

		String slot = getStringAttribute(slotType.image);
		if (null != slot) {
			currentCaseSet = new CaseSet(slot, slotType, communicationType);
			if (rangeCase != null) {
				currentCaseSet.addCase(rangeCase);
			}
			if (null != currentElement) {
				currentElement.addCaseSet(currentCaseSet);
			}
		}
		currentCaseSet = null;

		Log.d(TAG, "- parseSlotAttribute");
	}

	/**
	 * Parse 'Dyn' tags
	 *
	 */
	private void dynParser() {
		Log.d(TAG, "+ dynParser");
		// Moves one level below the element tag, so the checks below test its direct children.
		level++;
		if (isTag(CaseSet.Type.CONTENT.image)) {
			if (isCurrentTag()) {
				contentOrSimilar();
			} else {
				// Tags deeper than the content, color, margin or thickness tag go to parseCase,
				// which looks for <case> one level further down.
				parseCase();
			}
		} else if (isTag(CaseSet.Type.COLOR.image)) {
			if (isCurrentTag()) {
				contentOrSimilar();
			} else {
				parseCase();
			}
		} else if (isTag(CaseSet.Type.Margin.image)) {
			if (isCurrentTag()) {
				contentOrSimilar();
			} else {
				parseCase();
			}
		} else if (isTag(CaseSet.Type.Thickness.image)) {
			if (isCurrentTag()) {
				contentOrSimilar();
			} else {
				parseCase();
			}
		} else if (isTag(CaseSet.Type.VISIBLE.image)) {
			if (isCurrentTag()) {
				visible();
			}
		} else if (isTag(CaseSet.Type.WIDTH.image)) {
			if (isCurrentTag()) {
				width();
			}
		} else if (isTag(CaseSet.Type.HEIGHT.image)) {
			if (isCurrentTag()) {
				height();
			}
		} else if (isTag(CaseSet.Type.LEFT.image)) {
			if (isCurrentTag()) {
				left();
			}
		} else if (isTag(CaseSet.Type.RIGHT.image)) {
			if (isCurrentTag()) {
				right();
			}
		} else if (isTag(CaseSet.Type.TOP.image)) {
			if (isCurrentTag()) {
				top();
			}
		} else if (isTag(CaseSet.Type.CLIP_LEFT.image)) {
			if (isCurrentTag()) {
				clipLeft();
			}
		} else if (isTag(CaseSet.Type.CLIP_RIGHT.image)) {
			if (isCurrentTag()) {
				clipRight();
			}
		} else if (isTag(CaseSet.Type.CLIP_TOP.image)) {
			if (isCurrentTag()) {
				clipTop();
			}
		} else if (isTag(CaseSet.Type.CLIP_BOTTOM.image)) {
			if (isCurrentTag()) {
				clipBottom();
			}
		} else if (isTag("action_up")) {
			if (isCurrentTag()) {
				actionUp();
			}
		} else if (isTag("action_down")) {
			if (isCurrentTag()) {
				actionDown();
			}
		} else if (isTag("action_repeat")) {
			if (isCurrentTag()) {
				actionRepeat();
			}
		}

		Log.d(TAG, "- dynParser");
	}

	/**
	 * Parse Case
	 * Note: Case can either have
	 *  - a 'value' attribute with a value, or
	 *  - an 'ico' attribute with a value
	 */
	private void parseCase() {
		Log.d(TAG, "+ parseCase");
		level++;
		if (isTag("case")) {

			if (isCurrentTag()) {
				if (null != currentCaseSet) {
					String value = null;

					// Each set type reads its case value from a different attribute; for any type
					// not listed, value stays null and no case is added.
					CaseSet.Type currentType = currentCaseSet.getCaseSetType();
					if (CaseSet.Type.CONTENT == currentType || CaseSet.Type.TIMER == currentType) {
						//Handle content type
						value = getStringAttribute("ico");		// "ico" takes precedence over "value"
						if (null == value) {
							value = getStringAttribute("value");
						}
					} else if (CaseSet.Type.COLOR == currentType) {
						//Handle color type
						value = getStringAttribute("color");
					} else if (CaseSet.Type.Margin == currentType || CaseSet.Type.Thickness == currentType) {
						//Handle margin or thickness type
						value = getStringAttribute("value");
					} else if (CaseSet.Type.SELECTION == currentType) {
						//Handle selection type
						value = getStringAttribute("id");
					}

					//Verify we have a value to parse
					if (null != value) {
						// The limits come from this <case> tag's own from/to/on_value attributes;
						// for example <case from_type="2" from="3" to_type="1" to="7" ico="x"/>
						// gives a case for 3 <= v < 7 that yields "x".
						Case c = createCompareCase(value);
						currentCaseSet.addCase(c);
					}
				}
			}
		}

		Log.d(TAG, "- parseCase");
	}

	/**
	 * Edit
	 * Parses attributes for Edit
	 *
	 */
	private void edit() {
		Log.d(TAG, "+ edit");

		// Built like button(), but every edit always gets a Value_Content case set on its slot,
		// which has no cases and carries just the slot.
		GuiEdit edit = new GuiEdit();
		fillElement(edit);

		//Edit type; None, Text, TextInfo
		Integer editType = getIntegerAttribute("type", 0);
		// 1 is text, 2 text with info; any other value gives NONE.
		switch (editType) {
			case 1:
				edit.setType(GuiEdit.TemplateEditType.TEXT);
				break;

			case 2:
				edit.setType(GuiEdit.TemplateEditType.TEXT_INFO);
				break;

			default:
				edit.setType(GuiEdit.TemplateEditType.NONE);
				break;
		}

		//Edit attributes
		edit.setBackground(getStringAttribute("icon_bg", ""));
		edit.setIconDown(getStringAttribute("down_ico", ""));
		edit.setTitle(getStringAttribute("title", ""));
		// Precision and length default to "0", not to the empty string used by the other
		// attributes.
		edit.setPrecision(getStringAttribute("prec", "0"));
		edit.setLength(getStringAttribute("len", "0"));
		edit.setUnit(getStringAttribute("unit", ""));
		edit.setSlot(getStringAttribute("slot", ""));
		edit.setMinValue(getStringAttribute("min", ""));
		edit.setMaxValue(getStringAttribute("max", ""));
		edit.setInfo(getStringAttribute("info", ""));
		edit.setEditable(getStringAttribute("modify", ""));

		edit.addCaseSet(new CaseSet(edit.getSlot(), CaseSet.Type.Value_Content, communicationType));

		currentElement = edit;
		if (null != currentContainer) {
			currentContainer.addElement(currentElement);
		}

		Log.d(TAG, "- end");
	}

	/**
	 * End Element
	 *
	 * @see #endElement(String, String, String)
	 * @inheritDoc
	 * @throws SAXException
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Tags are checked by level, namespace and local name are not used here
		level = 0;

		// Walks the same tag path as startElement, starting from level 0 again for each closing
		// tag.
		if (isTag("templates")) {

			if (isCurrentTag()) {

			}
			level++;
			if (isTag("template")) {
				level++;
				if (isTag("logic")) {

					if (isCurrentTag()) {

					}
				} else if (isTag("panel")) {
					if (null != currentContainer && currentContainer.getId() == 716340) {
						//Nothing to do here
					}

					// The container is registered only at its closing tag, keyed by its own id,
					// after all of its children have been parsed.
					if (isCurrentTag()) {

						if (null != currentTemplate && null != currentContainer) {
							currentTemplate.addPanel(currentContainer.getId(), currentContainer);
						}
					} else {
						level++;
						if (isTag("group") && isCurrentTag()) {
							// Clearing the group set here makes elements after the group fall back
							// to panelCaseSet.
							groupCaseSet = null;
						}
					}
				} else if (isTag("popup")) {
					if (isCurrentTag()) {

						if (null != currentTemplate && null != currentContainer) {
							currentTemplate.addPopup(currentContainer.getId(), currentContainer);
						}
					} else {
						level++;
						if (isTag("group") && isCurrentTag()) {
							groupCaseSet = null;
						}
					}
				}
			}
		}

		// The base handler runs after the checks, so isCurrentTag above still refers to the tag
		// being closed.
		super.endElement(uri, localName, qName);
	}

	/**
	 * Sets position, alignment, font and enable/visible state shared by every element type; it
	 * reads only the attributes of the current tag.
	 */
	private void fillElement(GuiElement element) {
		String layout = getStringAttribute("layout");
		String grid = getStringAttribute("grid", "");
		// "grid+layout" splits into a grid name and a layout; a layout value without "+" keeps the
		// separate grid attribute.
		if (layout != null && layout.contains("+")) {
			String[] split = layout.split("\\+");
			grid = split[0];
			layout = split[1];
		}


		element.setLayout(getLayout(layout));
		element.setCell(getCell(layout, getStringAttribute("cell")));
		element.stretch = "true".equals(getStringAttribute("stretch"));
		// 0 is left, 1 center, 2 right; a missing or other value gives NONE.
		switch (getIntegerAttribute("align", -1)) {
			case 0:
				element.hAlign = HAlign.LEFT;
				break;

			case 1:
				element.hAlign = HAlign.CENTER;
				break;

			case 2:
				element.hAlign = HAlign.RIGHT;
				break;

			default:
				element.hAlign = HAlign.NONE;
				break;
		}
		// The upper-cased v_align text must name a VAlign constant, otherwise valueOf throws
		// IllegalArgumentException; a missing attribute maps to NONE.
		element.vAlign = VAlign.valueOf(getStringAttribute("v_align", "none").toUpperCase());
		String fontId = getStringAttribute("font", "");
		if (null != fontId && !TextUtils.isEmpty(fontId)) {
			element.font = ManagerFactory.getDatabaseManager().getProfileDao()
					.findObjectById(Font.class, fontId);
		}
		element.fontSize = getIntegerAttribute("font_size");

		// Any one of col, row, col_span or row_span switches to explicit placement, and the
		// missing ones default to 0, 0, 1 and 1.
		if (!"".equals(getStringAttribute("col", "") + getStringAttribute("row", "") +
				getStringAttribute("col_span", "") + getStringAttribute("row_span", ""))) {
			element.setGrid(grid);
			element.col = getIntegerAttribute("col", 0);
			element.row = getIntegerAttribute("row", 0);
			element.colSpan = getIntegerAttribute("col_span", 1);
			element.rowSpan = getIntegerAttribute("row_span", 1);
		} else if (grid != null && !TextUtils.isEmpty(grid)) {
			// A grid that does not match the pattern leaves col, row and spans unset.
			Matcher matcher = GRID_PATTERN.matcher(grid);
			if (matcher.matches() && matcher.groupCount() == 5) {
				grid = matcher.group(1);
				// Positions map to odd numbers: column n becomes 2n-1 and row letter L becomes
				// 2(L-'A')+1. For "g.B2-C4": x = 3, y = 3, w = (4-1-1)*2+1 = 5, h = (2-1)*2+1 = 3;
				// "g.A1-A1" gives 1, 1, 1, 1.
				Integer x = ((NumberUtils.parseInteger(matcher.group(3), 0)) - 1) * 2 + 1;
				Integer y = ((matcher.group(2).charAt(0)) - 'A') * 2 + 1;
				Integer w = (NumberUtils.parseInteger(matcher.group(5), 1) - ((x - 1) / 2) - 1) * 2 + 1;
				Integer h = ((matcher.group(4).charAt(0) - 'A') - ((y - 1) / 2)) * 2 + 1;
				element.col = x;
				element.row = y;
				element.colSpan = w;
				element.rowSpan = h;
				element.setGrid(grid);
			}
		}

		// Only one set is added: the element's own enable/visible set first, then the group's,
		// then the panel's.
		CaseSet enableOrVisibleCaseSet = getEnableOrVisibleCaseSet();
		if (null != enableOrVisibleCaseSet) {
			element.addCaseSet(enableOrVisibleCaseSet);
		} else if (null != groupCaseSet) {
			element.addCaseSet(groupCaseSet);
		} else if (null != panelCaseSet) {
			element.addCaseSet(panelCaseSet);
		}
	}

	/**
	 * With a layout such as "main.cell3" the part after the first dot wins over the cell
	 * attribute.
	 */
	private String getCell(String layout, String cell) {
		if (layout != null && !TextUtils.isEmpty(layout) && layout.contains(".")) {
			return layout.split("\\.")[1];
		}

		return cell;
	}

	/**
	 * Builds a range case from the current tag's attributes. It has three modes: explicit
	 * from_type/to_type bounds, an exact on_value, or by default exactly 1. It also serves
	 * attributes that button() injected.
	 */
	private Case createCompareCase(String newValue) {
		Operator fromOperator = Operator.NONE;
		Operator toOperator = Operator.NONE;
		Integer from, to;

		Case.Builder caseBuilder = new Case.Builder();

		String fromTypeValue = getStringAttribute("from_type");
		if (fromTypeValue != null) {
			//Mode 1: Range given by "from_type", "to_type", "from" and "to"
			//Extract all attributes
			int fromType = NumberUtils.parseInteger(fromTypeValue, 1);
			// A missing to_type defaults to 1 (LESS), and an unparsable from_type to 1 (GREATER),
			// so the range is exclusive unless type 2 is given.
			int toType = getIntegerAttribute("to_type", 1);

			//Parse minimum/maximum values
			fromOperator = getFromOperator(fromType);
			toOperator = getToOperator(toType);
			from = getIntegerAttribute("from", Integer.MIN_VALUE);	//Missing "from" means no lower limit
			to = getIntegerAttribute("to", Integer.MAX_VALUE);		//Missing "to" means no upper limit
		} else if (getStringAttribute("on_value") != null) {
			//Mode 2: "on_value" has been used, values for 'from' and 'to' have to be created accordingly
			String onValue = getStringAttribute("on_value");
			fromOperator = Operator.GREATER_OR_EQUAL;
			toOperator = Operator.LESS_OR_EQUAL;

			//If "onValue" is "true" or "false", setting parameters accordingly
			if (null != onValue) {
				// on_value "TRUE" becomes "1", giving [1, 1]; a value that is not a number parses
				// to 0, giving [0, 0].
				String lowercaseOnValue = onValue.toLowerCase(Locale.US);
				if (lowercaseOnValue.equals("true")) {
					onValue = "1";
				} else if (lowercaseOnValue.equals("false")) {
					onValue = "0";
				}
			}

			from = NumberUtils.parseInteger(onValue, 0);
			to = NumberUtils.parseInteger(onValue, 0);
		} else {
			//Mode 0: No attribute has been set
			//Setting parameters to default values
			fromOperator = Operator.GREATER_OR_EQUAL;
			toOperator = Operator.LESS_OR_EQUAL;
			from = 1;
			to = 1;
		}

		caseBuilder.setRangeOperators(fromOperator, toOperator);
		caseBuilder.setLimits(from, to);
		caseBuilder.setNewValue(newValue);

		return caseBuilder.build();
	}

	/**
	 * visible_slot beats enable_slot. A plain slot counts as an enable slot only when the current
	 * tag is an enable tag. The single case comes from createCompareCase, so the same tag's
	 * on_value or from/to decide when the target is enabled or visible; without them it matches 1.
	 */
	private CaseSet getEnableOrVisibleCaseSet() {
		CaseSet enableOrVisibleCaseSet = null;

		CaseSet.Type caseSetType = null;
		String slot = getStringAttribute("enable_slot");
		String visibleSlot = getStringAttribute("visible_slot");
		if (visibleSlot != null) {
			caseSetType = CaseSet.Type.VISIBLE;
			slot = visibleSlot;
		} else if (slot != null) {
			caseSetType = CaseSet.Type.ENABLED;
		} else {
			visibleSlot = getStringAttribute("slot");
			if (visibleSlot != null && isTag("enable")) {
				caseSetType = CaseSet.Type.ENABLED;
				slot = visibleSlot;
			}
		}

		if (null != caseSetType) {
			enableOrVisibleCaseSet = new CaseSet(slot, caseSetType, communicationType);
			enableOrVisibleCaseSet.addCase(createCompareCase("true"));
		}

		return enableOrVisibleCaseSet;
	}

	/**
	 * 1 maps to GREATER, 2 to GREATER_OR_EQUAL; any other number leaves NONE.
	 */
	private Operator getFromOperator(int fromType) {
		Operator fromOperator = Operator.NONE;
		switch (fromType) {
			case 1:
				fromOperator = Operator.GREATER;
				break;

			case 2:
				fromOperator = Operator.GREATER_OR_EQUAL;
				break;
		}
		return fromOperator;
	}

	/**
	 * An empty layout inherits the container's layout, or "" when there is no container;
	 * "main.cell3" yields "main".
	 */
	private String getLayout(String layout) {
		if (layout == null || TextUtils.isEmpty(layout)) {
			if (currentContainer != null) {
				layout = currentContainer.getLayout();
			} else {
				layout = "";
			}
		} else if (layout.contains(".")) {
			layout = layout.split("\\.")[0];
		}

		return layout;
	}

	/**
	 * 1 maps to LESS, 2 to LESS_OR_EQUAL; any other number leaves NONE.
	 */
	private Operator getToOperator(int toType) {
		Operator toOperator = Operator.NONE;
		switch (toType) {
			case 1:
				toOperator = Operator.LESS;
				break;

			case 2:
				toOperator = Operator.LESS_OR_EQUAL;
				break;
		}
		return toOperator;
	}

	private void group() {
		// Null when the group tag has no enable or visible attributes, so elements in it fall back
		// to panelCaseSet.
		groupCaseSet = getEnableOrVisibleCaseSet();
	}

	/**
	 * Height
	 *
	 */
	private void height() {
		addIconCaseSet(currentElement, CaseSet.Type.HEIGHT);
	}

	/**
	 * Icon
	 * Get icon id attribute
	 *
	 */
	private void icon() {
		// Its content is the ico attribute; position and state come from fillElement like other
		// elements.
		currentElement = new GuiImage();
		fillElement(currentElement);
		currentElement.setContent(getStringAttribute("ico"));

		currentContainer.addElement(currentElement);
	}

	/**
	 * Left
	 *
	 */
	private void left() {
		addIconCaseSet(currentElement, CaseSet.Type.LEFT);
	}

	/**
	 * Logic
	 * Parses attributes for logic
	 *
	 */
	private void logic() {

		// Each logic tag starts a new logic; the slot and fix tags that follow add to it in
		// document order.
		currentLogic = new TemplateLogic();
		currentLogic.id = getStringAttribute("id");

		//Operation type; Or, And, XOr, Sum
		String operation = getStringAttribute("operation");
		// An unknown or missing operation or type leaves the TemplateLogic default unchanged; the
		// names are matched ignoring case.
		if (null != operation) {
			Operator parsedOperation = null;
			if (operation.equalsIgnoreCase("or")) {
				parsedOperation = Operator.OR;
			} else if (operation.equalsIgnoreCase("and")) {
				parsedOperation = Operator.AND;
			} else if (operation.equalsIgnoreCase("xor")) {
				parsedOperation = Operator.XOR;
			} else if (operation.equalsIgnoreCase("sum")) {
				parsedOperation = Operator.SUM;
			}

			if (null != parsedOperation) {
				currentLogic.operation = parsedOperation;
			}
		}

		//Data types; Bit, Byte, 2 Byte, 4 Byte
		String type = getStringAttribute("type");
		if (null != type) {
			TemplateLogic.Type parsedType = null;
			if (type.equalsIgnoreCase("bit")) {
				parsedType = TemplateLogic.Type.BIT;
			} else if (type.equalsIgnoreCase("byte")) {
				parsedType = TemplateLogic.Type.BYTE;
			} else if (type.equalsIgnoreCase("2byte")) {
				parsedType = TemplateLogic.Type.BYTE2;
			} else if (type.equalsIgnoreCase("4byte")) {
				parsedType = TemplateLogic.Type.BYTE4;
			}

			if (null != parsedType) {
				currentLogic.type = parsedType;
			}
		}

		// Only the exact lowercase "true" sets inverse.
		currentLogic.inverse = getStringAttribute("inverse", "false").equals("true");

		currentTemplate.addTemplateLogic(currentLogic);
	}

	/**
	 * Logic Fix
	 * Parses a fixed input into current logic
	 *
	 */
	private void logicFix() {
		// Adds a constant input; a fix tag without a value adds nothing.
		if (null != currentLogic) {
			String value = getStringAttribute("value");
			if (null != value) {
				TemplateLogicSlot slot = new TemplateLogicSlot();
				slot.value = value;
				currentLogic.addLogicSlot(slot);
			}
		}
	}

	/**
	 * Logic Slot
	 * Parses a slot input into current logic
	 *
	 */
	private void logicSlot() {
		// Adds an input read from slot id, with its own inverse flag and optional compare value; a
		// slot tag without an id adds nothing.
		if (null != currentLogic) {
			String id = getStringAttribute("id");
			if (null != id) {
				TemplateLogicSlot slot = new TemplateLogicSlot(id);
				slot.inverse = getStringAttribute("inverse", "false").equals("true");
				slot.compareValue = getStringAttribute("compare");
				currentLogic.addLogicSlot(slot);
			}
		}
	}

	/**
	 * Panel
	 *
	 */
	private void panel() {
		// Clearing first means that with no valid pos, currentContainer stays null and
		// startElement ignores the panel's children.
		currentContainer = null;
		panelCaseSet = null;
		groupCaseSet = null;

		//Get panel attributes
		String layout = getStringAttribute("layout");
		// pos is 1-based in the XML: pos 1 gives panel index 0, and a missing pos or pos 0 gives
		// -1, so no panel is created.
		int posInt = getIntegerAttribute("pos", 0) - 1;
		int clickInt = getIntegerAttribute("click", 0);

		if (posInt != -1) {
			Panel panel = new Panel(posInt);
			panel.setLayout(layout);

			Sensitivity sensitivity;
			// 0 is none, 1 full, 2 left, 3 right, 4 left and right; other values give NONE.
			switch (clickInt) {
				case 0:
					sensitivity = Sensitivity.NONE;
					break;

				case 1:
					sensitivity = Sensitivity.FULL;
					break;

				case 2:
					sensitivity = Sensitivity.LEFT;
					break;

				case 3:
					sensitivity = Sensitivity.RIGHT;
					break;

				case 4:
					sensitivity = Sensitivity.LEFT_AND_RIGHT;
					break;

				default:
					sensitivity = Sensitivity.NONE;
					break;
			}

			panel.setSensitivity(sensitivity);

			String usedParam = getStringAttribute("used_param");
			String usedOn = getStringAttribute("used_on");

			panel.setUsedParam(usedParam);
			// A missing or non-numeric used_on becomes 0.
			panel.setUsedOn(NumberUtils.parseInteger(usedOn, 0));

			// Read from the panel tag itself; it applies to every element and action of this panel
			// unless a group or the element has its own set.
			panelCaseSet = getEnableOrVisibleCaseSet();
			currentContainer = panel;
		}
	}

	@Override
	public void parse(InputSource inputSource) {
		try {
			// Parse errors are logged, not thrown; templates already added to the manager keep
			// whatever was parsed before the error.
			sp.parse(inputSource, this);
		} catch (SAXException | IOException e) {
			Log.e(TAG, "LOG00750:", e);
		}
	}

	/**
	 * Parse
	 *
	 * @param input        Input stream to be parsed
	 * @param communication The communication type
	 */
	public void parse(InputStream input, CommunicationType communication) {
		// Set before parsing starts, so every CaseSet and Action created during this parse carries
		// it.
		communicationType = communication;
		parse(input);
	}

	/**
	 * Popup
	 *
	 */
	private void popup() {
		// Unlike panel(), a popup clears all element, logic, case set and action state, so nothing
		// from the previous container leaks in.
		currentContainer = null;
		currentElement = null;
		currentLogic = null;
		panelCaseSet = null;
		groupCaseSet = null;
		currentCaseSet = null;
		currentAction = null;

		//Extract attributes
		int id = getIntegerAttribute("id", 0);
		String layout = getStringAttribute("layout", "");
		String background = getStringAttribute("ico", "");
		String closeSlot = getStringAttribute("close_slot", "");

		// Popups need a positive id; otherwise currentContainer stays null and the popup's
		// children are ignored.
		if (id > 0) {
			Popup popup = new Popup(id);
			popup.setLayout(getLayout(layout));
			popup.cell = getCell(layout, "");
			popup.background = background;
			popup.grid = getStringAttribute("grid");

			if (null != closeSlot && !TextUtils.isEmpty(closeSlot)) {
				// The close set watches close_slot with a case from the popup tag's own
				// attributes, matching 1 by default.
				CaseSet closeCaseSet = new CaseSet(closeSlot, CaseSet.Type.CONTENT, communicationType);
				closeCaseSet.addCase(createCompareCase("true"));
				popup.setCloseCaseSet(closeCaseSet);
			}

			currentContainer = popup;
		}
	}

	/**
	 * Reset current data
	 */
	private void resetCurrentTemplate() {
		// Clears every per-template field so that state from the previous template cannot attach
		// to the new one.
		currentTemplate = null;
		currentContainer = null;
		currentElement = null;
		currentLogic = null;

		panelCaseSet = null;
		groupCaseSet = null;

		currentCaseSet = null;
		currentAction = null;
	}

	/**
	 * Right
	 *
	 */
	private void right() {
		addIconCaseSet(currentElement, CaseSet.Type.RIGHT);
	}

	private void selection() {
		// The set opened here receives a case per <case id="..."> child through parseCase, mapping
		// slot values to popup ids.
		String caseSlot = getStringAttribute("case_slot");
		currentCaseSet = new CaseSet(caseSlot, CaseSet.Type.SELECTION, communicationType);
		if (null != currentCaseSet) {
			currentAction.setPopupCaseSet(currentCaseSet);
		}
	}

	/**
	 * Shape
	 * Parses attributes for Shape
	 *
	 */
	private void shape() {
		Log.d(TAG, "+shape");
		GuiShape shape = new GuiShape();

		fillElement(shape);

		// Defaults: rectangle, no fill, color 0x80FF00FF, margin and thickness 0.
		String type = getStringAttribute("type", GuiShape.Type.Rectangle.image);
		Boolean fill = getBooleanAttribute("fill", false);
		int color = getColorAttribute("color", 0x80FF00FF);
		Integer margin = getIntegerAttribute("margin", 0);
		Integer thickness = getIntegerAttribute("thickness", 0);

		shape.setType(type);
		shape.enableFill(fill);
		shape.setColor(color);
		// Margin and thickness are narrowed to short, so values beyond its range wrap.
		shape.setMargin(margin.shortValue());
		shape.setThickness(thickness.shortValue());

		currentElement = shape;
		if (null != currentContainer) {
			currentContainer.addElement(currentElement);
		}

		Log.d(TAG, "- shape\n shape = %1$s", shape);
	}

	/**
	 * Slider
	 * Parses attributes for Slider
	 *
	 */
	private void slider() {
		GuiSlider slider = new GuiSlider();
		fillElement(slider);

		CaseSet.Type caseType;
		int sliderType = getIntegerAttribute("type", 0);
		// The slider type also picks the case set type: 1 bottom-up with BOTTOM, 2 top-down with
		// TOP, 3 left-right with LEFT, 4 right-left with RIGHT, and any other value NONE with TOP.
		switch (sliderType) {
			case 1:
				caseType = CaseSet.Type.BOTTOM;
				slider.setType(GuiSlider.TemplateSliderType.BOTTOM_UP);
				break;

			case 2:
				caseType = CaseSet.Type.TOP;
				slider.setType(GuiSlider.TemplateSliderType.TOP_DOWN);
				break;

			case 3:
				caseType = CaseSet.Type.LEFT;
				slider.setType(GuiSlider.TemplateSliderType.LEFT_RIGHT);
				break;

			case 4:
				caseType = CaseSet.Type.RIGHT;
				slider.setType(GuiSlider.TemplateSliderType.RIGHT_LEFT);
				break;

			default:
				caseType = CaseSet.Type.TOP;
				slider.setType(GuiSlider.TemplateSliderType.NONE);
				break;
		}

		//In the client the sliders are always slidable
		slider.setSlideable(true);

		//Slider attributes
		slider.setBackground(getStringAttribute("icon_bg", ""));
		slider.setIconBar(getStringAttribute("icon_bar", ""));
		slider.setIconKnob(getStringAttribute("icon_knob", ""));
		slider.setSlot(getStringAttribute("slot", ""));
		slider.setMinValue(getStringAttribute("min", ""));
		slider.setMaxValue(getStringAttribute("max", ""));
		slider.setStepSize(getStringAttribute("step", ""));

		// The case set holds only the slot; it has no cases.
		slider.addCaseSet(new CaseSet(slider.getSlot(), caseType, communicationType));
		currentElement = slider;

		if (null != currentContainer) {
			currentContainer.addElement(currentElement);
		}
	}

	/**
	 * Start Element
	 *
	 * @see #startElement(String, String, String, Attributes)
	 * @inheritDoc
	 * @throws SAXException
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// The base handler runs first so the tag checks below include the tag now opening.
		super.startElement(uri, localName, qName, atts);

		// Each check looks at the tag path at depth level, which starts at the root and is raised
		// by one for each step inward.
		level = 0;
		//Root level for client template file; <templates>
		//All parsing starts from here
		if (isTag("templates")) {
			level++;		//Increases level to include only sub levels of <templates>
			if (isTag("template")) {
				if (isCurrentTag()) {
					template();		// Template ID is required!
				} else if (null != currentTemplate) {
					level++;	//Includes only sub levels of current template (ignoring all other templates)
					if (isTag("panel")) {
						if (isCurrentTag()) {
							panel();	//Panel can be "groupless"
						} else if (null != currentContainer) {
							level++;
							if (isTag("group")) {
								if (isCurrentTag()) {
									group();
								}

								// The level is raised even when the group tag itself is current,
								// so elements inside a group are found one level deeper than
								// elements directly in the panel.
								level++;
							}

							containerParser();
						}
					} else if (isTag("timer")) {
						if (isCurrentTag()) {
							timer();
						} else {
							level++;
							if (isTag("action") && isCurrentTag()) {
								timerAction();
							}
						}
					} else if (isTag("logic")) {
						if (isCurrentTag()) {
							logic();
						} else {
							level++;
							if (isTag("slot")) {
								if (isCurrentTag()) {
									logicSlot();
								}
							} else if (isTag("fix")) {
								if (isCurrentTag()) {
									logicFix();
								}
							}
						}
					} else if (isTag("popup")) {
						if (isCurrentTag()) {
							popup();
						} else if (null != currentContainer) {
							level++;
							if (isTag("group")) {
								if (isCurrentTag()) {
									group();
								}

								level++;
							}

							containerParser();
						}
					}
				}
			}
		}
	}

	/**
	 * Template
	 * Parses attributes (id) for template
	 *
	 */
	private void template() {
		resetCurrentTemplate();
		
		String id = getStringAttribute("id");
		if (null != id) {
			currentTemplate = new Template(id);

			// Each template starts with the timer panel from TimerUtils under key 2, before any
			// panel from the XML.
			currentTemplate.addPanel(2, TimerUtils.getTimerPanel());

			// Registered at once, while still empty; the panels, popups, timers and logic parsed
			// later are added to the same object.
			if (null != templateManager) {
				templateManager.addTemplate(currentTemplate);
			}
		}
	}

	/**
	 * Text
	 * Parses attributes for text
	 *
	 */
	private void text() {
		GuiText text = new GuiText();
		fillElement(text);

		//Text attributes
		text.setContent(getStringAttribute("value"));
		// Unlike len and unit, prec has no default and may be null.
		text.setPrecision(getStringAttribute("prec"));
		text.setLength(getStringAttribute("len", "0"));
		text.setUnit(getStringAttribute("unit", ""));
		text.setPrefix(getStringAttribute("prefix", ""));
		text.multiline = getBooleanAttribute("multiline", false);

		currentElement = text;

		if (null != currentContainer) {
			currentContainer.addElement(currentElement);
		}
	}

	/**
	 * Timer
	 * Parses pin_slot attribute for timer
	 *
	 */
	private void timer() {
		String pinSlot = getStringAttribute("pin_slot");
		// An empty or missing pin_slot is ignored.
		if (null != pinSlot && !TextUtils.isEmpty(pinSlot)) {
			currentTemplate.addTimerPinSlot(pinSlot);
		}
	}

	/**
	 * Timer Action
	 * Parses attributes for timer action
	 *
	 */
	private void timerAction() {
		String timerText = getStringAttribute("text");
		String secondTimerText = getStringAttribute("second_text");
		String usedParam = getStringAttribute("used_param");
		String usedOn = getStringAttribute("used_on");

		TimerAction timerAction = new TimerAction(timerText, secondTimerText);

		//Add visibility param if used_param and used_on are set
		if (null != usedParam && null != usedOn) {
			timerAction.setVisibilityParam(usedParam, usedOn);
		}

		currentTemplate.addTimerAction(timerAction);
	}

	/**
	 * Top
	 *
	 */
	private void top() {
		addIconCaseSet(currentElement, CaseSet.Type.TOP);
	}

	/**
	 * Visible
	 * Parses visibility for current element
	 *
	 */
	private void visible() {
		// The case comes from this tag's attributes, matching 1 unless on_value or from/to say
		// otherwise.
		String slot = getStringAttribute("slot");
		currentCaseSet = new CaseSet(slot, CaseSet.Type.VISIBLE, communicationType);
		currentCaseSet.addCase(createCompareCase("true"));

		if (currentElement != null) {
			currentElement.addCaseSet(currentCaseSet);
		}

		// Cleared so that later <case> tags cannot add to this visibility set.
		currentCaseSet = null;
	}

	/**
	 * Width
	 *
	 */
	private void width() {
		addIconCaseSet(currentElement, CaseSet.Type.WIDTH);
	}
	//endregion

	@Override
	public String toString() {
		// Lists the base parser and all parse state, including the current objects, for logging.
		return "ClientTemplateParser{"
				+ "\nsuper=" + super.toString()
				+ ",\ntemplateManager=" + templateManager
				+ ",\ncommunicationType=" + communicationType
				+ ",\ncurrentAction=" + currentAction
				+ ",\ncurrentCaseSet=" + currentCaseSet
				+ ",\ncurrentContainer=" + currentContainer
				+ ",\ncurrentElement=" + currentElement
				+ ",\ncurrentLogic=" + currentLogic
				+ ",\ncurrentTemplate=" + currentTemplate
				+ ",\ngroupCaseSet=" + groupCaseSet
				+ ",\npanelCaseSet=" + panelCaseSet
				+ '}';
	}
}
