package de.ralbetra.homeserver.parser;

import de.ralbetra.homeserver.util.Constants;

import java.util.logging.Logger;

/**
 * Abstract base class for all XML parser related to groups.
 */
public abstract class XmlGroupParser extends XmlParser {
    private static final String TAG = XmlGroupParser.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    /** ID of the currently active group */
    private final long groupId;

    /**
     * Constructor
     * @param groupId ID of the current active group.
     */
    protected XmlGroupParser(long groupId) {
        // The group id is 1-based: group 1 tests bit 0 of the mask.
        this.groupId = groupId;
    }

    /**
     * @param mask Is this group masked or not.
     * @return {@code true} if group is masked by the current group.
     */
    protected boolean isGroupMasked(long mask) {
        logger.entering(TAG, "isGroupMasked", mask);

        boolean groupActive;

        // In demo mode every group counts as active, so no element is filtered by its group.
        if (!Constants.getInstance().DEMO_MODE) {
            // Example: group 3 and mask 0b0100 shift right by 2 to give 1, so the group is active.
            // With group 0 the shift count is -1, which Java masks to 63 and tests the top bit.
            groupActive = ((mask >>> (groupId - 1)) & 1) == 1;
        }
        else {
            // Nur im DemoModus!!!
            groupActive = true;
        }

        logger.exiting(TAG, "isGroupMasked", groupActive);
        return groupActive;
    }

    @Override
    public String toString() {
        return "XmlGroupParser{\nsuper=" + super.toString() + ",\ngroupId=" + groupId + '}';
    }
}
