/*
 * Builds the ordered entity lists for the profile editing mask and the profile settings mask. Each
 * list mixes ProfileMaskEntry rows with other entities: SpecialListEntry save and cancel entries
 * for the mask, and the stored Profile objects for the settings. For fixed-text types, getName
 * maps the entry's type to a localization key. For edit types it returns the name given at
 * construction. Both lists are built fresh on every call, so the settings list shows the profile
 * manager's profiles at call time. The order of the adds fixes where each entry sits.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.Entity;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.model.SpecialListEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This is a utility class for creating the entry lists of the profile masks.
 */

public final class ProfileEntryPresenter {

    /**
     * Returns a new list of eleven entries. It holds a description entry followed by its edit
     * entries, first for the profile name (one edit), then for the addresses (three edits), then
     * for the login (user and password). The save and cancel entries come last. The edit entries
     * carry an empty name, so their getName returns an empty string.
     */
    public static List<Entity> getProfileMaskEntries() {
        final List<Entity> elements = new ArrayList<>();
        elements.add(new ProfileMaskEntry("", ProfileMaskEntry.ProfileMaskEntryType.PROFILE_NAME_DESCRIPTION));
        elements.add(new ProfileMaskEntry("", ProfileMaskEntry.ProfileMaskEntryType.PROFILE_NAME_EDIT));
        elements.add(new ProfileMaskEntry("", ProfileMaskEntry.ProfileMaskEntryType.ADDRESSES_DESCRIPTION));
        elements.add(new ProfileMaskEntry("", ProfileMaskEntry.ProfileMaskEntryType.ADDRESS_EDIT_1));
        elements.add(new ProfileMaskEntry("", ProfileMaskEntry.ProfileMaskEntryType.ADDRESS_EDIT_2));
        elements.add(new ProfileMaskEntry("", ProfileMaskEntry.ProfileMaskEntryType.ADDRESS_EDIT_3));
        elements.add(new ProfileMaskEntry("", ProfileMaskEntry.ProfileMaskEntryType.LOGIN_DESCRIPTION));
        elements.add(new ProfileMaskEntry("", ProfileMaskEntry.ProfileMaskEntryType.LOGIN_USER_EDIT));
        elements.add(new ProfileMaskEntry("", ProfileMaskEntry.ProfileMaskEntryType.LOGIN_USER_PASSWD));
        elements.add(new SpecialListEntry(SpecialListEntry.Purpose.SAVE));
        elements.add(new SpecialListEntry(SpecialListEntry.Purpose.CANCEL));

        return elements;
    }

    /**
     * <p>
     * Returns list for settings mask
     * </p>
     */
    public static List<Entity> getProfileSettginsEntries() {
        // A new list is built on each call, so callers may change it freely.
        final List<Entity> elements = new ArrayList<>();

        /* standard-profile selection */
        elements.add(new ProfileSettingsEntry("",
                ProfileMaskEntry.ProfileMaskEntryType.TITLE_CHOOSE_STANDARD_PROFILE));

        // Every profile known to the profile manager goes between the two titles, in the order
        // getAllProfiles returns them. With no profiles, the two titles sit next to each other.
        for (final Profile profile : ManagerFactory.getProfileManager().getAllProfiles()) {
            elements.add(profile);
        }

        /* profile on startup */
        elements.add(new ProfileSettingsEntry("",
                ProfileMaskEntry.ProfileMaskEntryType.TITLE_CHOOSE_START_METHOD));
        // Two option entries follow the start-method title. Their labels come from the keys in
        // getName, not from the empty name passed here.
        elements.add(new ProfileSettingsEntry("",
                ProfileMaskEntry.ProfileMaskEntryType.OPTION_CHOOSE_PROFILE));
        elements.add(new ProfileSettingsEntry("",
                ProfileMaskEntry.ProfileMaskEntryType.OPTION_USE_DEFAULT_PROFILE));

        return elements;
    }

    /**
     * <p>
     * An entry of a profile mask, described by its {@link ProfileMaskEntryType}.
     */
    public static class ProfileMaskEntry extends Entity {
        /**
         * Public and not final, so the type can change after construction, and getName then
         * follows the new type.
         */
        public ProfileMaskEntryType type;
        private final String name;

        public ProfileMaskEntry(String name, final ProfileMaskEntryType type) {
            super();
            this.type = type;
            this.name = name;
        }

        @SuppressWarnings("squid:S1488") // "declaration and immediate return statement" -
        // This is used in order to provide an explanation of the code.
        @Override
        public String getName() {
            final String retName;

            // Types that only show fixed text map to a localization key starting with '#'. The
            // edit types have no case here and fall through to the default.
            switch (type) {
                case PROFILE_NAME_DESCRIPTION:
                    retName = "#Profile.ProfileName";
                    break;

                case ADDRESSES_DESCRIPTION:
                    retName = "#Profile.Adresses";
                    break;

                case LOGIN_DESCRIPTION:
                    retName = "#Profile.LoginOptional";
                    break;

                case TITLE_CHOOSE_STANDARD_PROFILE:
                    retName = "#Profile.SetStandard";
                    break;

                case TITLE_CHOOSE_START_METHOD:
                    retName = "#Profile.OnProgrammStart";
                    break;

                case OPTION_CHOOSE_PROFILE:
                    retName = "#Profile.ChooseProfile";
                    break;

                case OPTION_USE_DEFAULT_PROFILE:
                    retName = "#Profile.UseStandard";
                    break;

                // Reached by the name, address and login edit types, which return the name given
                // at construction.
                default:
                    retName = name;
            }

            return retName;
        }

        /**
         * <p>
         * Describes all possible profile mask entry designs
         */
        public enum ProfileMaskEntryType {
            /**
             * The declaration order here is not the display order. Only the presenter methods
             * decide where each type appears.
             */
            TITLE_CHOOSE_STANDARD_PROFILE,
            TITLE_CHOOSE_START_METHOD,
            OPTION_CHOOSE_PROFILE,
            OPTION_USE_DEFAULT_PROFILE,
            PROFILE_NAME_DESCRIPTION,
            PROFILE_NAME_EDIT,
            ADDRESSES_DESCRIPTION,
            ADDRESS_EDIT_1,
            ADDRESS_EDIT_2,
            ADDRESS_EDIT_3,
            LOGIN_DESCRIPTION,
            LOGIN_USER_EDIT,
            LOGIN_USER_PASSWD
        }
    }

    /**
     * Adds no behaviour to ProfileMaskEntry. Only the class differs, so settings entries can be
     * told apart from mask entries by their type.
     */
    public final static class ProfileSettingsEntry extends ProfileMaskEntry {
        public ProfileSettingsEntry(String name, ProfileMaskEntryType type) {
            super(name, type);
        }
    }
}
