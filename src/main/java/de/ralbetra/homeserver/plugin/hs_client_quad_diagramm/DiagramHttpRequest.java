package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm;

import com.solvirio.Assumed;

import de.ralbetra.homeserver.connection.PluginHttpRequest;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

/**
 * Models the data needed to retrieve the archive data of a diagram from the quad interface. This is
 * a specialized instance of a Http Request.
 */
public class DiagramHttpRequest extends PluginHttpRequest {

    private static final String TAG = Log.getLogTag(DiagramHttpRequest.class);
    /**
     * The key of the diagram archive.
     */
    public int diagKey;

    /**
     * The size of a data block in minutes.
     */
    public int blockMinuteSize;

    /**
     * The blockCount is the number of datablocks to return from quad for given blockTimeSize
     */
    public int blockCount;

    /**
     * The precision is the decimal precision- the number of digit after the decimal - to return
     */
    public int precision;

    /**
     * The start reference date used for retrieving this data from quad.
     */
    public String startDatum;

    /**
     * Formats the last two digits of the given value as a two-digit string.
     * 
     * @param temp
     *            int to build the string for
     * @return formatted string
     */
    protected String formatInt2String(int temp) {
        // Only the last two digits are kept: 2014 gives "14", 7 gives "07", 100 gives "00". A
        // negative value has a negative remainder and is not padded.
        String str_diff = "";

        int diff_der = temp % 100;

        if (diff_der == 0) {
            str_diff = "00";
        }
        else if (diff_der < 10) {
            str_diff = "0" + Integer.toString(diff_der);
        }
        else {
            str_diff = Integer.toString(diff_der);
        }

        return str_diff;
    }

    /**
     * Generates a serial string to query quad XML interface for the Object data.
     * 
     * @return url to call for retrieval of archive data
     */
    @Override
    public String generateRequest() {
        Log.d(TAG, "+ generateRequest");

        final String blocksStr = "/" + blockCount;
        final String timeStr = "/" + blockMinuteSize;
        final String precisionStr = "/" + precision;
        final String diagKeyS = "/" + diagKey;
        final String startDatumS = "/" + startDatum;
        String sub = null;
        String questionMark = "?";
        final HomeServerContext homeServerContext = HomeServerContext.getInstance();
        final String sessionID = homeServerContext.getSessionKey();
        final String addressIP = homeServerContext.getAddress();
        String quad = "/quad";
        String arch = "/arch";
        Assumed.notNull(addressIP, "addressIP");
        Assumed.notNull(sessionID, "sessionID");

        StringBuilder sb = new StringBuilder();

        // the session key is never written to the log
        Log.v(TAG, "\n> addressIP     = %1$s" + "\n> quad          = %2$s" + "\n> arch          = %3$s"
                + "\n> diagKeyS      = %4$s" + "\n> startDatumS   = %5$s" + "\n> blockSizeS    = %6$s"
                + "\n> blockCountS   = %7$s" + "\n> precisionS    = %8$s" + "\n> questionMark  = %9$s"
                + "\n> sessionID     = %10$s", addressIP, quad, arch, diagKeyS, startDatumS, timeStr, blocksStr,
                precisionStr, questionMark, "***");

        sb.append("http://").append(addressIP).append(quad).append(arch);
        sb.append(diagKeyS).append(startDatumS).append(timeStr).append(blocksStr);
        sb.append(precisionStr).append(questionMark);
        // The masked copy is taken before the session key is appended.
        final String maskedRequest = sb.toString() + "***";
        sb.append(sessionID);

        sub = sb.toString();

        Log.d(TAG, "- generateRequest\n> retval = %1$s", maskedRequest);

        return sub;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public int getBlockSize() {
        return blockMinuteSize;
    }

    public int getDiagKey() {
        return diagKey;
    }

    public int getPrecision() {
        return precision;
    }

    public String getStartDatum() {
        return startDatum;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public void setBlockMinuteSize(int blockSize) {
        this.blockMinuteSize = blockSize;
    }

    public void setDiagKey(int diagKey) {
        this.diagKey = diagKey;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Sets the start date from year, month, day, hour and minute, each written as two digits.
     */
    public void setStartDatum(int year, int month, int day, int hour, int minute) {
        startDatum = formatInt2String(year);
        startDatum += formatInt2String(month);
        startDatum += formatInt2String(day);
        startDatum += formatInt2String(hour);
        startDatum += formatInt2String(minute);
    }

    /**
     * Sets the start date string.
     * 
     * @param start
     *            the start date
     */
    public void setStartDatum(String start) {
        startDatum = start;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DiagramHttpRequest").append("{\nsuper=").append(super.toString());
        sb.append(",\nblockCount=").append(blockCount);
        sb.append(",\ndiagKey=").append(diagKey);
        sb.append(",\nblockMinuteSize=").append(blockMinuteSize);
        sb.append(",\nprecision=").append(precision);
        sb.append(",\nstartDatum='").append(startDatum).append('\'').append('}');
        return sb.toString();
    }

}
