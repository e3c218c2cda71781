package de.ralbetra.homeserver.timerpopup.enums;

/**
 * Class to wrap the particular astro states
 */
public enum AstroState
{
    NO_ASTRO, SUNSET_PLUS_OFFSET, SUNSET_MINUS_OFFSET, SUNRISE_PLUS_OFFSET, SUNRISE_MINUS_OFFSET;

    /**
     * Get the id for the given state
     * 
     * @param state
     *            State of the astro enum
     * @return Id that represents the given state
     */
    public static int getIdForState(AstroState state)
    {
        // The ids start at 1 and follow list order, not declaration order (sunrise comes before
        // sunset). They must stay the inverse of getStateForListId.
        int id = 1;

        switch (state)
        {
            case NO_ASTRO:
            {
                id = 1;
                break;
            }
            case SUNRISE_PLUS_OFFSET:
            {
                id = 2;
                break;
            }
            case SUNRISE_MINUS_OFFSET:
            {
                id = 3;
                break;
            }
            case SUNSET_PLUS_OFFSET:
            {
                id = 4;
                break;
            }
            case SUNSET_MINUS_OFFSET:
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
     * Get the localization key for the given astro state
     * 
     * @param state
     *            Given astro state
     * @return Localization key to the given enum
     */
    public static String getLocalizationKey(AstroState state)
    {
        // Any case not listed here falls back to the NO_ASTRO key.
        String key = null;

        switch (state)
        {
            case NO_ASTRO:
            {
                key = "#uhr_astro_normal";
                break;
            }
            case SUNRISE_PLUS_OFFSET:
            {
                key = "#uhr_astro_su_plus";
                break;
            }
            case SUNRISE_MINUS_OFFSET:
            {
                key = "#uhr_astro_su_minus";
                break;
            }
            case SUNSET_PLUS_OFFSET:
            {
                key = "#uhr_astro_sd_plus";
                break;
            }
            case SUNSET_MINUS_OFFSET:
            {
                key = "#uhr_astro_sd_minus";
                break;
            }
            default:
            {
                key = "#uhr_astro_normal";
                break;
            }
        }

        return key;
    }

    /**
     * get the corresponding astro state of the selected list index
     * 
     * @return selected astro state or na_astro as default fallback
     */
    public static AstroState getStateForListId(int id)
    {
        // This is the inverse of getIdForState. An unknown id falls back to NO_ASTRO, never null.
        AstroState state = null;

        switch (id)
        {
            case 1:
            {
                state = NO_ASTRO;
                break;
            }
            case 2:
            {
                state = SUNRISE_PLUS_OFFSET;
                break;
            }
            case 3:
            {
                state = SUNRISE_MINUS_OFFSET;
                break;
            }
            case 4:
            {
                state = SUNSET_PLUS_OFFSET;
                break;
            }
            case 5:
            {
                state = SUNSET_MINUS_OFFSET;
                break;
            }
            default:
            {
                state = NO_ASTRO;
                break;
            }
        }

        return state;
    }
}
