/*
 * Drives the diagram plug-in end to end under Robolectric. The test connects to the rule's server
 * and opens plug-in 7, then waits until a visible DrawDiagrammView has a width and has drawn
 * pixels in the line colour. It then checks the archive request, the scale colours, the read-out
 * after a touch and the request made after a period switch. Every pixel check renders the view
 * into an off-screen bitmap through pixels(). Each wait looks the view up again through diagram(),
 * because a period switch replaces the view instance.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.engine.GridContentPresenter;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.AutarcDiagramm;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.TemperatureLine;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The diagram plug-in against the stand-in's archive 71. */
@RunWith(RobolectricTestRunner.class)
public class DiagramTest {

    @Rule
    public final TestApp.StandIn standIn = new TestApp.StandIn();

    private static View root() {
        return HomeServerActivity.getInstance().getWindow().getDecorView();
    }

    private static DrawDiagrammView diagram() {
        // Walks the decor view's tree for shown DrawDiagrammView instances and takes the first.
        // Null means none is on screen yet, and the waits treat that as not ready.
        List<View> found = TestApp.views(root(), v -> v instanceof DrawDiagrammView && v.isShown());
        return found.isEmpty() ? null : (DrawDiagrammView) found.get(0);
    }

    /** Draws the diagram as the screen does and counts the pixels in the colour of the stand-in's line. */
    private static int linePixels(DrawDiagrammView view) {
        return pixels(view, 0xffffb300);
    }

    private static int pixels(DrawDiagrammView view, int color) {
        // ARGB_8888 keeps exact packed colours for the equality test below. createBitmap throws on
        // a width or height of zero, so the first wait checks getWidth() before it counts pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only exact matches count, so blended edge pixels in a shade near the colour are
                // ignored; a count above zero needs at least one fully opaque pixel of that
                // colour.
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void drawsTheHourAndTheDayAndTheMeasureLineShowsTheValueThere() throws Exception {
        TestApp.connect(standIn.server);
        GridUiController.getInstance().showPlugIn(7, 0);
        TestApp.idle();
        TestApp.waitFor(() -> diagram() != null && diagram().getWidth() > 0 && linePixels(diagram()) > 0);
        // The hour view must fetch archive 71 with a ten-digit time, 1-minute blocks and 60 of
        // them. These match the figures for type 100 in DiagramModelTest.
        assertTrue(standIn.server.getReceived().stream().anyMatch(r -> r.matches("GET /quad/arch/71/\\d{10}/1/60/1")));

        DrawDiagrammView view = diagram();
        // the scale's labels, in the design's label colour, and its lines, in the diagram colour
        assertTrue(pixels(view, 0xffffffff) > 0);
        assertTrue(pixels(view, 0xff9e9e9e) > 0);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at a third of the width and mid height places the measure line; no
        // matching up event is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 3f, view.getHeight() / 2f, 0));
        TestApp.idle();
        // Renders the view once more before the read-out getters below are queried; the pixel
        // count itself is discarded.
        linePixels(view);
        CQuadDiagrammInstance instance = (CQuadDiagrammInstance) GridContentPresenter.getInstance().getPluginUiPresenter(0).actualPlugin;
        TemperatureLine line = ((AutarcDiagramm) instance.diagrams.get(0)).lines.get(0);
        // the stand-in's values lie between 20 and 22 degrees
        assertTrue(view.getTemperatureDifferenceString(line), view.getTemperatureDifferenceString(line).matches("2[012]°C  "));
        // The selected temperature's date must also appear as the text of some view in the window.
        assertNotNull(TestApp.find(root(), view.getDateOfSelectedTemperature()));

        // Moving the cursor to position 1 must lead to a request for 15-minute blocks, 96 of them,
        // the figures for type 101 in DiagramModelTest.
        instance.getPresenter().moveCursorToPos(1);
        TestApp.idle();
        // Waiting for a different view instance stops the old view, which is still referenced
        // here, from satisfying the wait.
        TestApp.waitFor(() -> diagram() != view && diagram() != null && linePixels(diagram()) > 0);
        assertTrue(standIn.server.getReceived().stream().anyMatch(r -> r.matches("GET /quad/arch/71/\\d{10}/15/96/1")));
    }
}
