package de.ralbetra.homeserver.timerpopup.enums;

/**
 * Class to wrap the filter state of the event
 */
public enum Filter
{
     ALL_DAYS, NO_SPECIAL_DAYS, PUBLIC_HOLIDAYS, VACATION, LOCKED;

    /**
     * get the filter of the selected list
     * 
     * @param id
     *            the selected list index
     * @return corresponding Filter or Filter_all as default
     */
    public static Filter getFilterForListId(int id)
    {
        // List ids are 1-based and follow declaration order. Any other id gives ALL_DAYS.
        Filter filter = null;

        switch (id)
        {
            case 1:
            {
                filter = ALL_DAYS;
                break;
            }
            case 2:
            {
                filter = NO_SPECIAL_DAYS;
                break;
            }
            case 3:
            {
                filter = PUBLIC_HOLIDAYS;
                break;
            }
            case 4:
            {
                filter = VACATION;
                break;
            }
            case 5:
            {
                filter = LOCKED;
                break;
            }
            default:
            {
                filter = ALL_DAYS;
                break;
            }
        }

        return filter;
    }

    /**
     * Get the id of the filter state
     * 
     * @param filter
     *            Filter object
     * @return Corresponding id for the given filter state
     */
    public static int getIdForFilter(Filter filter)
    {
        // This is the inverse of getFilterForListId. Changing one mapping requires changing the
        // other, and the order of getFilterStrings too.
        int id = 1;

        switch (filter)
        {
            case ALL_DAYS:
            {
                id = 1;
                break;
            }
            case NO_SPECIAL_DAYS:
            {
                id = 2;
                break;
            }
            case PUBLIC_HOLIDAYS:
            {
                id = 3;
                break;
            }
            case VACATION:
            {
                id = 4;
                break;
            }
            case LOCKED:
            {
                id = 5;
                break;
            }
            default:
            {
                id = 1;
                break;
            }
        }

        return id;
    }

    /**
     * Get the localization key for the given filter
     * 
     * @param filter
     *            Given filter state
     * @return Localization key to the given enum
     */
    public static String getLocalizationKey(Filter filter)
    {
        // Any case not listed here falls back to the ALL_DAYS key.
        String key = null;

        switch (filter)
        {
            case ALL_DAYS:
            {
                key = "#uhr_filter_immer";
                break;
            }
            case NO_SPECIAL_DAYS:
            {
                key = "#uhr_filter_normal";
                break;
            }
            case PUBLIC_HOLIDAYS:
            {
                key = "#uhr_filter_feiertage";
                break;
            }
            case VACATION:
            {
                key = "#uhr_filter_urlaub";
                break;
            }
            case LOCKED:
            {
                key = "#uhr_filter_nie";
                break;
            }
            default:
            {
                key = "#uhr_filter_immer";
                break;
            }
        }

        return key;
    }
}
