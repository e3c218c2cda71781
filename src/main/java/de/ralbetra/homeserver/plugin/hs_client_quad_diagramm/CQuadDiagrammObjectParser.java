package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm;

import de.ralbetra.homeserver.parser.XmlParser;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.DataArchiv;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.DataBlock;
import de.ralbetra.homeserver.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the XML element 'data' 'archiv' ('block', 'start', 'error') and its 'row' elements
 * ('count', 'sum', 'min', 'max').
 */
public class CQuadDiagrammObjectParser extends XmlParser {
    private static final String TAG = Log.getLogTag(CQuadDiagrammObjectParser.class);

    /**
     * data.archiv
     */
    DataArchiv dataArchiv;
    /**
     * array of data.blocks
     */
    ArrayList<DataBlock> dataBlocks;

    /**
     * Processes the data archiv.
     */
    private void archiv() {
        // The attributes are read before the archive exists, so a second archiv element overwrites
        // the values of the first on the same object.
        String startString = getStringAttribute("start");
        Integer blockNumber = getIntegerAttribute("block");
        Integer eachDataBlockIsInBytes = getIntegerAttribute("error");
        if (null == dataArchiv) {
            dataArchiv = new DataArchiv();
        }
        dataArchiv.setBlockSize(blockNumber);
        dataArchiv.setStartDate(startString);
        dataArchiv.setErrorDataArchive(eachDataBlockIsInBytes);
    }

    /**
     * Returns null when no archiv element was seen, even if rows were found; rows are attached
     * only when both exist.
     */
    public DataArchiv getDataArchiv() {
        DataArchiv returnDataArchive = null;
        if (dataArchiv != null) {
            if (dataBlocks != null) {
                // purge any space not needed
                dataBlocks.trimToSize();
                dataArchiv.setDataBlocksArray(dataBlocks);
            }
            returnDataArchive = dataArchiv;
        }
        return returnDataArchive;
    }

    /**
     * Specialized override to handle any exceptions. Internally initialize state.
     * 
     * @param inputStream
     *            input source
     */
    @Override
    public void parse(InputSource inputStream) {
        // Reset so one parser can be reused; results from a previous document never carry over.
        dataArchiv = null;
        dataBlocks = null;
        // parse with the SAX parser
        try {
            // Parse errors are logged and swallowed, so the caller gets whatever was collected
            // before the failure.
            sp.parse(inputStream, this);
        }
        catch (SAXException e) {
            Log.e(TAG, "LOG00980:", e);
        }
        catch (IOException e) {
            Log.e(TAG, "LOG00990:", e);
        }
    }

    /**
     * Returns the data.archiv object if one was found, else null.
     * 
     * @param inputStream
     *            input source of the xml to parse
     * 
     * @return the parsed data archiv or null
     */
    public DataArchiv parseForObject(InputSource inputStream) {
        parse(inputStream);
        return getDataArchiv();
    }

    /**
     * Processes a row as a data block.
     */
    private void raw() {
        // Rows are kept in document order; a missing count becomes 0 and a missing sum, min or max
        // becomes -1.0.
        if (dataBlocks == null) {
            dataBlocks = new ArrayList<DataBlock>(2);
        }
        int countRawData = getIntegerAttribute("count", 0);
        double sum = getDoubleAttribute("sum", -1.0);
        double min = getDoubleAttribute("min", -1.0);
        double max = getDoubleAttribute("max", -1.0);
        DataBlock rawData = new DataBlock(countRawData, sum, min, max);
        dataBlocks.add(rawData);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // The level is reset on every element, then raised once per matched ancestor: level 1
        // checks archiv below data, level 2 checks row below archiv.
        level = 0;
        // outest element data
        if (isTag("data")) {
            level++;
            // now inner archive
            if (isTag("archiv")) {
                // the archiv element itself
                if (isCurrentTag()) {
                    archiv();
                }
                else {
                    // a row inside the archiv
                    level++;
                    if (isTag("row") && isCurrentTag()) {
                        raw();
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CQuadDiagrammObjectParser").append("{\nsuper=").append(super.toString());
        sb.append(",\ndataArchiv=").append(dataArchiv);
        sb.append(",\ndataBlocks=").append(dataBlocks).append('}');
        return sb.toString();
    }
}
