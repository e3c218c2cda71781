/*
 * Checks the diagram model's arithmetic without any UI. dayWithLine builds a type-101 diagram with
 * four archive blocks and one 0 to 40 °C scale. In each block the average is the second argument
 * over the first, so 40/2 = 20 and 44/2 = 22, and a count of 0 marks the gap. The tests read a
 * line's value at a pixel and its pixel height from this diagram. The last test covers the block
 * sizes and time axis of types 100 to 104.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The diagram's rules: a line's value at a pixel, its height on the scale, and the blocks of each period. */
@RunWith(RobolectricTestRunner.class)
public class DiagramModelTest {

    /** A day diagram whose line has the blocks: average 20, average 22, a gap, then 25; min 18 and max 26 each. */
    private static AutarcDiagramm dayWithLine(TemperatureLine line) {
        AutarcDiagramm day = new AutarcDiagramm(1, "day", 101);
        DataArchiv data = new DataArchiv();
        data.setDataBlocksArray(new ArrayList<>(Arrays.asList(new DataBlock(2, 40, 18, 26), new DataBlock(2, 44, 18, 26),
                new DataBlock(0, 0, 0, 0), new DataBlock(1, 25, 18, 26))));
        line.data = data;
        day.lines.add(line);
        day.scalesY.add(new YScale(1, "°C", 0, 40));
        return day;
    }

    @Test
    public void valueAtAPixelLiesBetweenItsBlocksAndAGapHasNone() {
        TemperatureLine line = new TemperatureLine("#ffb300", null, null);
        AutarcDiagramm day = dayWithLine(line);
        // 300 pixels over four blocks: one block every 100 pixels
        assertEquals(20, day.getValueAtX(0, 300, line), 1e-9);
        // At x 50, halfway between block 0 at x 0 and block 1 at x 100, the average is
        // interpolated: 20 + (22 - 20) * 50/100 = 21.
        assertEquals(21, day.getValueAtX(50, 300, line), 1e-9);
        // no slope into a gap
        assertEquals(22, day.getValueAtX(150, 300, line), 1e-9);
        // From x 200 the block behind is the gap, so values are NaN until the last block at x 300,
        // which gives exactly 25.
        assertTrue(Double.isNaN(day.getValueAtX(220, 300, line)));
        assertEquals(25, day.getValueAtX(300, 300, line), 1e-9);
        // calc picks the field read from each block: 1 gives the minimum and 2 the maximum. Both
        // are the same in every block here, so interpolation leaves 18 and 26 unchanged.
        line.calc = 1;
        assertEquals(18, day.getValueAtX(50, 300, line), 1e-9);
        line.calc = 2;
        assertEquals(26, day.getValueAtX(50, 300, line), 1e-9);

        // A line without data yields NaN rather than throwing.
        line.data = null;
        assertTrue(Double.isNaN(day.getValueAtX(50, 300, line)));
    }

    @Test
    public void heightFollowsTheScaleWhoseTopIsItsMaximum() {
        TemperatureLine line = new TemperatureLine("#ffb300", null, null);
        AutarcDiagramm day = dayWithLine(line);
        YScale scale = day.scalesY.get(0);
        // 200 pixels high from y 50: 40 degrees at the top, 0 at the bottom
        scale.calulateBL(200, 50);
        assertEquals(50, scale.baseLine - scale.degree * 40, 1e-9);
        // The assertion above implies 5 pixels per degree (200/40) and a baseline at y 250. Value
        // 20 at x 0 thus lands at 250 - 5 * 20 = 150, and the gap's NaN carries through as a NaN
        // height.
        assertEquals(150, day.getYPosAt(line, 0, 300), 1e-9);
        assertTrue(Double.isNaN(day.getYPosAt(line, 220, 300)));
    }

    @Test
    public void eachPeriodHasItsBlocksAndEndsNow() {
        // Each row gives block minutes and block count for one type, indexed by type - 100. The
        // span must be their product in milliseconds, e.g. 60000 * 1 * 60 = 3600000 for type 100.
        int[][] minutesAndCounts = { { 1, 60 }, { 15, 96 }, { 60, 168 }, { 1440, 30 }, { 10080, 52 } };
        for (int type = 100; type <= 104; type++) {
            AutarcDiagramm diagram = new AutarcDiagramm(1, "", type);
            assertEquals(minutesAndCounts[type - 100][0], diagram.getBlockMinutes());
            assertEquals(minutesAndCounts[type - 100][1], diagram.getBlockCount());
            assertEquals(60000L * diagram.getBlockMinutes() * diagram.getBlockCount(), diagram.getSpan());
        }
        AutarcDiagramm hour = new AutarcDiagramm(1, "", 100);
        long now = System.currentTimeMillis();
        // The axis ends at the current time. Over 600 pixels, x 0 is one hour ago, x 300 half an
        // hour ago and x 600 now, each within a second of the test's clock.
        assertEquals(now - 3600000L, hour.getXValueAt(0, 600), 1000);
        assertEquals(now - 1800000L, hour.getXValueAt(300, 600), 1000);
        assertEquals(now, hour.getXValueAt(600, 600), 1000);
    }
}
