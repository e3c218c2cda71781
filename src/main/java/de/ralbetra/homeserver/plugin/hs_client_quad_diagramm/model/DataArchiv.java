/*
 * Holds one line's archive as the server's data fills it: setters store the block size, start
 * text, error count and block list, and the diagram reads the blocks back through
 * getDataBlocksArray and getModifiedSize.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The archive data of one line as the server sends it: its start, block size, error count and
 * blocks.
 */
public class DataArchiv {

    private Integer blockSize;

    private String startDate;

    private Integer errorDataArchive;

    /**
     * Starts as an empty list, so getModifiedSize returns 0 until setDataBlocksArray is called;
     * that setter keeps the given list itself, not a copy of it.
     */
    private List<DataBlock> dataBlocks = new ArrayList<DataBlock>();

    public void setBlockSize(Integer blockSize) {
        this.blockSize = blockSize;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setErrorDataArchive(Integer errorDataArchive) {
        this.errorDataArchive = errorDataArchive;
    }

    public void setDataBlocksArray(ArrayList<DataBlock> dataBlocks) {
        this.dataBlocks = dataBlocks;
    }

    public List<DataBlock> getDataBlocksArray() {
        return dataBlocks;
    }

    /** The number of blocks plotted for the diagram type: all the archive has. */
    public int getModifiedSize(int diagrammType) {
        return dataBlocks.size();
    }
}
