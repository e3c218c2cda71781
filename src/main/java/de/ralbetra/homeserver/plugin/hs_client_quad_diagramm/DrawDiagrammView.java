/*
 * Draws a time-series diagram on a custom Android View, with a background, an x axis with date
 * labels, a grid with one or more y scales, one polyline per temperature line, and a legend with
 * arrow pointers that follow live tag values. Until the first load finishes, onDraw shows a
 * loading screen and starts DataRunnable on a background thread; that thread fills the model's
 * archives, then posts to the shared handler to set the data flags and invalidate. DiagrammRefresh
 * polls every 200 ms and posts redrawDiagramm once each refresh interval passes. touchHandler
 * binds up to two fingers to the two measure lines. While any measure line is active,
 * onDrawInternal draws vertical lines, cross points and the segment between them, plus a monitor
 * box, and sends the selected dates to the presenter's sub navigation. startXLimit and endXLimit
 * are filled while the lines are drawn, and they later clamp and filter the measure-line
 * positions.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvirio.Assumed;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.android.R;
import de.ralbetra.homeserver.gridgui.engine.GridContentPresenter;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.engine.PluginUiPresenter;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.Font;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.AutarcDiagramm;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.DataBlock;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.DiagrammArea;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.MeasureLine;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.TemperatureLine;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.YScale;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DrawDiagrammView extends View {

    private static final String TAG = Log.getLogTag(DrawDiagrammView.class);

    /**
     * Supplies the lines, y scales, diagram type and refresh time, and converts between pixel x
     * and time or value; later calls use diagramArea.right as the width reference.
     */
    private final AutarcDiagramm diagramModel;

    /**
     * Pixel box of the plot, sized from the grid layout params. With two y scales the constructor
     * moves its right edge left by one label column.
     */
    private final DiagrammArea diagramArea;

    /**
     * Base paint for axes, grid and ticks; drawCrossPoint and drawVerticalLine draw with copies of
     * it, and the "diagram_color" config entry sets its color.
     */
    private final Paint axisPaint;

    /**
     * Copy of axisPaint with the diagram text size; it draws every axis label and the background
     * bitmap.
     */
    private final Paint labelPaint;

    private Thread refreshThread;

    /**
     * Loop condition of DiagrammRefresh; stopRefreshThread clears it to end that loop.
     */
    private boolean refreshing;

    /**
     * Holds exactly two entries, added in the constructor; index 0 is the first bound finger and
     * index 1 the second, and the code indexes them directly.
     */
    private final List<MeasureLine> measureLines = new ArrayList<MeasureLine>();

    /**
     * Filled once, one receiver per temperature line, by refreshTags while empty; unregisterTags
     * hands them back to the manager.
     */
    private ArrayList<TagValue> tagReceivers = new ArrayList<TagValue>();

    /**
     * Cleared by redrawDiagramm and set with hasInitialData on the handler thread after a load;
     * onDraw starts a load only while this and isDataRefreshing are both false.
     */
    private boolean isNewDataReady = false;

    private boolean isDataRefreshing = false;

    /**
     * Stays false until the first DataRunnable finishes; until then onDraw shows the loading
     * screen and draws nothing.
     */
    private boolean hasInitialData = false;

    private DataRunnable dataRunnable = null;

    private final PluginUiPresenter pluginUiPresenter;

    /**
     * Smallest and largest x of any segment drawLine has drawn so far, set together by setXLimits;
     * both stay null until the first segment is drawn, and nothing shown resets them.
     */
    private Double startXLimit = null;

    private Double endXLimit = null;

    /**
     * One posted runnable each for showing and hiding the loading screen; they share the handler
     * queue, so the order of posts decides the final state.
     */
    private final Runnable showLoadingScreenRunnable = new LoadingScreenRunnable(true);

    private final Runnable hideLoadingScreenRunnable = new LoadingScreenRunnable(false);

    /**
     * Config values read in the constructor; each stays null when its id is missing. The color
     * strings go through Color.parseColor at draw time, which throws on text it cannot parse.
     */
    private String tempSliderBG;

    private String differTempLineColor;

    private Font subTextFont;

    private String bgString;

    private String dotsColor;

    private String linesColor;

    /**
     * Static, so every instance posts to the same handler; a Handler built with no Looper binds to
     * the looper of the thread that creates it, here the thread that first initializes this class.
     */
    private static final Handler handler = new Handler();

    /**
     * Sizes the plot from the layout params, builds the two paints, applies the "diagram_config"
     * entries, creates both measure lines and starts the periodic refresh thread.
     */
    public DrawDiagrammView(final Context context, final CustomGridLayout customGridLayout, final AutarcDiagramm diagramModel,
            final PluginUiPresenter pluginUiPresenter) {
        super(context);
        this.diagramModel = diagramModel;
        ViewGroup.LayoutParams layoutParams = customGridLayout.getLayoutParams();
        Assumed.notNull(layoutParams, "layoutParams");
        this.diagramArea = new DiagrammArea(layoutParams.width, layoutParams.height);
        // Two scales need two label columns right of the plot, so the plot loses one labelYwidht;
        // with one scale the single column uses the space already reserved.
        if (this.diagramModel.scalesY.size() == 2) {
            this.diagramArea.right = this.diagramArea.right - this.diagramArea.labelYwidht;
        }
        this.pluginUiPresenter = pluginUiPresenter;
        this.axisPaint = new Paint();
        this.axisPaint.setAntiAlias(true);
        this.axisPaint.setStyle(Paint.Style.FILL);
        this.axisPaint.setTypeface(Typeface.createFromAsset(HomeServerActivity.getInstance().getAssets(),
                Constants.getInstance().DEFAULT_FONT));
        this.labelPaint = new Paint(this.axisPaint);
        this.labelPaint.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.diagram_text_size));

        GridUiController uiController = GridUiController.getInstance();
        List<GuiElement> configuration = uiController.getIntegrator().getComponent("diagram_config", new Area());


        // Entries match by id, ignoring case; unknown ids are skipped, a later duplicate
        // overwrites an earlier one, and each cast assumes the entry has the matching GUI type.
        for (GuiElement guiComponent : configuration) {

            String id = guiComponent.id;

            if ("temp_slider".equalsIgnoreCase(id)) {
                GuiImage guiImage = (GuiImage) guiComponent;
                this.tempSliderBG = guiImage.image;
                continue;
            }

            if ("diagram_bg".equalsIgnoreCase(id)) {
                GuiImage guiImage = (GuiImage) guiComponent;
                this.bgString = guiImage.image;
                continue;
            }

            if ("text".equalsIgnoreCase(id)) {
                GuiText guiText = (GuiText) guiComponent;
                this.subTextFont = guiText.font;
                continue;
            }

            if ("diagram_color".equalsIgnoreCase(id)) {
                GuiText guiText = (GuiText) guiComponent;
                int color = Color.parseColor(guiText.text);
                this.axisPaint.setColor(color);
                continue;
            }

            if ("diagram_color_label_axes".equalsIgnoreCase(id)) {
                GuiText guiText = (GuiText) guiComponent;
                int color = Color.parseColor(guiText.text);
                this.labelPaint.setColor(color);
                continue;
            }

            if ("diagram_color_between_touches".equalsIgnoreCase(id)) {
                GuiText guiText = (GuiText) guiComponent;
                this.differTempLineColor = guiText.text;
                continue;
            }

            if ("touch_lines".equalsIgnoreCase(id)) {
                GuiText guiText = (GuiText) guiComponent;
                this.linesColor = guiText.text;
                continue;
            }

            if ("touch_dots".equalsIgnoreCase(id)) {
                GuiText guiText = (GuiText) guiComponent;
                this.dotsColor = guiText.text;
                continue;
            }
        }


        // Both measure lines must exist before any draw or touch, because the rest of the class
        // reads indexes 0 and 1 without checks.
        this.measureLines.add(new MeasureLine());
        this.measureLines.add(new MeasureLine());
        // The refresh thread first sleeps 200 ms and posts redrawDiagramm only after a whole
        // interval, and redrawDiagramm reads dataRunnable, which is assigned on the next line.
        this.startThread();
        this.dataRunnable = new DataRunnable();

    }


    /**
     * Maps a tag value to a pixel y on the given scale; y grows downward, so larger values sit
     * higher. Example: baseLine 300, degree 2, value "25" gives 300 - 50 = 250. 0.0 is passed as
     * the fallback for text that does not parse.
     */
    private double calculateArrowPosition(final YScale scale, final String value) {
        double doubleValue = NumberUtils.parseDouble(value, 0.0);

        return scale.baseLine - scale.degree * doubleValue;
    }

    /**
     * Formats the date for the x axis labels depending on the diagram type.
     */
    private String decodeDate(final Date date) {
        // Types 100 and 101 show time of day, 104 month and year, and every other type day and
        // month; a new formatter is built on each call with the default locale and time zone.
        String format;
        switch (this.diagramModel.diagrammType) {
        case 100:
            format = "HH:mm";
            break;
        case 101:
            format = "HH:mm";
            break;
        case 104:
            format = "MM/yy";
            break;
        default:
            format = "dd.MM";
            break;
        }
        SimpleDateFormat formater = new SimpleDateFormat(format);
        return formater.format(date);
    }

    /**
     * draws the point where the measure lines intersect with the lines.
     * @param canvas drawing field
     * @param xPos x - position
     * @param yPos y - position
     */
    public void drawCrossPoint(final Canvas canvas, final double xPos, final double yPos) {
        // Copying axisPaint keeps its FILL style, so the 5 px circle is solid; dotsColor replaces
        // only the color of the copy.
        Paint paint = new Paint(this.axisPaint);
        if (this.dotsColor != null) paint.setColor(Color.parseColor(this.dotsColor));
        canvas.drawCircle((int) xPos, (int) yPos, 5, paint);
    }

    /**
     * Sobald die Messlinien aktiviert sind, erscheinen in der Subnavigation die Kurve, oder Zeitpunkte auf denen sich die Linien befinden,
     * beziehungsweise gemessene Kurve.
     * @param canvas Zeichenregion
     */
    protected void drawDisplaySelectedTemperature(final Canvas canvas) {
        // The canvas is not drawn on; the date text goes to the presenter's sub navigation in the
        // configured sub text font.
        String temperature = this.getDateOfSelectedTemperature();
        this.pluginUiPresenter.displayTextOnSubNaviPosition(temperature, this.subTextFont);
    }

    /**
     * draws the temperature monitor on which the selected temperature difference curve is shown. only be called if measure line is
     * activated!
     * @param canvas drawing field
     */
    protected void drawSliderTemperatureMonitor(final Canvas canvas) {
        // zeichnet die Linie in der Höhe des Temperaturmonitors
        canvas.drawLine(this.diagramArea.left, this.diagramArea.top / 2, this.diagramArea.right, this.diagramArea.top / 2,
                this.axisPaint);

        // The box is sized from all lines' strings joined together, so drawing each string in turn
        // fills the box left to right.
        StringBuffer stringBuffer = new StringBuffer("");
        for (TemperatureLine line : this.diagramModel.lines) {
            stringBuffer.append(this.getTemperatureDifferenceString(line));
        }
        Rect tempMonitorRect = new Rect();

        this.setTemperatureSliderDimension(tempMonitorRect, stringBuffer.toString());
        Drawable iconBitmap = ManagerFactory.getIconManager().getDrawableN(this.tempSliderBG,
                        tempMonitorRect.width(), tempMonitorRect.height());
        if (iconBitmap != null) {
            iconBitmap.setBounds(tempMonitorRect);
            iconBitmap.draw(canvas);
        }
        // Starts 16 px inside the box and advances by string length times half the text size, the
        // same width estimate setTemperatureSliderDimension uses. Example: text size 20 and "12°C
        // " (6 chars) gives a step of 60 px.
        int startX = tempMonitorRect.left + 16;
        for (TemperatureLine temperatureLine : this.diagramModel.lines) {
            String temperatureDifferenceString = this.getTemperatureDifferenceString(temperatureLine);
            canvas.drawText(temperatureDifferenceString, startX,
                            (tempMonitorRect.bottom + tempMonitorRect.top) / 2
                            + HomeServerActivity.getInstance().getResources().getDimensionPixelSize(R.dimen.diagram_text_size) / 2,
                            temperatureLine.paint);
            startX += temperatureDifferenceString.length()
                    * HomeServerActivity.getInstance().getResources().getDimensionPixelSize(R.dimen.diagram_text_size) / 2;
        }

    }

    /**
     * draws one temperaturelines. takes the xposition of the two measurelines into account.
     * @param temperatureLine temperatureLine object
     * @param canvas drawing field
     * @param xFrom draw start
     * @param xTo draw end
     * @param topYpos top position of the box on the y- axis
     * @param yLength length of the y - axis
     * @param paint paint object for this line
     */
    private void drawTemperatureLine(final TemperatureLine temperatureLine, final Canvas canvas, final double xFrom,
            final double xTo, final double topYpos, final double yLength, final Paint paint) {

        // Draws a line segment by segment, clipped to [xFrom, xTo); segments with an empty block
        // at either end are skipped, which leaves gaps. Each drawn segment widens the x limits
        // used for the measure lines.
        if (null == temperatureLine.data) {
            return;
        }

        // The spacing divides the right edge, not right minus left, by the number of gaps.
        // Example: right 600 and 7 blocks give xStep 100. With one block or fewer the loop below
        // draws nothing.
        double xStep = Double.valueOf(this.diagramArea.right)
                / Double.valueOf(temperatureLine.data.getModifiedSize(this.diagramModel.diagrammType) - 1);

        Paint lPaint = new Paint(paint);
        lPaint.setStyle(Paint.Style.STROKE);

        // Trace with xStep 100, xFrom 250, xTo 430: segment 2 runs from 250 to 300, segment 3 from
        // 300 to 400, segment 4 from 400 to 430, and segment 5 fails x < xTo and is skipped.
        double x = 0;
        /* DataBlock besteht aus einem double-Wert und einem Datum */
        for (int i = 0; i < temperatureLine.data.getModifiedSize(this.diagramModel.diagrammType) - 1; i++) {
            x = i * xStep;

            if (((DataBlock) temperatureLine.data.getDataBlocksArray().get(i)).getBlockSize() == 0
                    || ((DataBlock) temperatureLine.data.getDataBlocksArray().get(i + 1)).getBlockSize() == 0) {
                continue;
            }

            // wenn @param xFrom sich im Intervall befindet schneide die Linie ab
            if (x < xFrom && xFrom < (i + 1) * xStep) {
                // Moves the start of the segment that contains xFrom onto xFrom, so the clipped
                // piece begins exactly at the measure line.
                x = xFrom;
            }
            if (x >= xFrom && x < xTo) {
                /* falls das Ende in einem nächsten Quadrant liegt, kann das Ende evt. schon früher statt finden */
                double end;
                if ((i + 1) * xStep > xTo) {
                    end = xTo;
                } else {
                    end = (i + 1) * xStep;
                }

                double yValueAt = this.diagramModel.getYPosAt(temperatureLine, x, this.diagramArea.right);
                double yEndValueAt = this.diagramModel.getYPosAt(temperatureLine, end, this.diagramArea.right);

                /* sometimes the line gets a NaN as a y position */
                if (!Double.isNaN(yEndValueAt) && !Double.isNaN(yValueAt)) {
                    // Limits are recorded only for segments that get drawn, so a NaN piece neither
                    // draws nor extends the range.
                    this.setXLimits(x, (int) end);
                    canvas.drawLine((int) x, (int) (yValueAt), (int) end, (int) yEndValueAt, lPaint);
                }
            }
        }

    }

    /**
     * Puts a left-pointing 10 px triangle with its tip at yPos in the label column of the line's
     * axis (axis is 1-based). Example: right 500, labelYwidht 60, axis 2 gives tip x = 562.
     */
    private void drawTrianglePointer(final Canvas canvas, final Paint pointerPaint, final double yPos, final int axis) {

        double x = this.diagramArea.right + (axis - 1) * this.diagramArea.labelYwidht + 2;

        Path triangle = new Path();
        triangle.setFillType(Path.FillType.EVEN_ODD);
        triangle.moveTo((float) x, (float) yPos);
        triangle.lineTo((float) (x + 10), (float) (yPos + 5));
        triangle.lineTo((float) (x + 10), (float) (yPos - 5));
        triangle.lineTo((float) x, (float) yPos);
        triangle.close();

        canvas.drawPath(triangle, pointerPaint);

    }

    /**
     * Runs from the monitor height near top / 2 down to the bottom edge, so the line meets the box
     * drawn by drawSliderTemperatureMonitor.
     */
    private void drawVerticalLine(final double xPos, final Canvas canvas) {
        double yPos = this.diagramArea.top - this.diagramArea.top / 2;
        Paint paint = new Paint(this.axisPaint);
        if (this.linesColor != null) paint.setColor(Color.parseColor(this.linesColor));
        canvas.drawLine((int) xPos, (int) yPos, (int) xPos, this.diagramArea.bottom, paint);
    }

    /**
     * draws the x axis with labels.
     * @param canvas drawing field
     */
    protected void drawXAxis(final Canvas canvas) {

        // Uses 7 ticks, or 8 for types 102 and 103, spread evenly from left to right. Example:
        // left 0, right 600, 7 ticks gives spacing 100 and labels at x = 100 to 600; the tick at
        // the left edge gets no label.
        canvas.drawLine(this.diagramArea.left, this.diagramArea.bottom, this.diagramArea.right, this.diagramArea.bottom, this.axisPaint);

        int marks = 7;

        if ((this.diagramModel.diagrammType == 102)
                || (this.diagramModel.diagrammType == 103)) {
            marks = 8;
        }

        /* drawing tick marks and labels */
        double xStep = (this.diagramArea.right - this.diagramArea.left) / (marks - 1.0);
        double startXStep = (this.diagramArea.left);
        double startYStep = this.diagramArea.bottom + this.diagramArea.labelXheight + 5;
        String date;
        Date d = null;

        double xPos = (this.diagramArea.left);
        double yPos = (this.diagramArea.bottom);

        /* if text length change 30 / 30.0 f has to be modiefed! */
        double secondDisplayFactor = 30 * HomeServerActivity.getInstance().getResources().getDisplayMetrics().density;

        // Each label is shifted left by 30 dp (30 times display density) so it sits roughly
        // centred under its tick; the date comes from the model's x-to-time conversion at that
        // tick.
        for (int i = 0; i < marks; i++) {

            if (i != 0) {
                d = new Date(this.diagramModel.getXValueAt(xPos, this.diagramArea.right));
                date = this.decodeDate(d);
                canvas.drawText(date, (float) (xPos - secondDisplayFactor), (float) startYStep, this.labelPaint);
                canvas.drawLine((float) startXStep, (float) yPos, (float) startXStep, (float) yPos + 7, this.axisPaint);
            }

            startXStep += xStep;
            xPos += xStep;
        }

    }

    /**
     * Writes SCALE_STEPS values per scale from max down to min, spaced a quarter of the height
     * apart. Example: max 40, min 0 gives 40, 30, 20, 10, 0. The unit goes 20 px above the top
     * edge.
     */
    private void drawYLabels(final Canvas canvas) {
        for (int i = 0; i < this.diagramModel.scalesY.size(); i++) {
            YScale yScale = this.diagramModel.scalesY.get(i);
            double steps = (yScale.max - yScale.min) / (SCALE_STEPS - 1);
            double dist2 = this.diagramArea.height / (SCALE_STEPS - 1);

            double xMeas = (this.diagramArea.right + this.diagramArea.labelYwidht * i + 5);
            double xEnd = (xMeas);

            double yPos = (this.diagramArea.top + 5);

            String txt;

            /* zeichnet die Messwerte */
            double temp = yScale.max;
            // temp is recomputed after step is incremented, so each label equals max minus step
            // times the value spacing. The precision is spliced into the format, and any
            // formatting failure is logged and shown as "N/A".
            for (int step = 0; step < SCALE_STEPS; step++, temp = yScale.max - (step) * steps, yPos += dist2) {
                try {
                    txt = String.format("%." + yScale.prec + "f", temp);
                } catch (Exception e) {
                    // show N/A if formatting fails
                    Log.e(TAG, "LOG01020:", e, new Object[0]);
                    txt = "N/A";
                }
                canvas.drawText(txt, (float) xEnd + 15, (float) yPos, this.labelPaint);
            }

            canvas.drawText(yScale.unit, (float) xMeas + 20, (float) this.diagramArea.top - 20, this.labelPaint);
        }
    }

    /**
     * A float, so the divisions above and below keep their fractions; it also bounds the int
     * loops.
     */
    private static final float SCALE_STEPS = 5;

    /**
     * Draws five horizontal grid lines at top + k * height / 4. For each scale it draws a vertical
     * axis at right + j * labelYwidht, redrawn from each grid row down to the bottom, and a 7 px
     * tick per row; then it adds the labels.
     */
    private void drawYLines(final Canvas canvas) {
        /* drawing grid lines */
        double yStep = (this.diagramArea.top);
        double yWedthStep = this.diagramArea.height / (SCALE_STEPS - 1);
        double xStart = (this.diagramArea.right);
        double yStart = (this.diagramArea.top);

        for (int i = 0; i < SCALE_STEPS; i++, yStart += yWedthStep, yStep += yWedthStep) {

            for (int j = 0; j < this.diagramModel.scalesY.size(); j++) {
                // main line
                canvas.drawLine((this.diagramArea.right + this.diagramArea.labelYwidht * j), (float) yStep,
                                (this.diagramArea.right + this.diagramArea.labelYwidht * j), this.diagramArea.bottom, this.axisPaint);
                // draw the nodes
                canvas.drawLine((float) (xStart + this.diagramArea.labelYwidht * j), (float) yStart,
                                (float) (xStart + 7 + this.diagramArea.labelYwidht * j), (float) yStart, this.axisPaint);
            }

            canvas.drawLine((this.diagramArea.left), (float) yStart, this.diagramArea.right, (float) yStart, this.axisPaint);
        }

        this.drawYLabels(canvas);
    }

    /**
     * Gibt das Zeitdatum von der aktiven Linie als String zurück.
     * @return formatiertes Datum bzw. Zeitspanne der aktiven Linien
     */
    protected String getDateOfSelectedTemperature() {

        // Collects the dates of active lines in index order. With both active, the line with the
        // smaller x comes first and the two are joined by " - "; otherwise the single date is
        // shown.
        List<Date> selectedDates = new ArrayList<Date>();
        Date myDate;
        SimpleDateFormat formater = new SimpleDateFormat("dd.MMMM yyyy HH:mm");
        String returnValue = "";

        // wenn die vorher gedrückten MesseStriche aktiv sind
        for (int i = 0; i < 2; i++) {
            if (this.measureLines.get(i).isActive) {
                myDate = new Date(this.diagramModel.getXValueAt(this.measureLines.get(i).xPos, this.diagramArea.right));
                selectedDates.add(myDate);
            }
        }

        if (selectedDates.size() == 2) {// wenn beide Linien aktiv sind ermittele die Zeitwerte
            if (this.measureLines.get(0).xPos < this.measureLines.get(1).xPos) {// wenn Linie 1 links von ist.
                returnValue = formater.format((selectedDates.get(0)).getTime()) + " - "
                        + formater.format((selectedDates.get(1)).getTime());
            } else {
                returnValue = formater.format((selectedDates.get(1)).getTime()) + " - "
                        + formater.format((selectedDates.get(0)).getTime());
            }
        } else {// wenn nur eine Linie aktiv ist
            // Needs at least one active measure line, since get(0) on an empty list throws;
            // onDrawInternal calls this only when one is active.
            returnValue = formater.format((selectedDates.get(0)).getTime());
        }

        return returnValue;
    }

    /**
     * Returns the difference from the two measureline temperatures as a String.
     * @return a String for the temperature difference.
     */
    protected String getTemperatureDifferenceString(final TemperatureLine temperatureLin) {

        String returnString = "";

        if (this.measureLines.get(0).isActive) { // liefert nur dann einen Wert, wenn die erste Linie aktiviert ist

            double valueFromLine1 = this.diagramModel.getValueAtX(this.measureLines.get(0).xPos, this.diagramArea.right, temperatureLin);
            double returnValue = Double.NaN;

            if (this.measureLines.get(1).isActive) {
                double valueFromLine2 = this.diagramModel.getValueAtX(this.measureLines.get(1).xPos, this.diagramArea.right,
                        temperatureLin);

                if (this.measureLines.get(0).xPos < this.measureLines.get(1).xPos) {
                    returnValue = valueFromLine2 - valueFromLine1;
                } else {
                    returnValue = valueFromLine1 - valueFromLine2;
                }

            } else {
                returnValue = valueFromLine1;
            }

            String value = Double.isNaN(returnValue) ? "---" : "" + (int) returnValue;

            returnString = value + this.diagramModel.scalesY.get(temperatureLin.axis - 1).unit + "  ";
        } else {
            returnString = "---" + this.diagramModel.scalesY.get(temperatureLin.axis - 1).unit + "  ";
        }

        return returnString;
    }

    /**
     * prueft ob die xPos in dem Bereich zwischen den Grenzen des gezeichneten Bereichs liegt. yPos wird nicht geprueft.
     * @param yPos
     * @param xPos
     * @return true wenn die Positionierung i.O. ist.
     */
    private boolean isInArea(final double yPos, final double xPos) {
        // yPos is ignored; the range test is inclusive, and the answer is false until some segment
        // has been drawn.
        if (this.startXLimit != null) {
            boolean isInXLimits = xPos >= this.startXLimit && xPos <= this.endXLimit;
            return isInXLimits;
        }

        return false;
    }

    /**
     * limits the position to the drawn diagram area.
     * @param xPos double x position
     * @return xPos if it is in range, otherwise the nearest limit.
     */
    private double isInAreaOrGetLimit(final double xPos) {

        // Clamps x into the drawn range, or returns it unchanged while no range exists. Example:
        // limits 40..560 turn 600 into 560 and 20 into 40.
        if (this.startXLimit != null) {
            boolean isInXLimits = xPos >= this.startXLimit && xPos <= this.endXLimit;

            if (isInXLimits) {
                return xPos;
            } else {
                if (xPos < this.startXLimit) {
                    return this.startXLimit;
                } else {
                    if (xPos > this.endXLimit) {
                        return this.endXLimit;
                    }
                }
            }
        }

        return xPos;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // hide the loading screen before drawing
        handler.post(this.hideLoadingScreenRunnable);
        // The show post is queued after the hide post above, so the loading screen ends up
        // visible. A load starts only when none is ready or running; isDataRefreshing prevents a
        // second thread from starting on repeated draws.
        if (this.hasInitialData) {
            handler.post(this.hideLoadingScreenRunnable);
            super.onDraw(canvas);

            this.onDrawInternal(canvas);
        } else {
            handler.post(this.showLoadingScreenRunnable);
            if (!this.isNewDataReady && !this.isDataRefreshing) {
                this.isDataRefreshing = true;
                new Thread(this.dataRunnable).start();
            }
        }
    }

    /**
     * Method that is called when this View is invalidated.
     * @param canvas
     */
    private void onDrawInternal(final Canvas canvas) {

        // The background is scaled to the area size; without a configured image or drawable the
        // canvas is filled black.
        Drawable bgDrawable = this.bgString != null ? ManagerFactory.getIconManager()
                .getDrawableN(this.bgString, this.diagramArea.width, this.diagramArea.height) : null;
        if (bgDrawable != null) {
            // The drawable is cast to BitmapDrawable; another Drawable type throws here. A null
            // drawable falls back to the black background.
            canvas.drawBitmap(((BitmapDrawable) bgDrawable).getBitmap(), 0, 0, this.labelPaint);
        } else {
            canvas.drawColor(Color.BLACK);
        }

        this.drawXAxis(canvas);

        // Baselines are recalculated every frame from the current height and top, before the
        // lines, and before drawLegend, which reaches calculateArrowPosition through refreshTags.
        for (YScale scale : this.diagramModel.scalesY) {
            scale.calulateBL(this.diagramArea.height, this.diagramArea.top);
        }

        this.drawYLines(canvas);

        for (TemperatureLine temperatureLine : this.diagramModel.lines) {
            this.drawTemperatureLine(temperatureLine, canvas, this.diagramArea.left, this.diagramArea.right, this.diagramArea.top,
                    this.diagramArea.height, temperatureLine.paint);
        }

        // Measure lines are drawn only inside the x range the lines covered, so a line outside it,
        // or one placed before any segment was drawn, is skipped.
        for (MeasureLine measureLine : this.measureLines) {
            if (measureLine.isActive) {
                if (this.isInArea(measureLine.yPos, measureLine.xPos)) {
                    this.drawVerticalLine(measureLine.xPos, canvas);
                    for (TemperatureLine temperatureLine : this.diagramModel.lines) {

                        double yValueAt = this.diagramModel.getYPosAt(temperatureLine, measureLine.xPos, this.diagramArea.right);

                        if (this.measureLines.get(0).isActive && this.measureLines.get(1).isActive) {
                            double limitOfFirstLine;
                            double yPositionOfFirstLine;
                            double limitOfSecondLine;
                            double yPositionOfSecondLine;

                            // Here first and second mean left and right on screen, not list index,
                            // so the segment always runs left to right and each y is computed at
                            // its own line's x.
                            if (this.measureLines.get(0).xPos < this.measureLines.get(1).xPos) {
                                limitOfFirstLine = this.isInAreaOrGetLimit(this.measureLines.get(0).xPos);
                                yPositionOfFirstLine = this.diagramModel.getYPosAt(temperatureLine, this.measureLines.get(0).xPos,
                                        this.diagramArea.right);
                                limitOfSecondLine = this.isInAreaOrGetLimit(this.measureLines.get(1).xPos);
                                yPositionOfSecondLine = this.diagramModel.getYPosAt(temperatureLine, this.measureLines.get(1).xPos,
                                        this.diagramArea.right);
                            } else {
                                limitOfSecondLine = this.isInAreaOrGetLimit(this.measureLines.get(0).xPos);
                                yPositionOfSecondLine = this.diagramModel.getYPosAt(temperatureLine, this.measureLines.get(0).xPos,
                                        this.diagramArea.right);
                                limitOfFirstLine = this.isInAreaOrGetLimit(this.measureLines.get(1).xPos);
                                yPositionOfFirstLine = this.diagramModel.getYPosAt(temperatureLine, this.measureLines.get(1).xPos,
                                        this.diagramArea.right);
                            }

                            // The stretch between the two measure lines is drawn again over the
                            // normal line, in the configured difference color when one is set.
                            Paint paintDif = new Paint(temperatureLine.paint);
                            paintDif.setStyle(Paint.Style.STROKE);
                            if (this.differTempLineColor != null) paintDif.setColor(Color.parseColor(this.differTempLineColor));
                            this.drawTemperatureLine(temperatureLine, canvas, limitOfFirstLine, limitOfSecondLine, yPositionOfFirstLine,
                                    yPositionOfSecondLine, paintDif);

                            if (this.measureLines.get(0).xPos < this.measureLines.get(1).xPos) {
                                // drawCrossPoint machen
                                if (!Double.isNaN(yPositionOfFirstLine)) {
                                    this.drawCrossPoint(canvas, this.measureLines.get(0).xPos, yPositionOfFirstLine);
                                }
                                if (!Double.isNaN(yPositionOfSecondLine)) {
                                    this.drawCrossPoint(canvas, this.measureLines.get(1).xPos, yPositionOfSecondLine);
                                }
                            } else {
                                // drawCrossPoint machen
                                if (!Double.isNaN(yPositionOfSecondLine)) {
                                    this.drawCrossPoint(canvas, this.measureLines.get(0).xPos, yPositionOfSecondLine);
                                }
                                if (!Double.isNaN(yPositionOfFirstLine)) {
                                    this.drawCrossPoint(canvas, this.measureLines.get(1).xPos, yPositionOfFirstLine);
                                }
                            }

                        } else {
                            if (!Double.isNaN(yValueAt)) {
                                this.drawCrossPoint(canvas, measureLine.xPos,
                                        this.diagramModel.getYPosAt(temperatureLine, measureLine.xPos, this.diagramArea.right));
                            }
                        }
                    }
                }
            }
        }

        // draw either legend or current line
        if (this.measureLines.get(0).isActive || this.measureLines.get(1).isActive) {
            // Active measure lines replace the legend with the value monitor and the date text.
            this.drawSliderTemperatureMonitor(canvas);
            this.drawDisplaySelectedTemperature(canvas);
        } else {
            this.drawLegend(canvas);
        }
    }

    /**
     * Clears the sub navigation text through the handler, refreshes the tag values behind the
     * arrows, and writes titles in two rows: even indexes on row 1, odd on row 2.
     */
    private void drawLegend(final Canvas _canvas) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DrawDiagrammView.this.pluginUiPresenter.hideTextOnSubNaviPosition();
            }
        });
        this.refreshTags();
        int lLength = 0; // calculate max string length
        // draw legend titles
        for (int i = 0; i < this.diagramModel.lines.size(); i++) {
            TemperatureLine temperatureLine = this.diagramModel.lines.get(i);

            // Column offset uses the longest title seen before this index. Example: text size 20,
            // titles of length 7 and 9: index 2 gets x = 1 * 9 * (20 - 5) = 135.
            int x = ((i / 2) * (lLength * (HomeServerActivity.getInstance().getResources().getDimensionPixelSize(R.dimen.diagram_text_size) - 5)));
            int y;
            if (i % 2 == 0) {
                y = this.diagramArea.diagramTitleHeight;
            } else {
                y = this.diagramArea.diagramTitleHeight * 2;
            }

            String label = temperatureLine.title;
            _canvas.drawText(label == null ? "" : label, x, y, temperatureLine.paint);
            this.drawTrianglePointer(_canvas, temperatureLine.paint, temperatureLine.arrowPosition, temperatureLine.axis);

            lLength = (label != null && (label.length() > lLength)) ? label.length() : lLength;
        }
    }

    /**
     * True when the pointer lies outside the plot box; points on an edge count as inside.
     */
    private boolean OutOfDrawArea(final MotionEvent event, final int pointerId) {

        double xPos = event.getX(event.findPointerIndex(pointerId));
        double yPos = event.getY(event.findPointerIndex(pointerId));

        boolean isOut;
        isOut = (xPos < this.diagramArea.left || xPos > this.diagramArea.right || yPos < this.diagramArea.top || yPos > this.diagramArea.bottom);

        return isOut;
    }

    /**
     * method to force a graphic redraw.
     */
    public void redrawDiagramm() {
        // hasInitialData stays true, so the old diagram keeps being drawn until the load posts its
        // invalidate.
        this.isNewDataReady = false;
        // Runs the data load on a background thread; DiagrammRefresh posts this to the handler,
        // so the archive fill must not run on the handler's thread.
        new Thread(this.dataRunnable).start();
    }

    /**
     * Updates the tag values.
     */
    private void refreshTags() {
        // A tagReceiver updates the arrowPositions -> register with ComInt once
        if (this.tagReceivers == null) {
            // Receivers are registered once per line while the list is empty; each one recomputes
            // its line's arrow when a value arrives and requests a redraw.
            this.tagReceivers = new ArrayList<TagValue>();
        }

        if (this.tagReceivers.isEmpty()) {
            for (final TemperatureLine line : this.diagramModel.lines) {

                TagValue tagReceiver = new TagValue(line.tag) {
                    @Override
                    public void onReceive(final String value) {

                        YScale scale = DrawDiagrammView.this.diagramModel.scalesY.get(line.axis - 1);
                        line.arrowPosition = DrawDiagrammView.this.calculateArrowPosition(scale, value);
                        DrawDiagrammView.this.invalidate();

                    }
                };

                ManagerFactory.getHomeServerManager().registerTempReceiver(tagReceiver);
                this.tagReceivers.add(tagReceiver);
            }
        }

        // Current values are also read on each call, so the arrows are set before any receiver
        // fires; axis is 1-based here too.
        for (TemperatureLine line : this.diagramModel.lines) {
            String value = ManagerFactory.getHomeServerManager().getValue(line.tag);
            YScale scale = this.diagramModel.scalesY.get(line.axis - 1);
            line.arrowPosition = this.calculateArrowPosition(scale, value);
        }

    }

    /**
     * berechnet den Position sowie der Ausdehnung des Temperaturmonitor.
     * @param drawPort Zielrechteck
     * @param temperaturDifferenceString anzuzeigender Text
     */
    protected void setTemperatureSliderDimension(final Rect drawPort, final String temperaturDifferenceString) {

        // Width is string length times half the text size plus 10. Example: text size 20 and 12
        // chars give 130; lines at 100 and 300 centre it at 200, so left 135, right 265; top 80
        // centres it at 40, top 20, bottom 60.
        int offset = 2 + 8;

        int width = temperaturDifferenceString.length()
                * HomeServerActivity.getInstance().getResources().getDimensionPixelSize(R.dimen.diagram_text_size) / 2 + offset;

        int centralPosition = 0;
        if (this.measureLines.get(0).isActive && this.measureLines.get(1).isActive) {
            centralPosition = (int) ((this.measureLines.get(0).xPos + this.measureLines.get(1).xPos) / 2);
        } else {
            if (this.measureLines.get(0).isActive) {
                centralPosition = (int) this.measureLines.get(0).xPos;
            }
        }

        // Anzeige nicht links aus dem Diagrammbereich schieben
        if (this.diagramArea.left > (centralPosition - width / 2)) {
            drawPort.left = this.diagramArea.left;
        } else {
            drawPort.left = centralPosition - width / 2;
        }

        // linie verschieben, damit die Anzeige komplett sichtbar ist
        if ((drawPort.left + width) > this.diagramArea.right) {
            drawPort.left = this.diagramArea.right - width;
        }

        int height = HomeServerActivity.getInstance().getResources().getDimensionPixelSize(R.dimen.diagram_text_size) * 2;
        // Zentrieren
        int ystart = this.diagramArea.top / 2;
        drawPort.bottom = ystart + (height) / 2;
        drawPort.top = ystart - (height) / 2;
        drawPort.right = drawPort.left + width;
    }

    /**
     * Markiert den Anfang und das Ende des Bereichs der initial gezeichnet wurde wird verwendet um die Diff Linien in der Ebene darzustellen
     * @param inx x für den Start
     * @param insx x für das Ende
     */
    private void setXLimits(final double inx, final double insx) {
        // Limits only grow, to the smallest start and largest end ever passed; the end arrives
        // already cast to int.
        if (this.startXLimit == null) {
            this.startXLimit = inx;
        } else {
            if (inx < this.startXLimit) {
                this.startXLimit = inx;
            }
        }

        if (this.endXLimit == null) {
            this.endXLimit = (insx);
        } else {
            if (insx > this.endXLimit) {
                this.endXLimit = insx;
            }
        }

    }

    private void startThread() {
        // refreshTime from the model is in minutes; DateUtils converts it to milliseconds for the
        // polling loop.
        this.refreshThread = new Thread(new DiagrammRefresh(DateUtils.MINUTE_IN_MILLIS * this.diagramModel.refreshTime));
        this.refreshThread.start();
    }

    /**
     * stopt den Aktualisierungsthread.
     */
    public void stopRefreshThread() {
        // Clearing the flag ends the DiagrammRefresh loop after its current 200 ms sleep. Dropping
        // the reference does not stop the thread. The cancel flag is cleared again when
        // DataRunnable.run next starts.
        this.refreshing = false;
        if (this.refreshThread != null) {
            this.refreshThread = null;
        }
        this.dataRunnable.cancel();
    }

    int[] lastActions = new int[10];

    int[] activePointerIDs = new int[2];

    int activePointerCount = 0;

    protected void touchHandler(final MotionEvent event) {

        // erkennung ob verschiedene Finger aufgelegt sind
        int action = event.getAction();
        // For POINTER_DOWN and POINTER_UP these bits hold the index of the finger that changed;
        // for plain DOWN and UP they are 0.
        int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int pointerCount = event.getPointerCount();

        for (int i = 0; i < pointerCount; i++) {
            int pointerId = event.getPointerId(i);

            if (this.activePointerCount == 0) {
                if (!this.OutOfDrawArea(event, pointerId)) {
                    // aktiviert wenn darauf geklickt wurde
                    this.activePointerIDs[0] = pointerId;
                    this.activePointerCount++;
                    this.measureLines.get(this.activePointerCount - 1).isActive = true;
                    this.measureLines.get(this.activePointerCount - 1).pointerID = pointerId;
                } else {
                    this.measureLines.get(0).isActive = false;
                }
            } else if (this.activePointerCount == 1) {
                if ((this.activePointerIDs[0] != pointerId) && !this.OutOfDrawArea(event, pointerId)) {
                    this.activePointerIDs[1] = pointerId;
                    this.activePointerCount++;
                    this.measureLines.get(this.activePointerCount - 1).isActive = true;
                    this.measureLines.get(this.activePointerCount - 1).pointerID = pointerId;
                } else {
                    this.measureLines.get(1).isActive = false;
                }
            }
        }
        // Down and move events update both bound lines' x, clamped to the drawn range; up events
        // release bindings; cancel releases everything. Every event ends with a redraw.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_MOVE:
            // aktuallisiere die Positionen der MassLinien
            if (this.activePointerCount > 0) {
                int position = event.findPointerIndex(this.measureLines.get(0).pointerID);

                this.measureLines.get(0).xPos = this.isInAreaOrGetLimit(event.getX(position));
                if (this.activePointerCount == 2) {
                    position = event.findPointerIndex(this.measureLines.get(1).pointerID);
                    this.measureLines.get(1).xPos = this.isInAreaOrGetLimit(event.getX(position));
                }
            }

            break;

        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            // if nach dem Klick auf den Touchscreen angelegt ist
            if (this.activePointerCount == 1) {
                this.activePointerCount = 0;
                this.measureLines.get(0).isActive = false;
            } else if (this.activePointerCount == 2) {
                // wenn der erste Finger losgelassen wurde, merke eine Id für den zweiten Finger
                if (event.findPointerIndex(this.activePointerIDs[0]) == pointerIndex) {
                    this.activePointerIDs[0] = this.activePointerIDs[1];
                    this.measureLines.get(0).pointerID = this.measureLines.get(1).pointerID;
                    this.activePointerCount = 1;
                    this.measureLines.get(1).isActive = false;
                } else { // wenn der zweite Finger (zweite Messlinie) losgelassen wurde existiert ein Finger im Array
                    if (event.findPointerIndex(this.activePointerIDs[1]) == pointerIndex) {
                        this.activePointerCount = 1;
                        this.measureLines.get(1).isActive = false;
                    }
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            this.activePointerCount = 0;
            this.measureLines.get(0).isActive = false;
            this.measureLines.get(1).isActive = false;
            break;
        default:
            // nothing to do
            break;
        }
        this.invalidate();
    }

    /**
     * the receiver that were given to the hs manager has to be unregistered.
     */
    public void unregisterTags() {
        // The list is not cleared after unregistering, so a later refreshTags will not register
        // new receivers.
        if (this.tagReceivers != null) {

            for (int i = 0; i < this.tagReceivers.size(); i++) {
                ManagerFactory.getHomeServerManager().unregisterReceiver(this.tagReceivers.get(i));
            }
        }
    }

    @Override
    public String toString() {
        // Dumps every field, including pointer and flag state.
        return "DrawDiagrammView{\n" + "super=" + super.toString() + ",\n" + "diagramModel=" + this.diagramModel + ",\n"
                + "diagramArea=" + this.diagramArea + ",\n" + "axisPaint=" + this.axisPaint + ",\n" + "labelPaint=" + this.labelPaint + ",\n"
                + "refreshThread=" + this.refreshThread + ",\n" + "refreshing=" + this.refreshing + ",\n" + "measureLines="
                + this.measureLines + ",\n" + "tagReceivers=" + this.tagReceivers + ",\n" + "isNewDataReady=" + this.isNewDataReady + ",\n"
                + "isDataRefreshing=" + this.isDataRefreshing + ",\n" + "hasInitialData=" + this.hasInitialData + ",\n" + "dataRunnable="
                + this.dataRunnable + ",\n" + "pluginUiPresenter=" + this.pluginUiPresenter + ",\n" + "startXLimit=" + this.startXLimit
                + ",\n" + "endXLimit=" + this.endXLimit + ",\n" + "showLoadingScreenRunnable=" + this.showLoadingScreenRunnable + ",\n"
                + "hideLoadingScreenRunnable=" + this.hideLoadingScreenRunnable + ",\n" + "tempSliderBG='" + this.tempSliderBG + '\''
                + ",\n" + "differTempLineColor='" + this.differTempLineColor + '\'' + ",\n" + "subTextFont=" + this.subTextFont + ",\n"
                + "bgString='" + this.bgString + '\'' + ",\n" + "dotsColor='" + this.dotsColor + '\'' + ",\n" + "linesColor='"
                + this.linesColor + '\'' + ",\n" + "lastActions=" + Arrays.toString(this.lastActions) + ",\n" + "activePointerIDs="
                + Arrays.toString(this.activePointerIDs) + ",\n" + "activePointerCount=" + this.activePointerCount + '}';
    }

    /**
     * Runnable for handling the loading screen animation.
     */
    private class LoadingScreenRunnable implements Runnable {
        /**
         * True posts the loading screen for this plugin position, false hides it.
         */
        private final boolean show;

        public LoadingScreenRunnable(final boolean show) {
            this.show = show;
        }

        @Override
        public void run() {
            GridContentPresenter.getInstance().showLoadingScreenOnPluginOnPosition(DrawDiagrammView.this.pluginUiPresenter, this.show);
        }
    }

    /**
     * Erzeugt einen Thread, welcher das Diagramm in einem bestimmten Intevall neu erzeugt.
     */
    private class DiagrammRefresh implements Runnable {

        // Aktuelle Systemzeit.
        long currTime = 0;

        // Refresh Zeit.
        long refreshTime = 0;

        /**
         * @param time Aktualisierungsintervall in Millisekunden
         */
        public DiagrammRefresh(final long time) {
            // The interval starts at construction, so the first refresh comes one full interval
            // after the view is built.
            this.refreshTime = time;
            this.currTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            DrawDiagrammView.this.refreshing = true;
            do {
                try {
                    // Catching InterruptedException clears the thread's interrupt flag, so an
                    // interrupt during sleep does not end the loop; only clearing refreshing does,
                    // checked about every 200 ms.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Log.e(TAG, "LOG01030:", e, new Object[0]);
                }
                // When the interval has passed, the clock resets and redrawDiagramm is posted to
                // the handler, which starts its own load thread.
                if (this.currTime + this.refreshTime < System.currentTimeMillis()) {
                    this.currTime = System.currentTimeMillis();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DrawDiagrammView.this.redrawDiagramm();
                        }
                    });
                }
            } while (DrawDiagrammView.this.refreshing && !Thread.interrupted());
            DrawDiagrammView.this.refreshing = false;
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Die Klasse beinhaltet den Thread, welche die zu messenden Daten anfordert.
     */
    private class DataRunnable implements Runnable {

        /**
         * Sets a cancel flag on the model; run resets it to false at its start.
         */
        public void cancel() {
            DrawDiagrammView.this.diagramModel.isCancelled = true;
        }

        @Override
        public void run() {
            // Loads on the calling background thread, then posts the flag changes and invalidate
            // to the handler, so onDraw sees hasInitialData together with the filled archives.
            DrawDiagrammView.this.diagramModel.isCancelled = false;
            DrawDiagrammView.this.diagramModel.fillTheArchives();
            DrawDiagrammView.this.refreshTags();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DrawDiagrammView.this.hasInitialData = true;
                    DrawDiagrammView.this.isNewDataReady = true;
                    DrawDiagrammView.this.isDataRefreshing = false;
                    DrawDiagrammView.this.invalidate();
                }
            });

        }

    }
}
