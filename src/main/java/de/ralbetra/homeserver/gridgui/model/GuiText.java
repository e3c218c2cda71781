/*
 * Holds a text element: the text itself, a multiline flag and formatting strings for length,
 * precision, prefix and unit, on top of the position, font and alignment fields it inherits. The
 * length, precision and unit setters ignore null, so their defaults of "0", null and "" stay in
 * place, while setPrefix stores whatever it is given.
 */
package de.ralbetra.homeserver.gridgui.model;

import de.ralbetra.homeserver.enums.HAlign;
import de.ralbetra.homeserver.enums.VAlign;

import java.util.logging.Logger;

public class GuiText extends GuiElement {
    private static final String TAG = GuiText.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    private String length = "0";
    private String precision = null;
    private String prefix = "";
    private String unit = "";
    public boolean multiline = false;
    public String text = "";

    public GuiText() {

    }

    /**
     * Assigns the inherited fields directly after the parent's no-argument constructor, so the
     * element is placed and styled in one call.
     */
    public GuiText(Area area, String id, HAlign hAlign, VAlign vAlign, String text, Font font, int fontSize) {
        super();
        this.area = area;
        this.id = id;
        this.text = text;
        this.font = font;
        this.hAlign = hAlign;
        this.vAlign = vAlign;
        this.fontSize = fontSize;
    }

    /**
     * After super(rhs), area, id and font are assigned again from rhs, then the text and
     * formatting fields are copied.
     */
    public GuiText(GuiText rhs) {
        super(rhs);
        this.area = rhs.area;
        this.id = rhs.id;
        this.text = rhs.text;
        this.font = rhs.font;
        this.multiline = rhs.multiline;
        this.precision = rhs.precision;
        this.length = rhs.length;
        this.unit = rhs.unit;
        this.prefix = rhs.prefix;
    }

    public GuiText(String id) {
        super(id);
    }

    public String getLength() {
        return length;
    }

    /**
     * A null argument leaves the current value, for example the default "0", in place.
     */
    public void setLength(String length) {
        if (length != null)
            this.length = length;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        if (precision != null)
            this.precision = precision;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        if (unit != null)
            this.unit = unit;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append("GuiText");
        sb.append("{\n");
        sb.append("super=").append(super.toString()).append(",\n");
        sb.append("length='").append(length).append("',\n");
        sb.append("multiline=").append(multiline).append(",\n");
        sb.append("precision='").append(precision).append("',\n");
        sb.append("prefix='").append(prefix).append("',\n");
        sb.append("text='").append(text).append("',\n");
        sb.append("unit='").append(unit).append("'}");
        return sb.toString();
    }
}
