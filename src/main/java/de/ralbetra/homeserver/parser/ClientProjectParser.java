/*
 * Reads the client project XML in one SAX pass into the project manager. startElement maps each
 * element path to a handler: menu items with their commands and LED state, floors and rooms,
 * device groups with their devices, internal devices with their connections and parameters, and
 * the header temperature tags. Child handlers write into the parent object kept in
 * currentMenuItem, currentDeviceGroup or currentDeviceWithConnections. Each parent start tag
 * clears that field and sets it only if the parent is accepted, so children of a rejected parent
 * are dropped. Menu items, floors, rooms and group devices are kept only when visibleinandroid is
 * not false and isGroupMasked accepts their group mask.
 */
package de.ralbetra.homeserver.parser;

import de.ralbetra.homeserver.enums.CounterType;
import de.ralbetra.homeserver.enums.LedColor;
import de.ralbetra.homeserver.enums.LedType;
import de.ralbetra.homeserver.manager.ClientProjectManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.project.Connection;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.DeviceGroup;
import de.ralbetra.homeserver.model.project.Floor;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.model.project.MenuCommandAction;
import de.ralbetra.homeserver.model.project.MenuCommandCallURL;
import de.ralbetra.homeserver.model.project.MenuCommandShowBuildingSection;
import de.ralbetra.homeserver.model.project.MenuCommandShowBuildingStructure;
import de.ralbetra.homeserver.model.project.MenuCommandShowDeviceGroup;
import de.ralbetra.homeserver.model.project.MenuCommandShowPlugin;
import de.ralbetra.homeserver.model.project.MenuCommandShowRoom;
import de.ralbetra.homeserver.model.project.MenuItem;
import de.ralbetra.homeserver.model.project.Room;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;

import java.io.IOException;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser for the client project file.
 */
public class ClientProjectParser extends XmlGroupParser {
    private static final String TAG = Log.getLogTag(ClientProjectParser.class);

    /** Currently active device group. */
    private DeviceGroup currentDeviceGroup;
    /** Currently active internal device. */
    private InternalDevice currentDeviceWithConnections;
    /** Currently active menu item. */
    private MenuItem currentMenuItem;
    /** Holds all parsed information. */
    private final ClientProjectManager clientProjectManager = ManagerFactory.getClientProjectManager();

    /**
     * Converts the led color.
     * @param color Constant for the color.
     * @return Converted LED color.
     */
    protected static LedColor toLedColor(int color) {
        // Codes 0 to 6 map to colors. Any other value, including the -1 that state passes for a
        // missing color attribute, gives NONE.
        LedColor ledColor = LedColor.NONE;
        switch (color) {
            case 0:
                ledColor = LedColor.TRANSLUCENT;
                break;
            case 1:
                ledColor = LedColor.RED;
                break;
            case 2:
                ledColor = LedColor.GREEN;
                break;
            case 3:
                ledColor = LedColor.BLUE;
                break;
            case 4:
                ledColor = LedColor.YELLOW;
                break;
            case 5:
                ledColor = LedColor.WHITE;
                break;
            case 6:
                ledColor = LedColor.ORANGE;
                break;
        }
        return ledColor;
    }

    /**
     * Constructor.
     * @param groupId ID of the current active group.
     */
    public ClientProjectParser(long groupId) {
        super(groupId);
        // reset is called at construction, before any tag is read.
        clientProjectManager.reset();
    }

    /**
     * Parses the cmd tag.
     */
    private void cmd() {
        // Commands belong to the menu item opened by the enclosing mnu_item; if that item was
        // rejected, they are discarded.
        if (currentMenuItem != null) {
            Integer type        = getIntegerAttribute("type");
            Integer pluginID    = getIntegerAttribute("plugin_id");
            Integer pos         = getIntegerAttribute("pos");
            Integer deviceGroup = getIntegerAttribute("device_group");
            Integer room        = getIntegerAttribute("room");
            Integer floor       = getIntegerAttribute("floor");
            Boolean isHierarchysChange = getBooleanAttribute("hierarchic");
            String appUrlAndroid = getStringAttribute("app_url_android");
            String appDownloadAndroid = getStringAttribute("app_download_android");

            // A missing hierarchic attribute counts as false, so the building-structure and
            // building-section commands never receive null.
            if (isHierarchysChange == null) {
                isHierarchysChange = Boolean.valueOf(false);
            }

            if (type != null) {
                Object menuCommand = null;

                // Type codes: 1 building structure, 2 plugin, 3 room, 4 device group, 5 action, 7
                // building section, 8 URL call. Code 6 and any unlisted code create no command.
                // The ids passed to the constructors are null when their attribute is missing.
                switch (type) {
                case 1:
                    menuCommand = new MenuCommandShowBuildingStructure(isHierarchysChange);
                    break;

                case 2:
                    menuCommand = new MenuCommandShowPlugin(pluginID, pos);
                    break;

                case 3:
                    menuCommand = new MenuCommandShowRoom(room);
                    break;

                case 4:
                    menuCommand = new MenuCommandShowDeviceGroup(deviceGroup);
                    break;

                case 7:
                    menuCommand = new MenuCommandShowBuildingSection(floor, isHierarchysChange);
                    break;

                case 8:
                    // The download address is passed only when it is present and non-empty;
                    // otherwise only the app URL is used, which may itself be null.
                    if ((appDownloadAndroid != null) && !appDownloadAndroid.equals("")) {
                        menuCommand = new MenuCommandCallURL(appUrlAndroid, appDownloadAndroid);
                    }
                    else {
                        menuCommand = new MenuCommandCallURL(appUrlAndroid);
                    }
                    break;

                case 5:
                    // Action commands read extra attributes; tag and value default to 0 when
                    // absent.
                    int tag = getIntegerAttribute("tag", 0);
                    int value = getIntegerAttribute("value", 0);
                    String op = getStringAttribute("op");
                    menuCommand = new MenuCommandAction(tag, op, value);
                    break;

                default:
                    break;
                }

                // Each created command is appended, so commands keep their document order within
                // the menu item.
                if (menuCommand != null) {
                    ((List) currentMenuItem.menuCommands).add(menuCommand);
                }
            }
        }
    }

    /**
     * connect tag.
     */
    private void connect() {
        Log.v(TAG, "+ connect");
        String slot = getStringAttribute("slot");
        // The device id comes from tag, then id, then -1. E.g. no tag and id="12" gives 12;
        // neither attribute gives -1, which the check below rejects.
        int deviceId = getIntegerAttribute("tag", getIntegerAttribute("id", -1));

        if ((currentDeviceWithConnections != null) && (slot != null) && (deviceId > -1)) {
            Connection connection = new Connection(deviceId, slot);
            currentDeviceWithConnections.addConnection(connection);
        }
        Log.v(TAG, "- connect");
    }

    /**
     * device_group tag.
     */
    private void device_group() {
        // Cleared first so devices under a rejected group cannot attach to the previous group.
        currentDeviceGroup = null;

        Integer id = getIntegerAttribute("id");
        String title = getStringAttribute("title");
        Long groupmask = getLongAttribute("group");
        Boolean visibleinandroid = getBooleanAttribute("visibleinandroid", true);

        // A group is created if it has an id or a group mask; whichever is missing is stored as
        // -1. visibleinandroid is only stored and does not filter the group.
        if ((id != null) || (groupmask != null)) {
            currentDeviceGroup = new DeviceGroup();
            currentDeviceGroup.id = (id != null) ? id : -1;
            currentDeviceGroup.text = title;
            currentDeviceGroup.groupId = (groupmask != null) ? groupmask : -1L;
            currentDeviceGroup.visibleinandroid = (visibleinandroid != null) ? visibleinandroid : false;
            clientProjectManager.addDeviceGroup(currentDeviceGroup);
        }
    }

    /**
     * device_group/device tag.
     */
    private void device_group_device() {
        if (currentDeviceGroup != null) {
            Integer id = getIntegerAttribute("id");
            String text = getStringAttribute("text");
            long groupId = getLongAttribute("group", 0);
            boolean visibleinandroid = getBooleanAttribute("visibleinandroid", true);
            int visibleSlot = getIntegerAttribute("visible_slot", 0);

            // A missing group defaults to 0, and isGroupMasked(0) is false outside demo mode, so
            // such devices are dropped. E.g. with active group 3 and group="6" (binary 110), 6 >>>
            // 2 is 1, so the device is kept.
            if (id != null && isGroupMasked(groupId) && visibleinandroid) {
                Device device = new Device();
                device.setName(text);
                device.setId(id);
                device.visibleinandroid = visibleinandroid;
                device.setVisibleSlot(visibleSlot);
                currentDeviceGroup.addDevice(device);
            }
        }
    }

    /**
     * device tag.
     */
    private void devices_device() {
        // Cleared first so connect and set tags under a rejected device cannot attach to an
        // earlier one.
        currentDeviceWithConnections = null;

        int id              = getIntegerAttribute("id", 0);
        String txt          = getStringAttribute("txt");
        String templateId   = getStringAttribute("template");
        int uhr             = getIntegerAttribute("uhr", 0);
        int enableUhr       = getIntegerAttribute("enable_uhr", 0);

        // A device needs a non-zero id and a template. uhr and enable_uhr default to 0 and become
        // the timer id and the timer tag.
        if (id != 0 && templateId != null) {
            currentDeviceWithConnections = new InternalDevice();
            currentDeviceWithConnections.setId(id);
            currentDeviceWithConnections.setName(txt);
            currentDeviceWithConnections.setTemplateId(templateId);
            currentDeviceWithConnections.setTimerId(uhr);
            currentDeviceWithConnections.setTimerTag(enableUhr);
            clientProjectManager.addDevice(currentDeviceWithConnections);
        }
    }

    /**
     * floor nodes.
     */
    private void floor() {
        Log.d(TAG, "+ floor");
        // Floors with visibleinandroid false are skipped before any other attribute is read.
        if (getBooleanAttribute("visibleinandroid", true)) {
            Integer uniqueId = getIntegerAttribute("uid");
            Long groupmask = getLongAttribute("group");
            String txt = getStringAttribute("txt");
            Integer parentId = getIntegerAttribute("parent");
            boolean visible = getBooleanAttribute("visible", true);

            Log.v(TAG, "/n"
                        + "> id           = %1$d/n"
                        + "> groupMask = %2$d/n"
                        + "> text      = %3$s/n"
                        + "> parent    = %4$d/n"
                        + "> visible   = %5$b",
                uniqueId, groupmask, txt, parentId, visible);

            // A floor needs both a group mask and a text. A floor rejected by the group check
            // returns early, so the closing debug log is not written for it.
            if ((groupmask != null) && (txt != null)) {
                if (!isGroupMasked(groupmask)) {
                    return;
                }
                Floor floor = new Floor();
                // Without a uid, the floor keeps the id it was constructed with.
                if (uniqueId != null) {
                    floor.id = uniqueId;
                }
                floor.groupId = groupmask;
                floor.setName(txt);
                floor.setVisible(visible);
                // The floor is added as a room and as a floor. With a parent it is also attached
                // to that parent, so floors can nest.
                clientProjectManager.addRoom(floor); // add floor to the list of rooms
                clientProjectManager.addFloor(floor); // and also put it on the floor list

                if (parentId != null) {
                    clientProjectManager.addRoomToFloor(parentId, floor); // hook floor to its parent
                }
            }
            Log.d(TAG, "- floor");
        }
    }

    /**
     * mnu_item tag.
     */
    private void mnu_item() {
        // Cleared first so cmd and state tags of a rejected item cannot change the previous item.
        currentMenuItem = null;
        String text1 = getStringAttribute("txt1");
        String text2 = getStringAttribute("txt2");
        String icon = getStringAttribute("ico");
        // A missing group defaults to 0, which fails the group check outside demo mode.
        long groupId = getLongAttribute("group", 0);
        boolean visibleinandroid = getBooleanAttribute("visibleinandroid", true);

        if (isGroupMasked(groupId) && visibleinandroid) {
            currentMenuItem = new MenuItem();
            currentMenuItem.text1 = text1;
            currentMenuItem.text2 = text2;
            currentMenuItem.iconId = icon;
            currentMenuItem.groupId = ""+groupId;
            // Both values are stored as strings. Since visibleinandroid must be true to reach this
            // line, the stored value is always "true".
            currentMenuItem.visibleinandroid = String.valueOf(visibleinandroid);
            clientProjectManager.addMenuItem(currentMenuItem);
        }
    }

    /* (non-Javadoc)
     * @see de.ralbetra.homeserver.parser.XmlParser#parse(org.xml.sax.InputSource)
     */
    @Override
    public void parse(InputSource source) {
        try {
            // Errors are logged, not thrown, so elements added before a failure stay in the
            // manager.
            sp.parse(source,this);
        }
        catch (SAXException e) {
            Log.e(TAG, "LOG00720:", e);
        }
        catch (IOException e) {
            Log.e(TAG, "LOG00730:", e);
        }
    }

    /**
     * room tag.
     */
    private void room() {
        // A room needs an id and a passing group mask, with group defaulting to 0; deviceGroup
        // stays null when its attribute is missing.
        if (getBooleanAttribute("visibleinandroid", true)) {
            Integer id          = getIntegerAttribute("id");
            Integer deviceGroup = getIntegerAttribute("device_group");
            long groupId        = getLongAttribute("group", 0);
            String txt          = getStringAttribute("txt");
            Integer parentUID   = getIntegerAttribute("parent");
            boolean visible     = getBooleanAttribute("visible", true);

            if ((id != null) && isGroupMasked(groupId)) {
                Room room = new Room();
                room.id = id;
                room.deviceGroupId = deviceGroup;
                room.groupId = groupId;
                room.setName(txt);
                room.setVisible(visible);
                clientProjectManager.addRoom(room);

                // With a parent id the room is attached to that floor; without one it is only
                // added through addRoom.
                if (parentUID != null) {
                    clientProjectManager.addRoomToFloor(parentUID, room);
                }
            }
        }
    }

    /**
     * set tag.
     */
    private void set() {
        String parameter    = getStringAttribute("parameter");
        String value        = getStringAttribute("value");

        if (currentDeviceWithConnections != null && parameter != null) {
            // Parameter names get a leading "$", e.g. parameter="speed" is stored as "$speed". A
            // missing value is passed as null.
            currentDeviceWithConnections.setParameter("$" + parameter, value);
        }
    }

    /**
     * level is reset to 1 for every start tag and raised by one before each deeper isTag check, so
     * each nested branch tests one more step of a path such as menu/mnu_item/cmd or
     * devices/device/connect. isCurrentTag separates a parent's own start tag from the start tags
     * of its children.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        level = 1;
        if (isTag("menu")) {
            level++;

            if (isTag("mnu_item")) {
                if (isCurrentTag()) {
                    mnu_item();
                }
                else {
                    level++;

                    // Unlike connect and set, cmd and state also require isCurrentTag at this
                    // depth.
                    if (isTag("cmd")) {
                        if (isCurrentTag()) {
                            cmd();
                        }
                    }
                    else if (isTag("state")) {
                        if (isCurrentTag()) {
                            state();
                        }
                    }
                }
            }
        }
        else if (isTag("rooms")) {
            level++;

            // Floors and rooms are linked to their parents through the parent attribute, which
            // their handlers pass to addRoomToFloor.
            if (isTag("floor")) {
                floor();
            }
            else if (isTag("room")) {
                room();
            }
        }
        else if (isTag("device_groups")) {
            level++;

            if (isTag("device_group")) {
                if (isCurrentTag()) {
                    device_group();
                }
                else {
                    level++;

                    if (isTag("device")) {
                        device_group_device();
                    }
                }
            }
        }
        else if (isTag("devices")) {
            level++;

            if (isTag("device")) {
                if (isCurrentTag()) {
                    devices_device();
                }
                else {
                    level++;

                    if (isTag("connect")) {
                        connect();
                    }
                    else if (isTag("set")) {
                        set();
                    }
                }
            }
        }
        else if (isTag("header")) {
            level++;

            if (isTag("temp_in")) {
                temp_in();
            }
            else if (isTag("temp_out")) {
                temp_out();
            }
        }
        else if (isTag("uhren")) {
            level++;

            // uhr and tag elements are recognized, but their handlers do nothing.
            if (isTag("uhr")) {
                uhr();
            }
        }
        else if (isTag("tags")) {
            level++;

            if (isTag("tag")) {
                tag();
            }
        }
    }

    /**
     * state tag.
     */
    private void state() {
        Integer stateType = getIntegerAttribute("type");

        // state needs an accepted enclosing menu item and a type attribute.
        if (currentMenuItem != null && stateType != null) {
            // Types 1 (on/off LED), 2 (multicolor LED with per-color values) and 3 (counter) read
            // tag, falling back to DEFAULT_TAG_ID. Type 4 marks the item as having a PIN, with tag
            // defaulting to 0. Other types set nothing in this switch.
            switch (stateType) {
                case 1:
                    currentMenuItem.ledType = LedType.LED;
                    currentMenuItem.ledTagId = getIntegerAttribute("tag", Constants.getInstance().DEFAULT_TAG_ID);
                    // Missing color attributes become -1, which toLedColor maps to NONE.
                    currentMenuItem.ledColorOn = toLedColor(getIntegerAttribute("color_on", -1));
                    currentMenuItem.ledColorOff = toLedColor(getIntegerAttribute("color_off", -1));
                    break;

                case 2:
                    currentMenuItem.ledType = LedType.LED_MULTICOLOR;
                    currentMenuItem.ledTagId = getIntegerAttribute("tag", Constants.getInstance().DEFAULT_TAG_ID);
                    currentMenuItem.ledTagValueRed = getIntegerAttribute("value_red", MenuItem.DEFAULT_VALUE_LED);
                    currentMenuItem.ledTagValueGreen = getIntegerAttribute("value_green", MenuItem.DEFAULT_VALUE_LED);
                    currentMenuItem.ledTagValueBlue = getIntegerAttribute("value_blue", MenuItem.DEFAULT_VALUE_LED);
                    currentMenuItem.ledTagValueYellow = getIntegerAttribute("value_yellow", MenuItem.DEFAULT_VALUE_LED);
                    currentMenuItem.ledTagValueWhite = getIntegerAttribute("value_white", MenuItem.DEFAULT_VALUE_LED);
                    break;

                case 3:
                    currentMenuItem.ledType = LedType.COUNTER;
                    currentMenuItem.ledTagId = getIntegerAttribute("tag", Constants.getInstance().DEFAULT_TAG_ID);
                    break;

                case 4:
                    currentMenuItem.hasPin = true;
                    currentMenuItem.pinTag = getIntegerAttribute("tag", 0);
                    break;
            }

            // counter_type is read for every state type. A missing value means 0 (ALWAYS_VISIBLE);
            // values outside 0 to 2 leave counterType unchanged.
            switch (getIntegerAttribute("counter_type", 0)) {
                case 0:
                    currentMenuItem.counterType = CounterType.ALWAYS_VISIBLE;
                    break;

                case 1:
                    currentMenuItem.counterType = CounterType.INVISIBLE_ON_ZERO;
                    break;

                case 2:
                    currentMenuItem.counterType = CounterType.INACTIVE_ON_ZERO;
                    break;
            }
        }
    }

    /**
     * Parses the tag tag.
     */
    private void tag() {
        /* not used */
    }

    /**
     * temp_in tag.
     */
    private void temp_in() {
        Integer tag = getIntegerAttribute("tag");

        // Header tags are stored under the fixed key "temp_in"; elements without a tag attribute
        // are ignored.
        if (tag != null) {
            clientProjectManager.addHeader("temp_in", tag);
        }
    }

    /**
     * temp_out tag.
     */
    private void temp_out() {
        Integer tag = getIntegerAttribute("tag");

        // Same rule as temp_in, under the key "temp_out".
        if (tag != null) {
            clientProjectManager.addHeader("temp_out", tag);
        }
    }

    /**
     * uhr tag.
     */
    private void uhr() {
        /* not used */
    }
}
