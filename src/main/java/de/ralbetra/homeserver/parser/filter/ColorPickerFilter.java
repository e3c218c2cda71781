/*
 * Injects generated colour popups into a SAX stream as it passes through. When a template element
 * with id 1-120 starts, the filter reads the resource at resourcePath into a DOM once for each of
 * three popup types and takes the first element whose type attribute contains that type name. Ten
 * slot attributes of that element are copied into the shared slotValues map. A fixed list of
 * builder methods is then invoked by name, each returning popup markup as a string. That markup is
 * parsed and replayed element by element as SAX start and end events, so the popups appear as
 * children of the template element, ahead of its own content.
 */
package de.ralbetra.homeserver.parser.filter;

import de.ralbetra.homeserver.manager.FileManager;
import de.ralbetra.homeserver.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * This filters the popups for the color picker and adds new ones, which are created during runtime.
 */
public class ColorPickerFilter extends XMLFilterImpl {

	/**
	 * Opens the resource stream that getNodeByType parses; the resource is read afresh for every
	 * popup type.
	 */
	private final FileManager fileManager;
	/**
	 * Path of the XML resource whose elements supply the slot attribute values for the builders.
	 */
	private final String resourcePath;
	/**
	 * Shared between addSlot and the builders. addColorPickerXmlForType refills all ten keys for
	 * each type before invoking any builder, so a builder sees only the current template node's
	 * values, with null for attributes that node lacks.
	 */
	private final Map<String, String> slotValues;
	private static final String logTag = LogUtil.getTag(ColorPickerFilter.class);

	/**
	 * No work happens here; the resource is read only once the matching template element arrives
	 * in startElement.
	 */
	public ColorPickerFilter(FileManager fileManager, String resourcePath) {
		super();
		this.fileManager = fileManager;
		this.resourcePath = resourcePath;
		slotValues = new HashMap<String, String>();
	}

	/**
	 * Parses a generated popup string with a default factory. Any exception, including malformed
	 * markup, yields null, so addPopup drops that popup without emitting anything.
	 */
	private Document XmlStringToDocument(String xml) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document doc = null;
		try {
			doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// ignore, an unparsable popup is skipped
		}
		return doc;
	}

	/**
	 * Builds and emits every popup for one template type. The slot map must be filled before the
	 * builder loop, because each builder reads its slot names from it. A null node means the
	 * resource could not be read, could not be parsed, or had no matching element; in that case
	 * nothing is emitted.
	 */
	private void addColorPickerXmlForType(String type) {
		Node node = getNodeByType(type);
		if (node != null) {
			// Each name is both the attribute read from the template node and the map key the
			// builders look up. An absent attribute is stored as null, which String.format and
			// concatenation in the builders turn into the text null.
			for (String name : Arrays.asList("hs4byte_slot", "hs4byte_slot_rm", "set_storage_slot", "get_storage_slot", "storage_recall_slot",
					"storage_save_slot", "colorspace", "slidermode", "slider_white", "storage_pin_slot")) {
				addSlot(name, node);
			}
			List<String> methodList;
			// popup_colorpicker yields fifteen popups: eight picker variants, six slider variants
			// and the edit pad. popup_colordimmer yields four. Any other type, here
			// popup_colorpad, yields only the read-only pad.
			if (type.equals("popup_colorpicker")) {
				methodList = Arrays.asList("popupColorpickerSaturationHsb", "popupColorpickerSaturationHsl", "popupColorpickerSaturationWhiteHsb",
						"popupColorpickerSaturationWhiteHsl", "popupColorpickerBrightnessHsb", "popupColorpickerBrightnessHsl",
						"popupColorpickerBrightnessWhiteHsb", "popupColorpickerBrightnessWhiteHsl", "popupColorsliderRgbHsb", "popupColorsliderRgbHsl",
						"popupColorsliderRgbwSaturationHsb", "popupColorsliderRgbwSaturationHsl", "popupColorsliderRgbwBrightnessHsb",
						"popupColorsliderRgbwBrightnessHsl", "popupColorpadEdit");
			} else {
				if (type.equals("popup_colordimmer")) {
					methodList = Arrays.asList("popupColordimmerHsb", "popupColordimmerHsl", "popupColordimmerWhiteHsl", "popupColordimmerWhiteHsb");
				}

				else {
					methodList = Arrays.asList("popupColorpadRead");
				}
			}
			// Builders run in list order, and their popups are emitted downstream in that same
			// order.
			for (String methodName : methodList) {
				try {
					// Builders are looked up by name with a single Map parameter, so renaming one
					// or changing its signature is not caught at compile time; only a log line
					// appears. getDeclaredMethod on getClass() searches the runtime class's own
					// declarations, so these private builders are found only when this filter is
					// not subclassed.
					Method method = getClass().getDeclaredMethod(methodName, Map.class);
					method.setAccessible(true);
					// A failure in lookup, access, invocation or the cast lands in the catch
					// below. The catch logs and moves on to the next builder, so one failing
					// builder does not stop the rest.
					addPopup((String) method.invoke(this, slotValues));
				} catch (Exception e) {
					LogUtil.error(logTag, "ERROR - not method found for name " + methodName);
				}
			}
		}
	}

	/**
	 * Replays only the children of the parsed root. The wrapping popups element of each builder's
	 * string is therefore not emitted, and the popup elements become the top level of what is
	 * injected.
	 */
	private void addPopup(String code) {
		Document doc = XmlStringToDocument(code);
		if (doc != null) {
			process(doc.getDocumentElement());
		}
	}

	/**
	 * Overwrites any value left from an earlier type, so values never carry over between
	 * templates.
	 */
	private void addSlot(String slotName, Node templateNode) {
		slotValues.put(slotName, getValueForNodeAttribute(templateNode, slotName));
	}

	/**
	 * Copies DOM attributes into a SAX attribute list with an empty namespace URI and an empty
	 * type. The attribute's node name serves as both local and qualified name, so downstream
	 * checks on the local name see the plain name.
	 */
	private AttributesImpl getAttributes(Node node) {
		AttributesImpl atts = new AttributesImpl();
		for (int i = 0; i < node.getAttributes().getLength(); i++) {
			Node current = node.getAttributes().item(i);
			String name = current.getNodeName();
			atts.addAttribute("", name, name, "", current.getNodeValue());
		}
		return atts;
	}

	/**
	 * Re-reads and parses the whole resource on every call, then returns the first element in
	 * document order whose type attribute contains the given text. contains is a substring match,
	 * so popup_colorpad would also match an element typed popup_colorpad_edit if that one came
	 * first.
	 */
	private Node getNodeByType(String type) {
		final String xpathExpression = String.format("//*[contains(@type,'%s')]", type);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Node result = null;
		InputStream is = null;
		try {
			is = new BufferedInputStream(fileManager.getInputStream(resourcePath), 4096);
			Document doc = factory.newDocumentBuilder().parse(is);
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression expr = xpath.compile(xpathExpression);
			result = (Node) expr.evaluate(doc, XPathConstants.NODE);
		} catch (Exception e) {
			// Any read, parse or XPath failure is treated like no match, so the caller emits
			// nothing for this type.
			result = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return result;
	}

	/**
	 * Returns null when the attribute is absent, not the empty string that the DOM getAttribute
	 * would give.
	 */
	private String getValueForNodeAttribute(Node node, String attributeName) {
		String result = null;
		Node nameNode = node.getAttributes().getNamedItem(attributeName);
		if (nameNode != null) {
			result = nameNode.getNodeValue();
		}
		return result;
	}

	/**
	 * Builds a picker popup with a gradient bar and slider on row 1, a colour wheel with a
	 * circular slider on rows 2 to 5, and four buttons on row 6. Slot references follow the
	 * pattern r=<hs4byte_slot_rm>+<mode>|w=<hs4byte_slot>+<mode>|u=<id>.
	 */
	private String popupColorPicker(Map<String, String> slots, boolean hasWhite, boolean sbsChannel, boolean hsl, String id) {

		String hs4ByteSlot = slots.get("hs4byte_slot");
		String hs4ByteSlotRm = slots.get("hs4byte_slot_rm");
		String setStorageSlot = slots.get("set_storage_slot");
		String getStorageSlot = slots.get("get_storage_slot");
		String storageRecallSlot = slots.get("storage_recall_slot");
		String storageSaveSlot = slots.get("storage_save_slot");
		String pinSlot = slots.get("storage_pin_slot");

		String slidermode = slots.get("slidermode");
		String slider_white = slots.get("slider_white");

		String modeSlider;
		// sbsChannel chooses saturation over brightness, hasWhite adds the ignore_white part, and
		// hsl appends _hsl. For example, hasWhite true, sbsChannel false and hsl true give
		// brightness_ignore_white_hsl.
		if (!sbsChannel) {
			if (!hasWhite) {
				modeSlider = hsl ? "brightness_hsl" : "brightness";
			} else {
				modeSlider = hsl ? "brightness_ignore_white_hsl" : "brightness_ignore_white";
			}
		} else {
			if (!hasWhite) {
				modeSlider = hsl ? "saturation_hsl" : "saturation";
			} else {
				modeSlider = hsl ? "saturation_ignore_white_hsl" : "saturation_ignore_white";
			}

		}

		String modeRm = hsl ? "hue_hsl" : "hue";
		// With hs4byte_slot s, hs4byte_slot_rm m and id p, a saturation HSB picker gets
		// r=m+saturation|w=s+saturation|u=p.
		String refV1 = "r=" + hs4ByteSlotRm + "+" + modeSlider + "|w=" + hs4ByteSlot + "+" + modeSlider + "|u=" + id;
		String refH1 = "r=" + hs4ByteSlotRm + "+" + modeRm + "|w=" + hs4ByteSlot + "+" + modeRm + "|u=" + id;
		String ref1 = "r=" + hs4ByteSlotRm + "+" + "full|w=" + hs4ByteSlot + "+" + "full|u=" + id;

		// Each builder wraps its popup in a popups root, which addPopup strips off before
		// replaying.
		String code = String.format("<popups><popup id='%s' layout='pop_green.form' ico='tpl_pop_bg'>", id);

		code += "<text layout='pop_green.caption' value='$$_title' />";

		// main color bar
		code += String.format(
				"<shape grid='grid1.A1-H1' type='%s' hg_margin_top_hg='1' hg_margin_left_hg='%s' fill='true' hg_corner_radius_hg='%s' hg_gradient_type_hg='%s' hg_colorspace_hg='%s'>",
				"rectangle", 15, 8, sbsChannel ? "saturation" : "brightness", hsl ? 0 : 1);
		// The shape above takes its gradient type from sbsChannel and sets hg_colorspace_hg to 0
		// for HSL and 1 otherwise. Every builder uses the same 0/1 rule. This colour element gets
		// both raw slot names unchanged.
		code += String.format("<color range='100' hs4byte_slot='%s' hs4byte_slot_rm='%s' />", hs4ByteSlot, hs4ByteSlotRm);
		code += "</shape>";
		// The bar's slider spans 0 to 100 in steps of 1 and is bound to refV1, so its mode matches
		// the gradient drawn beneath it.
		code += String.format(
				"<slider layout='slider' grid='grid1.A1-H1' type='1' can_slide='true' slot='%s' "
						+ "min='0' max='100' step='1' hg_fill_hg='true' />", refV1);

		// color wheel
		code += "<shape grid='grid1.A2-H5' type='circle' thickness='0' margin='1' fill='true'>";
		code += String.format("<color range='100' hs4byte_slot='%s' hs4byte_slot_rm='%s' />", hs4ByteSlot, hs4ByteSlotRm);
		code += "</shape>";
		code += "<icon grid='grid1.A2-H5' ico='tpl_colpick_ring' />";
		// The wheel's slider covers 0 to 360 and is bound directly to the hs4byte_slot_rm value,
		// with no mode suffix.
		code += String.format(
				"<circular_slider layout='slider' grid='grid1.A2-H5' type='1' can_slide='true' slot='%s' "
						+ "min='0' max='360' step='1' />", hs4ByteSlotRm);

		// buttons
		code += "<button layout='grid1.A6-B6+pop_btn_1' type='2' icon='tpl_pop_ico_slider'>";
		// Passes the template's slidermode and slider_white values through to the slider popup
		// action.
		code += String.format(
				"<action_up type='popup_colorslider' id='%s' storage_pin_slot='slot_pin' slot_definition='$par_knx3byte' slidermode='%s' "
						+ "hg_colorspace_hg='$par_colorspace' slider_white='%s'/>", "hg_popup_color_slider_rgb_hsb", slidermode, slider_white);
		code += "</button>";
		code += "<button layout='grid1.C6-D6+pop_btn_1' type='2' icon='tpl_pop_ico_save'>";
		// Hands all storage slots to the edit pad action. The template's storage_pin_slot is
		// passed under the attribute name pin_slot.
		code += String.format(
				"<action_up type='popup_colorpad_edit' id='1' hs4byte_slot='%s' hs4byte_slot_rm='%s' "
						+ "get_storage_slot='%s' storage_recall_slot='%s' set_storage_slot='%s' storage_save_slot='%s' pin_slot='%s' />",
				hs4ByteSlot, hs4ByteSlotRm, getStorageSlot, storageRecallSlot, setStorageSlot, storageSaveSlot, pinSlot);
		code += "</button>";
		code += "<button layout='grid1.E6-F6+pop_btn_1' type='2' icon='tpl_pop_ico_pad'>";
		code += String.format(
				"<action_up type='popup_colorpad' id='1' hs4byte_slot='%s' hs4byte_slot_rm='%s' get_storage_slot='%s' " + "storage_recall_slot='%s'/>",
				hs4ByteSlot, hs4ByteSlotRm, getStorageSlot, storageRecallSlot);
		code += "</button>";
		code += "<button layout='pop_btn_ok' grid='grid1.G6-H6' type='1' text='#OK'>";
		code += String.format("<action_up type='close' popupId='%s' />", id);
		code += "</button>";

		code += "</popup></popups>";
		return code;
	}

	/**
	 * Builds a dimmer popup with minus and plus step buttons on rows 1 and 2, a brightness bar
	 * with slider on row 3, a colour preview on row 4, a pad button on row 5 and OK on row 6.
	 */
	private String popupColordimmer(Map<String, String> slots, boolean hsl, String id) {
		String hs4ByteSlot = slots.get("hs4byte_slot");
		String hs4ByteSlotRm = slots.get("hs4byte_slot_rm");
		String getStorageSlot = slots.get("get_storage_slot");
		String storageRecallSlot = slots.get("storage_recall_slot");

		// Only hsl changes the mode here: brightness_hsl versus brightness.
		String modeSlider = hsl ? "brightness_hsl" : "brightness";
		String modeRef_1 = "full";

		String refSlider = "r=" + hs4ByteSlotRm + "+" + modeSlider + "|w=" + hs4ByteSlot + "+" + modeSlider + "|u=" + id;
		String ref1 = "r=" + hs4ByteSlotRm + "+" + modeRef_1 + "|w=" + hs4ByteSlot + "+" + modeRef_1 + "|u=" + id;

		String code = String.format("<popups><popup id='%s' layout='pop_green.form' ico='tpl_pop_bg'>", id);

		code += "<text layout='pop_green.caption' value='$$_title' />";

		// buttons
		code += "<button layout='grid1.D1-E1+pop_btn_1' type='2' icon='tpl_pop_ico_minus'>";
		// Steps through the same reference as the slider. The border is 0 here and 100 on the plus
		// button, matching the slider's 0 to 100 range.
		code += String.format("<action_repeat type='step_down' border='0' slot='%s' def_value='1' />", refSlider);
		code += "</button>";

		code += "<button layout='grid1.D2-E2+pop_btn_1' type='2' icon='tpl_pop_ico_plus'>";
		code += String.format("<action_repeat type='step_up' border='100' slot='%s' def_value='1' />", refSlider);
		code += "</button>";

		code += String.format(
				"<shape grid='grid1.A3-H3' type='%s' hg_margin_top_hg='1' hg_margin_left_hg='%s' fill='true' hg_corner_radius_hg='%s' "
						+ "hg_gradient_type_hg='brightness' hg_colorspace_hg='%s'>", "rectangle", 15, 8, hsl ? 0 : 1);
		// Unlike the picker, both colour attributes receive ref1, the full-mode reference, instead
		// of the raw slot names.
		code += String.format("<color range='100' hs4byte_slot='%s' hs4byte_slot_rm='%s' />", ref1, ref1);
		code += "</shape>";
		code += String.format(
				"<slider layout='slider' grid='grid1.A3-H3' type='1' can_slide='true' slot='%s' min='0' max='100' " + "step='1' hg_fill_hg='true' />",
				refSlider);

		// A button with no action sits in the preview cell that the shape below draws into.
		code += "<button layout='grid1.D4-E4+pop_btn_1' type='2' />";

		code += "<shape grid='grid1.D4-E4' type='rectangle' thickness='2' margin='4' fill='true'>";
		code += String.format("<color range='100' hs4byte_slot='%s' hs4byte_slot_rm='%s' />", ref1, ref1);
		code += "</shape>";
		code += "<button layout='grid1.D5-E5+pop_btn_1' type='2' icon='tpl_pop_ico_pad'>";
		code += String.format(
				"<action_up type='popup_colorpad' id='1' hs4byte_slot='%s' hs4byte_slot_rm='%s' get_storage_slot='%s' " + "storage_recall_slot='%s'/>",
				hs4ByteSlot, hs4ByteSlotRm, getStorageSlot, storageRecallSlot);
		code += "</button>";
		code += "<button layout='pop_btn_ok' grid='grid1.D6-E6' type='1' text='#OK'>";
		code += String.format("<action_up type='close' popupId='%s' />", id);
		code += "</button>";

		code += "</popup></popups>";

		return code;
	}

	private String popupColordimmerHsb(Map<String, String> slots) {
		return popupColordimmer(slots, false, "hg_popup_color_dimmer_hsb");
	}

	private String popupColordimmerHsl(Map<String, String> slots) {
		return popupColordimmer(slots, true, "hg_popup_color_dimmer_hsl");
	}

	/**
	 * Builds a dimmer with a brightness bar ignoring white on row 2, stepped by the buttons on row
	 * 1. It also has a preview on row 3 and a white slider on row 4, with its own step buttons on
	 * row 5. Pad and OK buttons sit on row 6.
	 */
	private String popupColordimmerWhite(Map<String, String> slots, boolean hsl, String id) {
		String hs4ByteSlot = slots.get("hs4byte_slot");
		String hs4ByteSlotRm = slots.get("hs4byte_slot_rm");
		String getStorageSlot = slots.get("get_storage_slot");
		String storageRecallSlot = slots.get("storage_recall_slot");

		String modeSlider = hsl ? "brightness_ignore_white_hsl" : "brightness_ignore_white";
		String modeRef1 = "white";
		String modeRef2 = "full";

		String refSlider = "r=" + hs4ByteSlotRm + "+" + modeSlider + "|w=" + hs4ByteSlot + "+" + modeSlider;
		// Uses the white mode, so the row 4 slider and row 5 buttons act on white. refSlider uses
		// brightness_ignore_white or its HSL form instead.
		String refSlider2 = "r=" + hs4ByteSlotRm + "+" + modeRef1 + "|w=" + hs4ByteSlot + "+" + modeRef1 + "|u=" + id;
		String ref2 = "r=" + hs4ByteSlotRm + "+" + modeRef2 + "|w=" + hs4ByteSlot + "+" + modeRef2 + "|u=" + id;

		String code = String.format("<popups><popup id='%s' layout='pop_green.form' ico='tpl_pop_bg'>", id);

		code += "<text layout='pop_green.caption' value='$$_title' />";

		// buttons
		code += "<button layout='grid1.C1-D1+pop_btn_1' type='2' icon='tpl_pop_ico_plus'>";
		code += String.format("<action_repeat type='step_up' border='100' slot='%s' def_value='1' />", refSlider);
		code += "</button>";

		code += "<button layout='grid1.E1-F1+pop_btn_1' type='2' icon='tpl_pop_ico_minus'>";
		code += String.format("<action_repeat type='step_down' border='0' slot='%s' def_value='1' />", refSlider);
		code += "</button>";

		code += String.format(
				"<shape grid='grid1.A2-H2' type='%s' hg_margin_top_hg='1' hg_margin_left_hg='%s' fill='true' hg_corner_radius_hg='%s' "
						+ "hg_gradient_type_hg='brightness' hg_colorspace_hg='%s'>", "rectangle", 15, 8, hsl ? 0 : 1);
		// The bar and the preview below are both coloured through the full-mode reference ref2.
		code += String.format("<color range='100' hs4byte_slot='%s' hs4byte_slot_rm='%s' />", ref2, ref2);
		code += "</shape>";
		code += String.format(
				"<slider layout='slider' grid='grid1.A2-H2' type='1' can_slide='true' slot='%s' min='0' " + "max='100' step='1' hg_fill_hg='true' />",
				refSlider);

		// An empty button under the preview shape, as in the plain dimmer.
		code += "<button layout='grid1.D3-E3+pop_btn_1' type='2'>";
		code += "</button>";

		code += "<shape grid='grid1.D3-E3' type='rectangle' thickness='2' margin='4' fill='true'>";
		code += String.format("<color range='100' hs4byte_slot='%s' hs4byte_slot_rm='%s' />", ref2, ref2);
		code += "</shape>";
		code += String.format(
				"<slider layout='slider' grid='grid1.A4-H4' type='1' can_slide='true' slot='%s' min='0' max='100' " + "step='1' />", refSlider2);

		code += "<button layout='grid1.C5-D5+pop_btn_1' type='2' icon='tpl_pop_ico_plus'>";
		code += String.format("<action_repeat type='step_up' border='100' slot='%s' def_value='1' />", refSlider2);
		code += "</button>";

		code += "<button layout='grid1.E5-F5+pop_btn_1' type='2' icon='tpl_pop_ico_minus'>";
		code += String.format("<action_repeat type='step_down' border='0' slot='%s' def_value='1' />", refSlider2);
		code += "</button>";

		code += "<button layout='grid1.A6-B6+pop_btn_1' type='2' icon='tpl_pop_ico_pad'>";
		code += String.format(
				"<action_up type='popup_colorpad' id='1' hs4byte_slot='%s' hs4byte_slot_rm='%s' get_storage_slot='%s' " + "storage_recall_slot='%s'/>",
				hs4ByteSlot, hs4ByteSlotRm, getStorageSlot, storageRecallSlot);
		code += "</button>";
		code += "<button layout='pop_btn_ok' grid='grid1.G6-H6' type='1' text='#OK'>";
		code += String.format("<action_up type='close' popupId='%s' />", id);
		code += "</button>";

		code += "</popup></popups>";
		return code;
	}

	private String popupColordimmerWhiteHsb(Map<String, String> slots) {
		return popupColordimmerWhite(slots, false, "hg_popup_color_dimmer_white_hsb");
	}

	private String popupColordimmerWhiteHsl(Map<String, String> slots) {
		return popupColordimmerWhite(slots, true, "hg_popup_color_dimmer_white_hsl");
	}

	/**
	 * Builds a 4 by 4 pad of sixteen numbered storage buttons. The read pad sets
	 * storage_recall_slot to the pressed number. The edit pad sets storage_save_slot instead and
	 * adds per-cell clear buttons and a toggle button.
	 */
	private String popupColorpad(Map<String, String> slots, String id) {
		String setStorageSlot = slots.get("set_storage_slot");
		String getStorageSlot = slots.get("get_storage_slot");
		String storageSaveSlot = slots.get("storage_save_slot");
		String storageRecallSlot = slots.get("storage_recall_slot");
		// Counts cells across both loops, so it runs from 1 to 16 in row-major order.
		int currentNumber = 0;
		String code = String.format("<popups><popup id='%s' layout='pop_green.form' ico='tpl_pop_bg'>", id);

		code += "<text layout='pop_green.caption' value='$$_title' />";

		String rowPlaceholder;
		// row picks the letter pair and column the grid number. For example, row 3, column 2 gives
		// E2-F2, and the counter reaches (3-1)*4+2 = 10 there.
		for (int row = 1; row <= 4; row++) {
			for (int column = 1; column <= 4; column++) {
				// the grid location (names A1-B1, C1-D1, E1-F1, ...)
				switch (row) {
				case 2:
					rowPlaceholder = "C%s-D%s";
					break;
				case 3:
					rowPlaceholder = "E%s-F%s";
					break;
				case 4:
					rowPlaceholder = "G%s-H%s";
					break;
				default:
					rowPlaceholder = "A%s-B%s";
					break;
				}
				String locationString = String.format(rowPlaceholder, column, column);
				// item number and location

				currentNumber++;
				code += String.format("<icon grid='grid1.%s' ico='tpl_colpick_slot_bg' />", locationString);
				code += String.format("<shape grid='grid1.%s' type='rectangle' fill='true' color='#69D169' visible_slot='hg_evil_hack_hg' />",
						locationString);

				// The doubled percent sign is a String.format escape and comes out as 35%. The
				// number label sits bottom-left in its cell.
				code += String.format(
						"<text layout='grid1.%s+pop_btn_1.text1' value='%s' font_size='35%%' font_id='504'" + " v_align='bottom' h_align='left' />",
						locationString, currentNumber);
				// Only the edit pad adds a clear button per cell. It uses visible_slot hg_visible
				// with on_value 1 and sends hg_colorpad_clear with the cell's number.
				if (id.equals("hg_popup_color_pad_edit")) {
					code += "<button layout='grid1." + locationString + "+pop_btn_1' type='2' visible_slot='hg_visible' on_value='1'>";
					code += String.format("<action_down type='hg_colorpad_clear' value='%s' />", currentNumber);
					code += "</button>";
				}
				// Any id other than hg_popup_color_pad, including the edit pad's, selects
				// storage_save_slot.
				String storageSlot = id.equals("hg_popup_color_pad") ? storageRecallSlot : storageSaveSlot;

				// The set button uses on_value 0, the opposite of the edit pad's clear button, on
				// the same hg_visible slot.
				code += "<button layout='grid1." + locationString + "+pop_btn_1' type='2' visible_slot='hg_visible' on_value='0'> ";
				code += String.format("<action_down type='set' slot='%s' value='%s' />", storageSlot, currentNumber);
				code += "</button>";
			}
		}
		// Only the edit pad gets this button. It sends hg_colorpad_toggle on hg_visible, the slot
		// that every cell button's visible_slot refers to.
		if (id.equals("hg_popup_color_pad_edit")) {
			code += "<button layout='grid1.A6-B6+pop_btn_1' type='2' icon='tpl_pop_ico_del' selected_slot='hg_visible' selected_value='1' >";
			code += "<action_down type='hg_colorpad_toggle' slot='hg_visible' value='1' />";
			code += "</button>";
		}
		code += "<button layout='pop_btn_ok' grid='grid1.G6-H6' type='1' text='#OK'>";
		code += String.format("<action_up type='close' popupId='%s' />", id);
		code += "</button>";
		code += "</popup></popups>";
		return code;
	}

	/**
	 * Listed among the colour picker builders, so the edit pad is generated together with the
	 * picker popups.
	 */
	private String popupColorpadEdit(Map<String, String> slots) {
		return popupColorpad(slots, "hg_popup_color_pad_edit");
	}

	/**
	 * The only builder run for popup_colorpad, or for any other type that is neither picker nor
	 * dimmer.
	 */
	private String popupColorpadRead(Map<String, String> slots) {
		return popupColorpad(slots, "hg_popup_color_pad");
	}

	/**
	 * The eight picker wrappers differ only in their flags, passed in the order hasWhite,
	 * sbsChannel, hsl. This one is plain brightness in HSB.
	 */
	private String popupColorpickerBrightnessHsb(Map<String, String> slots) {
		return popupColorPicker(slots, false, false, false, "hg_popup_color_picker_brightness_hsb");
	}

	private String popupColorpickerBrightnessHsl(Map<String, String> slots) {
		return popupColorPicker(slots, false, false, true, "hg_popup_color_picker_brightness_hsl");
	}

	private String popupColorpickerBrightnessWhiteHsb(Map<String, String> slots) {
		return popupColorPicker(slots, true, false, false, "hg_popup_color_picker_brightness_white_hsb");
	}

	private String popupColorpickerBrightnessWhiteHsl(Map<String, String> slots) {
		return popupColorPicker(slots, true, false, true, "hg_popup_color_picker_brightness_white_hs");
	}

	private String popupColorpickerSaturationHsb(Map<String, String> slots) {
		return popupColorPicker(slots, false, true, false, "hg_popup_color_picker_saturation_hsb");
	}

	private String popupColorpickerSaturationHsl(Map<String, String> slots) {
		return popupColorPicker(slots, false, true, true, "hg_popup_color_picker_saturation_hsl");
	}

	private String popupColorpickerSaturationWhiteHsb(Map<String, String> slots) {
		return popupColorPicker(slots, true, true, false, "hg_popup_color_picker_saturation_white_hsb");
	}

	private String popupColorpickerSaturationWhiteHsl(Map<String, String> slots) {
		return popupColorPicker(slots, true, true, true, "hg_popup_color_picker_saturation_white_hsl");
	}

	/**
	 * Builds an RGB slider popup: red, green and blue sliders on rows 1 to 3, a fourth slider on
	 * row 4 and a fifth slider with gradient bar on row 5. Row 6 holds a preview plus save, pad
	 * and OK buttons. The flags set each reference's mode; the colour shapes use the full mode.
	 */
	private String popupColorslider(Map<String, String> slots, boolean hasWhite, boolean sbsChannel, boolean hsl, String id) {

		String hs4ByteSlot = slots.get("hs4byte_slot");
		String hs4ByteSlotRm = slots.get("hs4byte_slot_rm");
		String setStorageSlot = slots.get("set_storage_slot");
		String getStorageSlot = slots.get("get_storage_slot");
		String storageRecallSlot = slots.get("storage_recall_slot");
		String storageSaveSlot = slots.get("storage_save_slot");
		String pinSlot = slots.get("storage_pin_slot");

		String modeRed;
		String modeGreen;
		String modeBlue;
		String modeSlider;
		String modeRef1;
		String modeSlider2;

		// With white, the red, green and blue sliders ignore the white part and row 4 controls
		// white. Without white, row 4 controls saturation, and hsl chooses its form.
		if (hasWhite) {
			modeRed = "red_ignore_white";
			modeGreen = "green_ignore_white";
			modeBlue = "blue_ignore_white";
			modeSlider2 = "white";

		} else {
			modeRed = "red";
			modeGreen = "green";
			modeBlue = "blue";
			modeSlider2 = hsl ? "saturation_hsl" : "saturation";
		}

		// Row 5 controls saturation only when both hasWhite and sbsChannel are set, otherwise
		// brightness; without white, sbsChannel has no effect. modeRef1 is the matching gradient
		// name without the ignore_white or _hsl parts. For example, hasWhite true, sbsChannel
		// false and hsl false give brightness_ignore_white with gradient brightness.
		if (hasWhite && sbsChannel) {
			modeSlider = hsl ? "saturation_ignore_white_hsl" : "saturation_ignore_white";
			modeRef1 = "saturation";
		} else if (hasWhite) {
			modeSlider = hsl ? "brightness_ignore_white_hsl" : "brightness_ignore_white";
			modeRef1 = "brightness";
		} else {
			modeSlider = hsl ? "brightness_hsl" : "brightness";
			modeRef1 = "brightness";
		}
		String modeRef2 = "full";

		String refSlider2 = "r=" + hs4ByteSlotRm + "+" + modeSlider2 + "|w=" + hs4ByteSlot + "+" + modeSlider2 + "|u=" + id;
		String refr = "r=" + hs4ByteSlotRm + "+" + modeRed + "|w=" + hs4ByteSlot + "+" + modeRed + "|u=" + id;
		String refg = "r=" + hs4ByteSlotRm + "+" + modeGreen + "|w=" + hs4ByteSlot + "+" + modeGreen + "|u=" + id;
		String refb = "r=" + hs4ByteSlotRm + "+" + modeBlue + "|w=" + hs4ByteSlot + "+" + modeBlue + "|u=" + id;
		String refSlider = "r=" + hs4ByteSlotRm + "+" + modeSlider + "|w=" + hs4ByteSlot + "+" + modeSlider;
		String ref2 = "r=" + hs4ByteSlotRm + "+" + modeRef2 + "|w=" + hs4ByteSlot + "+" + modeRef2;
		String code = String.format("<popups><popup id='%s' layout='pop_green.form' ico='tpl_pop_bg'>", id);
		code += "<text layout='pop_green.caption' value='$$_title' />";

		code += String.format("<slider layout='slider_red' grid='grid1.A1-H1' type='1' can_slide='true' "
				+ "slot='%s' min='0' max='100' step='1' />", refr);
		code += String.format("<slider layout='slider_green' grid='grid1.A2-H2' type='1' can_slide='true' "
				+ "slot='%s' min='0' max='100' step='1' />", refg);
		code += String.format("<slider layout='slider_blue' grid='grid1.A3-H3' type='1' can_slide='true' "
				+ "slot='%s' min='0' max='100' step='1' />", refb);

		// Only without white does row 4 get a saturation gradient bar behind its slider; with
		// white it is a bare slider.
		if (!hasWhite) {
			code += String.format(
					"<shape grid='grid1.A4-H4' type='%s' hg_margin_top_hg='1' hg_margin_left_hg='%s' fill='true' "
							+ "hg_corner_radius_hg='%s' hg_gradient_type_hg='saturation' hg_colorspace_hg='%s'>", "rectangle", 15, 8, hsl ? 0 : 1);
			code += String.format("<color range='100' hs4byte_slot='%s' hs4byte_slot_rm='%s' />", ref2, ref2);
			code += "</shape>";
			code += String.format(
					"<slider layout='slider' grid='grid1.A4-H4' type='1' can_slide='true' hg_fill_hg='true' slot='%s' min='0' max='100' "
							+ "step='1' />", refSlider2);
		} else {
			code += String.format("<slider layout='slider' grid='grid1.A4-H4' type='1' can_slide='true' slot='%s' min='0' max='100' step='1' />",
					refSlider2);
		}
		// The row 5 gradient type follows modeRef1 rather than being fixed.
		code += String.format(
				"<shape grid='grid1.A5-H5' type='%s' hg_margin_top_hg='1' hg_margin_left_hg='%s' fill='true' "
						+ "hg_corner_radius_hg='%s' hg_gradient_type_hg='%s' hg_colorspace_hg='%s'>", "rectangle", 15, 8, modeRef1, hsl ? 0 : 1);
		code += String.format("<color range='100' hs4byte_slot='%s' hs4byte_slot_rm='%s' />", ref2, ref2);
		code += "</shape>";
		code += String.format(
				"<slider layout='slider' grid='grid1.A5-H5' type='1' can_slide='true' hg_fill_hg='true' slot='%s' min='0' max='100' "
						+ "step='1' />", refSlider);

		// An empty button under the preview shape in cell A6-B6.
		code += "<button layout='grid1.A6-B6+pop_btn_1' type='2'>";
		code += "</button>";
		code += "<shape grid='grid1.A6-B6' type='rectangle' thickness='2' margin='4' fill='true'>";
		code += String.format("<color range='100' hs4byte_slot='%s' hs4byte_slot_rm='%s' />", ref2, ref2);
		code += "</shape>";

		code += "<button layout='grid1.C6-D6+pop_btn_1' type='2' icon='tpl_pop_ico_save'>";
		code += String.format(
				"<action_up type='popup_colorpad_edit' id='1' hs4byte_slot='%s' hs4byte_slot_rm='%s' "
						+ "get_storage_slot='%s' storage_recall_slot='%s' set_storage_slot='%s' storage_save_slot='%s' pin_slot='%s' />",
				hs4ByteSlot, hs4ByteSlotRm, getStorageSlot, storageRecallSlot, setStorageSlot, storageSaveSlot, pinSlot);
		code += "</button>";

		code += "<button layout='grid1.E6-F6+pop_btn_1' type='2' icon='tpl_pop_ico_pad'>";
		code += String.format(
				"<action_up type='popup_colorpad' id='1' hs4byte_slot='%s' hs4byte_slot_rm='%s' get_storage_slot='%s' "
						+ "storage_recall_slot='%s'/>", hs4ByteSlot, hs4ByteSlotRm, getStorageSlot, storageRecallSlot);
		code += "</button>";

		code += "<button layout='pop_btn_ok' grid='grid1.G6-H6' type='1' text='#OK'>";
		code += String.format("<action_up type='close' popupId='%s' />", id);
		code += "</button>";

		code += "</popup></popups>";

		return code;

	}

	/**
	 * Both plain RGB variants pass sbsChannel false. It would not matter here anyway, since row 5
	 * checks it only when hasWhite is set.
	 */
	private String popupColorsliderRgbHsb(Map<String, String> slots) {
		return popupColorslider(slots, false, false, false, "hg_popup_color_slider_rgb_hsb");
	}

	private String popupColorsliderRgbHsl(Map<String, String> slots) {
		return popupColorslider(slots, false, false, true, "hg_popup_color_slider_rgb_hsl");
	}

	private String popupColorsliderRgbwBrightnessHsb(Map<String, String> slots) {
		return popupColorslider(slots, true, false, false, "hg_popup_color_slider_rgbw_brightness_hsb");
	}

	private String popupColorsliderRgbwBrightnessHsl(Map<String, String> slots) {
		return popupColorslider(slots, true, false, true, "hg_popup_color_slider_rgbw_brightness_hsl");
	}

	private String popupColorsliderRgbwSaturationHsb(Map<String, String> slots) {
		return popupColorslider(slots, true, true, false, "hg_popup_color_slider_rgbw_saturation_hsb");
	}

	private String popupColorsliderRgbwSaturationHsl(Map<String, String> slots) {
		return popupColorslider(slots, true, true, true, "hg_popup_color_slider_rgbw_saturation_hsl");
	}

	/**
	 * Walks the DOM depth first and replays it through this filter's own startElement and
	 * endElement. Each element is forwarded with its attributes, with its children emitted in
	 * between. Only the given node's children are walked, not the node itself.
	 */
	private void process(Node node) {
		final NodeList children = node.getChildNodes();
		try {
			// A SAXException from downstream ends this loop and is swallowed, skipping the
			// remaining siblings at this depth. The caller's level then carries on with its own
			// endElement.
			for (int i = 0; i < children.getLength(); i++) {
				final Node child = children.item(i);
				// Type 1 is Node.ELEMENT_NODE. Text, whitespace and comments are dropped, so
				// generated popups carry no character data.
				if (child.getNodeType() != 1) {
					continue;
				}
				final String childName = child.getNodeName();
				// Calling the overridden startElement means generated elements are also checked
				// for the template trigger. The builders emit no template element, so this does
				// not start another injection.
				startElement("", childName, childName, getAttributes(child));
				process(child);
				endElement("", childName, childName);
			}
		} catch (SAXException ignored) {
		}
	}

	/**
	 * Forwards the event first, so injected popups become children of the trigger element and
	 * precede its own content. Only a template with id 1-120 triggers injection. The three types
	 * are handled in the order dimmer, picker, pad, and each re-reads the resource.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);

		if ("template".equals(localName) && "1-120".equals(atts.getValue("id"))) {
			final List<String> types = new ArrayList<String>(3);
			types.add("popup_colordimmer");
			types.add("popup_colorpicker");
			types.add("popup_colorpad");
			for (String type : types) {
				addColorPickerXmlForType(type);
			}
		}
	}
}
