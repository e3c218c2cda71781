/*
 * Checks what a connect to HomeServerStandIn leaves in the managers, namely the floor tree, rooms,
 * devices, menu items, header tags, plug-in instances, templates and localisation, and how design
 * and project XML are parsed and stored. The design tests cover the built-in design in the profile
 * database, replacing a served design whose version is 4.0.0, refusing a design without an area,
 * and a minimum size that defaults to zero. The last test shows menu items filtered by the user
 * group given to the project parser. stop resets the app after each test and stops the server only
 * when connect started one.
 */
package de.ralbetra.homeserver.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.gridgui.model.Design;
import de.ralbetra.homeserver.gridgui.model.PluginDesign;
import de.ralbetra.homeserver.manager.ClientPluginManager;
import de.ralbetra.homeserver.manager.ClientProjectManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.DeviceGroup;
import de.ralbetra.homeserver.model.project.Floor;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.CQuadDiagramm;
import de.ralbetra.homeserver.util.Constants;

import homeserver.HomeServerStandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in's project files, parsed as a connect parses them, and the built-in design. */
@RunWith(RobolectricTestRunner.class)
public class ProjectFilesTest {

    private HomeServerStandIn server;

    @After
    public void stop() throws Exception {
        TestApp.reset();
        if (server != null) {
            server.stop();
        }
    }

    private void connect(HomeServerStandIn standIn) throws Exception {
        server = standIn.start();
        TestApp.connect(server);
    }

    @Test
    public void projectLanguagePluginAndTemplateFilesAreRead() throws Exception {
        connect(new HomeServerStandIn(0, "admin", "secret"));
        ClientProjectManager project = ManagerFactory.getClientProjectManager();

        // Floor 0 is the root, with one child, the ground floor, which holds two entries; id 1 is
        // a floor and not a room, while id 20 is a room.
        Floor building = project.getFloor(0);
        assertEquals(1, building.children.size());
        Floor ground = (Floor) building.children.get(0);
        assertEquals("Ground floor", ground.getName());
        assertEquals(2, ground.children.size());
        assertTrue(project.isFloor(1));
        assertTrue(project.isRoom(20));
        assertFalse(project.isRoom(1));

        DeviceGroup kitchen = project.getDeviceGroup(20);
        assertEquals("Kitchen", kitchen.getName());
        // The first kitchen device is linked to an internal device and uses the switch template,
        // with tag 100 in its value slot.
        Device light = kitchen.getDevices().get(0);
        assertNotNull(light.getInternalDevice());
        assertEquals("switch", light.getTemplateId());
        assertEquals(100, light.getTagId("value"));

        assertEquals(2, project.getAllMenuItems().size());
        assertEquals(200, project.getTagIdForHeader("temp_in"));
        assertEquals(201, project.getTagIdForHeader("temp_out"));
        // A header with no tag in the project yields the DEFAULT_TAG_ID constant.
        assertEquals(Constants.getInstance().DEFAULT_TAG_ID, project.getTagIdForHeader("status_connection"));

        ClientPluginManager plugins = ManagerFactory.getClientPluginManager();
        // Listing the keys must give the ids 5 to 9 in this order, and exactly one of the
        // instances is a CQuadDiagramm.
        assertEquals(Arrays.asList("5", "6", "7", "8", "9"), new ArrayList<>(plugins.getPluginInstances().keySet()));
        assertEquals(1, plugins.getPluginInstancesByPlugin(CQuadDiagramm.class).size());

        assertNotNull(ManagerFactory.getTemplateManager().getTemplate("switch"));
        assertNotNull(ManagerFactory.getTemplateManager().getTemplate("dimmer"));
        // #Menu is a key, and the language file maps it to Menu.
        assertEquals("Menu", ManagerFactory.getLanguageManager().getLocalization("#Menu"));
    }

    @Test
    public void builtInDesignIsInTheProfileDatabase() {
        TestApp.startHomeServerActivity();
        Design design = ManagerFactory.getDatabaseManager().getProfileDao().getDesign(Design.class);
        assertNotNull(design);
        assertNotNull(design.getArea("main"));
    }

    @Test
    public void designBelowVersion401IsReplacedByTheBuiltInOne() throws Exception {
        // The served design is copied into a temporary folder so that it can be altered without
        // touching the one HomeServerStandIn.DESIGN points to.
        File folder = Files.createTempDirectory("design").toFile();
        File old = new File(folder, "design_1");
        assertTrue(old.mkdirs());
        for (File file : new File(HomeServerStandIn.DESIGN, "design_1").listFiles()) {
            Files.copy(file.toPath(), new File(old, file.getName()).toPath());
        }
        File served = new File(old, "client_design.xml");
        String xml = new String(Files.readAllBytes(served.toPath()), StandardCharsets.UTF_8);
        // Lowering the version to 4.0.0 and renaming main to other marks the copy, so storing it
        // would leave other present and main missing.
        Files.write(served.toPath(), xml.replace("version=\"4.0.1\"", "version=\"4.0.0\"")
                .replace("<area id=\"main\"", "<area id=\"other\"").getBytes(StandardCharsets.UTF_8));

        connect(new HomeServerStandIn(0, "admin", "secret", folder));
        Design design = ManagerFactory.getDatabaseManager().getProfileDao().getDesign(Design.class);
        // Main is present and other absent, so the built-in design was stored and the served one
        // dropped.
        assertNotNull(design.getArea("main"));
        assertNull(design.getArea("other"));
    }

    @Test
    public void designWithoutAreaIsRefusedAndLeavesNothingBehind() throws Exception {
        TestApp.startHomeServerActivity();
        try {
            // The design has a min_size but no area, which must throw InvalidDesignException.
            parse("<layout version=\"4.0.1\"><designs><design id=\"d\" min_size=\"0\"/></designs></layout>");
            fail();
        } catch (InvalidDesignException expected) {
            // After the refusal, nothing with id d may remain in the profile database.
            assertNull(ManagerFactory.getDatabaseManager().getProfileDao().findObjectById(Design.class, "d", false));
        }
    }

    @Test
    public void designsWithoutMinimumSizeStartAtZero() throws Exception {
        TestApp.startHomeServerActivity();
        parse("<layout version=\"4.0.1\"><designs><design id=\"d\"><area id=\"main\"/></design></designs>"
                + "<plugin_designs><plugin_design id=\"p\"/></plugin_designs></layout>");
        // The plugin design has no min_size and is stored with 0.
        assertEquals(0.0f, ManagerFactory.getDatabaseManager().getProfileDao().findObjectById(PluginDesign.class, "p", false).minSize, 0);
    }

    private static void parse(String xml) throws InvalidDesignException {
        // Parsing and storing happen in the constructor, and the object itself is not kept.
        new ClientDesignGridParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void groupMasksHideWhatTheUserGroupMayNotSee() {
        TestApp.startHomeServerActivity();
        String xml = "<project><menu>"
                + "<mnu_item txt1=\"one\" group=\"1\"/><mnu_item txt1=\"two\" group=\"2\"/><mnu_item txt1=\"both\" group=\"3\"/>"
                + "</menu></project>";
        // With 2 as the user group, the groups act as masks: 1 & 2 is 0, while 2 & 2 and 3 & 2 are
        // 2, so "one" is dropped and the other two keep their order.
        new ClientProjectParser(2).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        ClientProjectManager project = ManagerFactory.getClientProjectManager();
        assertEquals(2, project.getAllMenuItems().size());
        assertEquals("two", project.getAllMenuItems().get(0).text1);
        assertEquals("both", project.getAllMenuItems().get(1).text1);
    }
}
