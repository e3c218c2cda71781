/*
 * Turns the project XML into five archive diagrams, hour, day, week, month and year, keyed 100 to
 * 104. parse seeds these entries and then the SAX callbacks fill them. The scale_1 and scale_2
 * tags add a Y scale to every diagram, and a line tag opens a pending TemperatureLine coloured
 * from the profile's diagram_config component. The reload and line flags send the closing archiv_*
 * tags inside those elements to refresh-time or line assignment. getDiagram is read after parse
 * and keeps only diagrams that hold a line with a non-zero id.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm;

import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.Component;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.manager.LanguageManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.parser.XmlParser;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.AutarcDiagramm;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.TemperatureLine;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.YScale;
import de.ralbetra.homeserver.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CQuadDiagrammProjectParser extends XmlParser {

    private static final String TAG = Log.getLogTag(CQuadDiagrammProjectParser.class);

    /**
     * Diagrams keyed 100 to 104 in insertion order, hour first, which getDiagram and scale follow;
     * null until parse runs.
     */
    private LinkedHashMap<Integer, PluginEntry> entries;

    /**
     * True from a reload start tag to its end tag; while set, every closing tag is passed to
     * reload.
     */
    private boolean reloadFlag = false;
    /**
     * True from a line start tag to its end tag; while set, every closing tag is passed to line.
     */
    private boolean lineFlag = false;
    /**
     * Line template opened by startNewLine; line stamps an id on it for each archive element and
     * adds a new TemperatureLine built from it.
     */
    private TemperatureLine valueLine;
    /**
     * Plugin class id used as the namespace when localizing the diagram titles.
     */
    private final String classId;

    public CQuadDiagrammProjectParser(String classId) {
        this.classId = classId;
    }

    /**
     * Nothing to do for a chart element.
     */
    public void chart() {

    }

    /**
     * Handles the end of reload and line elements.
     * 
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // The flag is tested before the check below clears it, so the closing reload tag also
        // reaches reload, where no archive name matches and nothing changes.
        if (reloadFlag) {
            reload(namespaceURI, localName, qName);
        }
        if (localName.equals("reload")) {
            reloadFlag = false;
        }

        // Same order for lines: inside a line element, a closing archiv_day adds a line to the day
        // diagram, key 101.
        if (lineFlag) {
            line(namespaceURI, localName, qName);
        }
        if (localName.equals("line")) {
            lineFlag = false;
        }
    }

    /**
     * Return the parsed quad diagramm items
     * 
     * @return a list of quad diagramms
     */
    public List<PluginEntry> getDiagram() {
        // Always a fresh list, empty when parse never ran; its order follows the map, hour first.
        ArrayList<PluginEntry> list = new ArrayList<PluginEntry>();
        if (entries != null) {
            ArrayList<PluginEntry> pluginEntries = new ArrayList<PluginEntry>(entries.values());
            for (PluginEntry v : pluginEntries) {
                PluginEntry localEntry = v;
                ArrayList<TemperatureLine> templist = ((AutarcDiagramm) localEntry).lines;
                for (TemperatureLine line : templist) {
                    // A diagram is kept once any of its lines has a non-zero id, and break stops
                    // it being added twice; with ids 0 and 12 it is kept, with only id 0 or no
                    // lines it is dropped.
                    if (line.id != 0) {
                        list.add(localEntry);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Adds a copy of the current line to the diagram of the given archive element.
     */
    protected void line(String namespaceURI, String localName, String qName) {
        // Archive elements without an id, or with an empty one, add no line.
        String s = getStringAttribute("id");
        if (s == null || "".equals(s)) {
            return;
        }

        // The id is overwritten on the shared template for each archive element, so one line
        // element can feed several archives.
        valueLine.id = getIntegerAttribute("id", 0);

        // Names other than the five archiv_* ones add nothing, which covers the closing line tag
        // itself.
        if (localName.equals("archiv_hour")) {
            ((AutarcDiagramm) entries.get(100)).lines.add(new TemperatureLine(valueLine));
        }
        else if (localName.equals("archiv_day")) {
            ((AutarcDiagramm) entries.get(101)).lines.add(new TemperatureLine(valueLine));
        }
        else if (localName.equals("archiv_week")) {
            ((AutarcDiagramm) entries.get(102)).lines.add(new TemperatureLine(valueLine));
        }
        else if (localName.equals("archiv_month")) {
            ((AutarcDiagramm) entries.get(103)).lines.add(new TemperatureLine(valueLine));
        }
        else if (localName.equals("archiv_year")) {
            ((AutarcDiagramm) entries.get(104)).lines.add(new TemperatureLine(valueLine));
        }
    }

    /**
     * 
     * @see de.ralbetra.homeserver.parser.XmlParser#parse(org.xml.sax.InputSource)
     */
    @Override
    public void parse(InputSource inputStream) {
        // Each parse starts from five fresh diagrams, dropping any earlier result.
        LanguageManager lm = ManagerFactory.getLanguageManager();
        entries = new LinkedHashMap<Integer, PluginEntry>();

        // Keys 100 to 104 match archiv_hour through archiv_year in line and reload; the first
        // constructor argument is 0 for all five.
        entries.put(100, new AutarcDiagramm(0, lm.getLocalization(classId, "#hour"), 100));
        entries.put(101, new AutarcDiagramm(0, lm.getLocalization(classId, "#day"), 101));
        entries.put(102, new AutarcDiagramm(0, lm.getLocalization(classId, "#week"), 102));
        entries.put(103, new AutarcDiagramm(0, lm.getLocalization(classId, "#month"), 103));
        entries.put(104, new AutarcDiagramm(0, lm.getLocalization(classId, "#year"), 104));

        // SAX and IO errors are only logged; diagrams filled before the error remain for
        // getDiagram.
        try {
            sp.parse(inputStream, this);
        }
        catch (SAXException e) {
            Log.e(TAG, "LOG01000:", e);
        }
        catch (IOException e) {
            Log.e(TAG, "LOG01010:", e);
        }
    }

    /**
     * Sets the refresh time of the diagram of the given archive element.
     */
    protected void reload(String namespaceURI, String localName, String qName) {
        // A missing or empty span leaves refreshTime unchanged.
        String s = getStringAttribute("span");
        if (s == null || "".equals(s)) {
            return;
        }

        int span = getIntegerAttribute("span");
        // For example, a closing archiv_week inside reload with span 60 sets refreshTime of the
        // week diagram, key 102, to 60.
        if (localName.equals("archiv_hour")) {
            ((AutarcDiagramm) entries.get(100)).refreshTime = span;
        }
        else if (localName.equals("archiv_day")) {
            ((AutarcDiagramm) entries.get(101)).refreshTime = span;
        }
        else if (localName.equals("archiv_week")) {
            ((AutarcDiagramm) entries.get(102)).refreshTime = span;
        }
        else if (localName.equals("archiv_month")) {
            ((AutarcDiagramm) entries.get(103)).refreshTime = span;
        }
        else if (localName.equals("archiv_year")) {
            ((AutarcDiagramm) entries.get(104)).refreshTime = span;
        }
    }

    /**
     * starts new YScale
     */
    private void scale() {

        // unit, min and max are passed on as read, min and max as Integer, while prec falls back
        // to 0.
        String unit = getStringAttribute("unit");
        getStringAttribute("max");
        int prec = getIntegerAttribute("prec", 0);
        Integer min = getIntegerAttribute("min");
        Integer maximum = getIntegerAttribute("max");
        // The same scale values go to every diagram, so scale_1 followed by scale_2 gives each
        // diagram two scales in that order.
        for (PluginEntry value : entries.values()) {
            if (value instanceof AutarcDiagramm) {
                ((AutarcDiagramm) value).scalesY.add(new YScale(prec, unit, min, maximum));
            }
        }

    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#startElement(String, String, String, Attributes)
     * @param namespaceURI
     * @param localName
     * @param qName
     * @param attrs
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
            throws SAXException {
        // Other tags, including the archiv_* ones, do nothing here; they act only on their closing
        // tag through the flags.
        super.startElement(namespaceURI, localName, qName, attrs);
        level = 1;
        if (localName.equals("chart")) {
            chart();
        }
        else if (localName.equals("scale_1")) {
            scale();
        }
        else if (localName.equals("scale_2")) {
            scale();
        }
        else if (localName.equals("reload")) {
            // Only raises the flag; spans are read when the nested archive elements close.
            reloadFlag = true;
        }
        else if (localName.equals("line")) {
            startNewLine();
        }
    }

    /**
     * Starts a new line with the configured line colors.
     */
    private void startNewLine() {
        // A colour stays null when the profile has no diagram_config component or that component
        // lacks the matching element.
        String hexColor1 = null, hexColor2 = null, hexColor3 = null;
        lineFlag = true;

        // Looked up in the profile database on every line start tag.
        Component colorComp = ManagerFactory.getCurrentDatabaseManager().getProfileDao()
                .findObjectById(Component.class, "diagram_config");
        if (colorComp != null) {
            Area area = new Area();
            ArrayList<GuiElement> list = colorComp.getGuiElements(area, 1);

            if (list != null) {
                for (GuiElement element : list) {

                    // Ids compare ignoring case, and the matching elements must be GuiText because
                    // their text is read through that cast.
                    if ("line_color_1".equalsIgnoreCase(element.id)) {
                        hexColor1 = ((GuiText) element).text;
                    }
                    else if ("line_color_2".equalsIgnoreCase(element.id)) {
                        hexColor2 = ((GuiText) element).text;
                    }
                    else if ("line_color_3".equalsIgnoreCase(element.id)) {
                        hexColor3 = ((GuiText) element).text;
                    }
                }
            }

        }
        // A new template replaces the previous one, so each line element starts from its own
        // attributes.
        valueLine = new TemperatureLine(hexColor1, hexColor2, hexColor3);
        // Missing attributes default to 0 for color, calc and tag, to 1 for axis and to an empty
        // title.
        int colorInt = getIntegerAttribute("color", 0);
        int calc = getIntegerAttribute("calc", 0);
        int tag = getIntegerAttribute("tag", 0);
        valueLine.setColor(colorInt);
        valueLine.calc = calc;
        valueLine.tag = tag;
        valueLine.axis = getIntegerAttribute("axis", 1);
        valueLine.title = getStringAttribute("title", "");
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CQuadDiagrammProjectParser").append("{\nsuper=").append(super.toString());
        sb.append(",\nentries=").append(entries);
        sb.append(",\nreloadFlag=").append(reloadFlag);
        sb.append(",\nlineFlag=").append(lineFlag);
        sb.append(",\nvalueLine=").append(valueLine);
        sb.append(",\nclassId='").append(classId).append('\'').append('}');
        return sb.toString();
    }
}
