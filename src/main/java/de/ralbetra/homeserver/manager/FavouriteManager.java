package de.ralbetra.homeserver.manager;

import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.FavouriteDevice;
import de.ralbetra.homeserver.model.project.IDevice;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FavouriteManager
{

    /** The LOG tag */
    private static final String                  TAG             = Log.getLogTag(FavouriteManager.class);

    /** The marker that starts each persisted entry */
    private static final Pattern                 ENTRY_MARKER    = Pattern.compile("###(-?\\d+)##");

    /** The list of favourites */
    private final ArrayList<FavouriteDevice>     favourites      = new ArrayList<FavouriteDevice>();

    /** Whether the user is currently adding favourites or not */
    private boolean                              favouriteMode   = false;

    /**
     * Instantiates a new manager
     */
    FavouriteManager()
    {
        // nothing to do
    }

    /**
     * Adds a function to the favourites, if it is a {@link InternalDevice} or a {@link Device}
     *
     * @param name
     *            the name
     * @param function
     *            the function
     * @return the added favourite, <code>null</code> if nothing to do
     */
    public IDevice addFavoriteDevice(final String name, final IDevice function)
    {
        // Only InternalDevice and Device can become favourites; a Device is stored by its internal
        // device, and any other type yields null.
        FavouriteDevice retval;

        if (function instanceof InternalDevice)
        {
            final InternalDevice internalDevice = (InternalDevice) function;
            retval = new FavouriteDevice(internalDevice);
            retval.setName(name);
        }
        else if (function instanceof Device)
        {
            final InternalDevice internalDevice = ((Device) function).getInternalDevice();
            retval = new FavouriteDevice(internalDevice);
            retval.setName(name);
        }
        else
        {
            retval = null;
        }

        // A duplicate is rejected through FavouriteDevice equality, so adding the same device
        // twice returns null and writes nothing.
        if ((retval != null) && !favourites.contains(retval))
        {
            favourites.add(retval);
            persist();
        }
        else
        {
            retval = null;
        }

        return retval;
    }

    /**
     * Deletes all favourites
     */
    public void delete()
    {
        favourites.clear();
        persist();
    }

    /**
     * Delete a favorite
     */
    public boolean deleteFavorite(final IDevice device)
    {
        // Removal uses FavouriteDevice equality, so the caller must pass the favourite itself or
        // an equal object; storage is rewritten only when something was removed.
        boolean retval = favourites.remove(device);
        if (retval)
        {
            persist();
        }
        return retval;
    }

    /**
     * Returns the list of favourites
     */
    public List<IDevice> getFavorites()
    {
        // Callers get a copy, so changing the returned list leaves the stored order and
        // persistence untouched.
        return new ArrayList<IDevice>(favourites);
    }

    /**
     * Returns the list of favourites
     */
    public List<IDevice> getFavoritesTest()
    {
        return new ArrayList<IDevice>(favourites);
    }

    /**
     * Returns the ID of the preferences for favourites
     */
    private String getPrefId()
    {
        // The key carries the profile id, so every profile keeps its own favourites; the id is
        // read on each call, which means a profile switch before restore loads the other profile's
        // list.
        return (new StringBuilder("favorites")).append(HomeServerContext.getInstance().getProfileId()).toString();
    }

    /**
     * Returns whether the function is favourite or not
     */
    public boolean hasFavourite(IDevice device)
    {
        for (FavouriteDevice fav : favourites)
        {
            IDevice f = fav.getInternalDevice();
            if (f != null)
            {
                // Only a Device argument can match, and only by id; an InternalDevice passed here
                // always yields false.
                if ((device instanceof Device) && (f.getId() == device.getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns whether the user currently is adding to favourites or not
     */
    public boolean isFavouriteMode()
    {
        return favouriteMode;
    }

    /**
     * Moves the favorite one element down
     */
    public void moveFavoriteDown(IDevice device)
    {
        int i = favourites.indexOf(device);
        // The last element cannot move down, and an unknown device gives -1, so both are ignored
        // without persisting.
        if ((i > -1) && (i < (favourites.size() - 1)))
        {
            Collections.swap(favourites, i, i + 1);
            persist();
        }
    }

    /**
     * Moves the favorite one element up
     */
    public void moveFavoriteUp(IDevice device)
    {
        int i = favourites.indexOf(device);
        // Index 0 cannot move up and -1 is not found; neither case persists.
        if (i > 0)
        {
            Collections.swap(favourites, i, i - 1);
            persist();
        }
    }

    /**
     * Updates the persisted favourites
     */
    private void persist()
    {
        // Each entry is written as "###<id>##<name>", so ids 3 and 7 named A and B give
        // "###3##A###7##B". Only a name containing a full "###<id>##" marker breaks this format on restore.
        StringBuilder sb = new StringBuilder(1000);
        for (IDevice favourite : favourites)
        {
            sb.append(String.format("###%d##%s", favourite.getId(), favourite.getName()));
        }
        ManagerFactory.getSettingsManager().set(getPrefId(), sb.toString());
    }

    /**
     * Restores the persisted favourites
     */
    public void restore()
    {
        // The list is cleared first, so restore replaces the in-memory favourites instead of
        // merging with them.
        favourites.clear();
        String data = ManagerFactory.getSettingsManager().getString(getPrefId());
        // Each entry starts at a "###<id>##" marker and its name runs up to the next marker, so a
        // name may itself contain "#" characters; entries with an empty name are skipped.
        Matcher matcher = ENTRY_MARKER.matcher(data);
        boolean found = matcher.find();
        while (found)
        {
            String id = matcher.group(1);
            int nameStart = matcher.end();
            found = matcher.find();
            String name = data.substring(nameStart, found ? matcher.start() : data.length());
            if (name.length() > 0)
            {
                FavouriteDevice device = new FavouriteDevice();
                // An id that does not parse becomes -1 but is still added as a favourite.
                device.setId(NumberUtils.parseInteger(id, -1));
                device.setName(name);

                ManagerFactory.getClientProjectManager().populateInternalDevice(device);

                favourites.add(device);
            }
        }
    }

    /**
     * Toggles the adding of favourite functions
     */
    public void toogleFavouriteMode()
    {
        Log.d(TAG, "+ toogleFavouriteMode");

        // The event carries the new state as the string "true" or "false"; analytics records
        // entering the mode only.
        favouriteMode = !favouriteMode;

        if (favouriteMode)
        {
            final Tracker analyticsManager = ManagerFactory.getAnalyticsManager();
            if (analyticsManager != null)
            {
                analyticsManager.editFavorite(FavouriteManager.class.getName(), Tracker.FavouritesOperation.Add);
            }
        }

        ManagerFactory.getHomeServerManager().fireAppEvent("APP_EVENT_FAVOURITE_MODE_ENABLED",
                String.valueOf(favouriteMode));

        Log.d(TAG, "- toogleFavouriteMode");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "FavouriteManager{" + "\n" + "super=" + super.toString() + ",\n" + "favouriteMode=" + favouriteMode + ",\n" + "favourites=" + favourites
                + "}";
    }

    /**
     * Updates the favourite with the given name
     */
    public void updateFavorite(String name, IDevice device)
    {
        // Only FavouriteDevice instances are renamed; any other device is ignored and nothing is
        // persisted.
        if (device instanceof FavouriteDevice)
        {
            FavouriteDevice favouriteDevice = (FavouriteDevice) device;

            favouriteDevice.setName(name);
            persist();
        }
    }
}
