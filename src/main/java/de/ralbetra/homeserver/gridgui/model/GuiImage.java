package de.ralbetra.homeserver.gridgui.model;

import de.ralbetra.homeserver.enums.HAlign;
import de.ralbetra.homeserver.enums.VAlign;

import java.util.logging.Logger;

/**
 * An image in the UI.
 */
public final class GuiImage extends GuiElement {
    /**
     * Used for the entering and exiting traces in isValid.
     */
    private static final String TAG = GuiImage.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    public String image;

    public String imageInactive;

    private String minValue;

    private String maxValue;


    public GuiImage(String id) {
        super(id);

        // The id-only base constructor skips base defaults, so the area and lists remain null.
        imageInactive = null;
    }


    /**
     * Constructor with 2 fields.
     *
     * @param aModArea
     *            Positioning Area
     * @param anImage
     *            Image name
     */
    public GuiImage(Area aModArea, String anImage) {

        // The no-arg base defaults run first; area and alignment are then replaced by the given
        // values.
        area = aModArea;
        image = anImage;
        hAlign = HAlign.CENTER;
        vAlign = VAlign.CENTER;
        imageInactive = null;
    }


    /**
     * Constructor with position, spanning and alignment.
     *
     * @param anId
     *            Element ID
     * @param aModArea
     *            Positioning Area
     * @param colNumber
     *            Column Number
     * @param rowNumber
     *            Row Number
     * @param colSptn
     *            Number of spanning columns
     * @param rowSptn
     *            number of spanning rows
     * @param anImage
     *            Image name
     * @param aHoriAlign
     *            Horizontal alignment
     * @param aVertAlign
     *            Vertical alignment
     *
     */
    public GuiImage(
        String anId,
        Area aModArea,
        Integer colNumber,
        Integer rowNumber,
        Integer colSptn,
        Integer rowSptn,
        String anImage,
        HAlign aHoriAlign,
        VAlign aVertAlign) {

        // The given spans may be null, overriding the base default of 1.
        id = anId;
        area = aModArea;
        col = colNumber;
        row = rowNumber;
        colSpan = colSptn;
        rowSpan = rowSptn;
        image = anImage;
        hAlign = aHoriAlign;
        vAlign = aVertAlign;
        imageInactive = null;
    }


    /**
     * Only default initializations.
     */
    public GuiImage() {
        imageInactive = null;

    }


    /**
     * Copy constructor.<br>
     * Copies the element fields and the value range of <code>source</code>; <code>imageInactive</code> is left
     * <code>null</code>.
     *
     * @param source
     *            GuiImage to copy.
     *            Must not be <code>null</code>.
     */
    public GuiImage(GuiImage source) {
        // Shares the source's action and case set lists.
        super(source);
        image = source.image;
        minValue = source.minValue;
        maxValue = source.maxValue;

        imageInactive = null;
    }


    public String getMaxValue() {

        return maxValue;
    }


    public void setMaxValue(String someMaxValue) {

        maxValue = someMaxValue;
    }


    public String getMinValue() {

        return minValue;
    }


    public void setMinValue(String someMinValue) {

        minValue = someMinValue;
    }


    /**
     * Always valid; minValue and maxValue are not compared.
     */
    @Override
    public boolean isValid(StringBuffer invalidFields) {
        logger.entering(TAG, "isValid", invalidFields);

        final boolean rc = true;

        logger.exiting(TAG, "isValid", new Object[]{rc, invalidFields});
        return rc;
    }


    @Override
    public String toString() {
        /* @formatter:off */
        return "GuiImage{" +
                "\nsuper=" + super.toString() +
                ",\nimageInactive='" + imageInactive + '\'' +
                ",\nimage='" + image + '\'' +
                ",\nminValue='" + minValue + '\'' +
                ",\nmaxValue='" + maxValue + '\'' +
                '}';
        /* @formatter:on */
    }
}
