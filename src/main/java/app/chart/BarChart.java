/*
 * Lays out and paints a vertical bar chart for one data series on an AWT Graphics, using the
 * sizes, colors, flags and annotations held by the Chart superclass. The constructor sets the
 * outer box, and computeLayout must run next: it finds the value range, Y tick labels and plot
 * rectangle, and stores each visible point's bar height. drawChart reads that stored geometry to
 * paint annotations, grid, axes, bars, value texts and X labels. On its first run it also records
 * each bar's rectangle. findBarAt and highlightBar use those rectangles for pointer hit tests.
 */
package app.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.text.NumberFormat;

/**
 * The plot area is the rectangle chartLeft..chartLeft+chartWidth by
 * chartTop..chartTop+chartHeight. Space for titles, tick labels and X labels is carved out of it
 * step by step in computeLayout.
 */
@SuppressWarnings("serial")
public class BarChart extends Chart {

    /**
     * chartX keeps the unshifted left edge passed to the constructor, so the Y axis title can be
     * drawn left of everything even after chartLeft has moved right.
     */
    private int chartLeft, chartX, chartWidth;
    private int chartTop, chartHeight;
    private int marginSize = 3;
    /**
     * usedWidth is barSlot times (pointCount - 1). It is the length of the zero line drawn in
     * drawChart.
     */
    private int usedWidth;
    private int barSlot;
    private int barWidth;
    /**
     * Gap on each side of a bar, so neighbouring bars are 2 * barGap apart.
     */
    private int barGap = 3;
    private Color barColor = new Color(0,0,192);

    /**
     * Start as the data range, then hold the rounded axis range from ChartUtil.computeScale; every
     * pixel mapping divides by maxValue - minValue.
     */
    private double maxValue;
    private double minValue;
    private int marginWidth;
    /**
     * Once set, this flag is never cleared, so a later computeLayout call extends the range found
     * by an earlier one instead of starting fresh.
     */
    private boolean rangeSet = false;
    private String axisLabelX;
    private String axisLabelY;
    private int labelWidth;
    private int spare;
    /**
     * 1 when the range has no negatives, 3 when it is entirely negative, 2 when it spans zero;
     * chooses both the bar-height formula and the drawing branch.
     */
    private int scaleType = 1;
    /**
     * Index 0 is the top (largest) tick and index tickCount the bottom one, matching y = chartTop
     * + i * tickSpacing in drawChart.
     */
    private String[] labelsY;

    private int tickCount = 1;

    /**
     * Set to the label index whose tick value is exactly 0, or left at -1 when no tick lands on
     * zero.
     */
    private int zeroTickIndex = -1;
    // zero line offset from the top of the plot area
    private int zeroY;

    /**
     * tickSpacing is the pixel distance between ticks; computeLayout shrinks chartHeight to
     * exactly tickCount times this value.
     */
    private double tickStep;
    private int tickSpacing;

    /**
     * Fixes the first plot margins: 20 px on the left, 40 px of total width and 25 px of height
     * are reserved. For example x=10, width=400, height=300 gives chartLeft=30, chartWidth=360,
     * chartHeight=275.
     */
    public BarChart(int x, int y, int width, int height,
                    Color bgColor, Color fgColor, int fontSize) {

        this.width = width;
        this.height = height;

        this.bgColor = bgColor;
        this.fgColor = fgColor;

        chartLeft = x + 20;
        chartTop = y;
        chartX = x;

        this.fontSize = fontSize;

        chartWidth = this.width - 40;

        chartHeight = this.height - 25;

    }


    /**
     * Every adjustment here shrinks or shifts the plot fields in place, so a second call narrows
     * the plot again. Bar heights are written into series.points and read later by drawChart. The
     * method always returns true.
     */
    public boolean computeLayout(int nPoints, DataSeries dataSeries,
                                 String units, String prefix) {

        Font font = null;

        pointCount = nPoints;
        this.series = dataSeries;
        // Room for 11 tick values, so the scale from computeScale must have at most 10 intervals.
        double[] tickValues = new double[11];
        int i;

        font = new Font(fontName, Font.PLAIN, this.fontSize);

        // With fontSize 12 this removes 5 + 14 = 19 px of height for the X title line.
        if (xAxisTitle != null) { // there is X axis title (on the bottom, under axis labels)
            chartHeight -= 5 + (this.fontSize + 2);
        }
        // With fontSize 12, 15 + 14/2 = 22 px move the plot right and leave the width, clearing
        // room for the rotated Y title.
        if (yAxisTitle != null) { // there is Y axis title (left side on the chart)
            chartLeft += 15 + (this.fontSize + 2)/2;
            chartWidth -= 15 + (this.fontSize + 2)/2;
        }

        // Hidden points are skipped, so they never stretch the range; the scan runs only when at
        // least one end is not fixed.
        if (!minFixed || !maxFixed) {
            for (i = 0; i < pointCount; i++) {
                if (series.points[i].hidden) continue;
                if (!rangeSet) {
                    rangeSet = true;
                    maxValue = series.points[i].value;
                    minValue = maxValue;
                }
                else {
                    if (series.points[i].value > maxValue) {
                        maxValue = series.points[i].value;
                    }
                    if (series.points[i].value < minValue)
                        minValue = series.points[i].value;
                }
            }
        }
        // No visible points, or all values zero, would give a zero span; 0..4 keeps the divisor
        // maxValue - minValue nonzero.
        if (!rangeSet || maxValue == 0 && minValue == 0) {
            maxValue = 4.0;
            minValue = 0.0;
        }

        // Fixed ends override the scanned ones after the default check, so a fixed end always
        // wins.
        if (minFixed) {
            minValue = fixedMin;
        }
        if (maxFixed) {
            maxValue = fixedMax;
        }

        // Chosen before computeScale, from the data range; the rounded range can differ, for
        // example a negative-only range whose max is rounded up to 0.
        if (minValue >= 0) scaleType = 1;
        else if (maxValue < 0) scaleType = 3;
        else scaleType = 2;

        // The returned array holds the rounded max, rounded min, tick step, interval count and
        // fraction digits, in that order.
        double[] scale = ChartUtil.computeScale(maxValue, minValue, minFixed, maxFixed, scaleHint, scaleLimit);

        maxValue = scale[0];

        minValue = scale[1];

        tickStep = scale[2];
        tickCount = (int)scale[3];
        int nDigits = (int)scale[4];

        labelsY = new String[tickCount + 1];

        for (i = 0; i <= tickCount; i++) {

            // Counting down from the top: min 0, step 20, tickCount 5 gives 100, 80, 60, 40, 20,
            // 0, and zeroTickIndex becomes 5.
            tickValues[i] = ChartUtil.add(minValue, ChartUtil.multiply(tickStep, tickCount - i));

            if (tickValues[i] == 0) {
                zeroTickIndex = i;
            }
        }

        // Minimum and maximum fraction digits are set to the same value, so every tick label shows
        // the same number of decimals.
        NumberFormat nf = ChartUtil.getNumberFormat(numberLocale);
        nf.setMaximumFractionDigits(nDigits);
        nf.setMinimumFractionDigits(nDigits);
        try { // format tick values as strings

            for (i = 0; i <= tickCount; i++) {
                labelsY[i] = prefix + nf.format(tickValues[i]) + units;
            }

        }
        catch (Exception e) {
        }
        if (!hideYLabels) { // Y axis labels are to be displayed...

            // Only the top and bottom labels are measured, as they hold the largest magnitudes of
            // the range; that width is taken from the plot.
            labelWidth = Math.max(ChartUtil.stringWidth(labelsY[0], font),
                                  ChartUtil.stringWidth(labelsY[tickCount], font));

            chartLeft += labelWidth;
            chartWidth -= labelWidth;
        }

        // Handle annotation labels - need space on the right
        if (annotationCount > 0 && showAnnotationLabels) {
            // The widest annotation label plus 3 px is reserved on the right, matching labelX =
            // chartLeft + chartWidth + 3 in drawChart.
            int maxLabelWidth = 0;
            for (i = 0; i < annotationCount; i++) {
                Annotation annotation = annotations[i];
                if (annotation.label != null) {
                    int labelW = ChartUtil.stringWidth(annotation.label, font);
                    if (labelW > maxLabelWidth) maxLabelWidth = labelW;
                }
            }
            chartWidth -= maxLabelWidth + 3;
        }

        if (pointCount > 1) {
            // Example: chartWidth 360, 4 points, gap 3: barSlot = 120, usedWidth = 360, barWidth =
            // (360 - 24 + 1) / 4 = 84.
            barSlot = chartWidth / (pointCount - 1);
            usedWidth = barSlot * (pointCount - 1);
            barWidth = (chartWidth - (barGap + barGap) * pointCount + 1) / pointCount;
        }
        else {
            // A single bar fills the width minus one gap on each side, plus 1.
            barSlot = chartWidth;
            usedWidth = barSlot;
            barWidth = chartWidth - (barGap + barGap) + 1;
        }

        // If a maximum bar width is set, apply it
        if (maxBarWidth != 0 && barWidth > maxBarWidth) {
            // drawChart spaces bars by barWidth + 2 * barGap, so a capped width also packs the
            // bars closer and leaves room on the right.
            barWidth = maxBarWidth;
        }

        String[] labels = new String[pointCount];
        for (i = 0; i < pointCount; i++) {
            labels[i] = series.points[i].label;
        }

        // The result picks the X label style: 2 staggers labels over two rows, 3 rotates them, and
        // other values keep a single horizontal row.
        int labelMode = ChartUtil.fitLabels(labels, pointCount, barWidth,
                                            chartLeft, width, font);

        if (labelMode == 2) {
            staggerLabels = true;
        }
        else if (labelMode == 3) {
            verticalLabels = true;
            // Rotated labels take their measured height from the bottom of the plot; drawTitles
            // uses verticalLabelHeight to place the X title beneath them.
            chartHeight -= verticalLabelHeight = ChartUtil.rotatedLabelsHeight(labels, pointCount, font);
        }

        if (staggerLabels) {
            // A second label row needs fontSize + 5 px more, and the X title line is taken again
            // when present.
            chartHeight -= this.fontSize + 5;

            if (xAxisTitle != null) chartHeight -= this.fontSize + 2;

            tickSpacing = chartHeight / tickCount;
            chartHeight = tickSpacing * tickCount;
        }
        // Rounds chartHeight down to a multiple of tickCount so ticks land on whole pixels: 273 px
        // with 5 ticks gives spacing 54 and height 270.
        tickSpacing = chartHeight / tickCount;
        chartHeight = tickSpacing * tickCount;

        switch (scaleType) {
            case 1:
                for (i = 0; i < pointCount; i++) {
                    if (series.points[i].hidden) continue;
                    // Bars are measured up from the axis minimum: value 30 with range 0..50 and
                    // chartHeight 250 gives 150, and anything above the top is capped at
                    // chartHeight.
                    series.points[i].barHeight = (int)
                           ((series.points[i].value - minValue) / (maxValue - minValue) * chartHeight);
                    if (series.points[i].barHeight > chartHeight)
                        series.points[i].barHeight = chartHeight;
                }
                break;
            case 2: //mixed
                double value;

                // Heights are signed from zero, not from the minimum: with range -20..80 and
                // chartHeight 200, value 40 gives 80 and value -10 gives -20.
                for (i = 0; i < pointCount; i++) {
                    if (series.points[i].hidden) continue;

                    // Values outside the axis range are clamped first, so no bar extends past the
                    // plot.
                    if (series.points[i].value < minValue) {
                        value = minValue;
                    }
                    else if (series.points[i].value > maxValue) {
                        value = maxValue;
                    }
                    else value = series.points[i].value;

                    if (scaleType == 1) {
                        series.points[i].barHeight = (int)
                               ((value - minValue) / (maxValue - minValue) * chartHeight);

                    }
                    else if (scaleType == 2) {
                        series.points[i].barHeight = (int)
                               ((value) / (maxValue - minValue) * chartHeight);
                    }
                    else { //3
                        series.points[i].barHeight = (int)
                               (chartHeight - (Math.abs(value) + maxValue) / (maxValue - minValue) * chartHeight);
                    }
                }
                break;
            case 3: //negative
                for (i = 0; i < pointCount; i++) {
                    if (series.points[i].hidden) continue;
                    // Range 0 down to -100, chartHeight 200: value -40 gives (0 - 40)/100*200 =
                    // -80; drawChart takes the absolute value.
                    series.points[i].barHeight = (int)
                           ((maxValue + series.points[i].value) / (maxValue - minValue) * chartHeight);
                    if (series.points[i].barHeight > chartHeight)
                        series.points[i].barHeight = chartHeight;
                }
                break;
        }

        if (maxValue >= 0 && minValue < 0) {
            // Proportion of the span below zero: range -20..80 gives 0.2, so with chartHeight 200
            // zeroY = 200 - 40 = 160. When maxValue is negative zeroY keeps its earlier value, 0
            // at first.
            double zeroProp = (0 - minValue) / (maxValue - minValue);

            zeroY = (int)(chartHeight - zeroProp*chartHeight);
        }

        return true;

    }


    /**
     * Paints in layers: annotations first so bars cover them, then grid and axes, then each bar
     * with its value text, label and separator, then the zero line and titles. Depends on
     * computeLayout having run.
     */
    public void drawChart(Graphics g2d) {

        int i;
        int x = 0, y = 0;
        int boxX = 0, boxY = 0;
        boolean even = true;
        int barHeight;
        String label = "";

        Font font = new Font(fontName, Font.PLAIN, fontSize);

        g2d.setFont(font);

        if (annotationCount > 0) {
        // Without an explicitly set grid style, the default style is applied whenever annotations
        // exist.
        if (!gridStyleSet) gridStyle = xorDecode("");

            for (i = 0; i < annotationCount; i++) {
                Annotation annotation = annotations[i];
                if (annotation == null) continue;

                if (annotation.isLineInRange(minValue, maxValue)) {

                    // single value
                    double v = annotation.getValue();

                    // Converts a value to a plot offset from the top: v 50 with range 0..100 and
                    // chartHeight 200 gives y1 = 100.
                    int y1 = (int)(chartHeight - ((v- minValue)/(maxValue - minValue))*chartHeight);

                    g2d.setColor(annotation.color);

                    g2d.drawLine(chartLeft, chartTop + y1,
                                 chartLeft + chartWidth, chartTop + y1);

                    if (annotation.label != null) { // draw annotation label after the line

                        int labelX = chartLeft + chartWidth + 3;
                        int labelY = chartTop + y1 + ChartUtil.stringHeight(annotation.label, font)/2 - 1;

                        g2d.setColor(fgColor);
                        g2d.drawString(annotation.label, labelX, labelY);
                    }
                }
                else if (annotation.isBandInRange(minValue, maxValue)) {
                    // range of values
                    double[] values = annotation.clipBand(minValue, maxValue);

                    double v1 = values[0];
                    double v2 = values[1];

                    // clipBand trims the band to the axis range. y2 belongs to the larger value,
                    // so it sits above y1 and yv = y1 - y2 is the band height in pixels.
                    int y1 = (int)(chartHeight - ((v1- minValue)/(maxValue - minValue))*chartHeight);
                    int y2 = (int)(chartHeight - ((v2- minValue)/(maxValue - minValue))*chartHeight);

                    int yv = y1 - y2;

                    if (yv > 0) {
                        g2d.setColor(annotation.color);
                        g2d.fillRect(chartLeft, chartTop + y2, chartWidth, yv);
                    }

                    if (annotation.label != null) { // draw annotation label beside the band

                        int labelX = chartLeft + chartWidth + 3;
                        // Centers the label on the band's middle (y1 - yv/2), with half the text
                        // height added for the baseline.
                        int labelY = chartTop + y1 - yv/2 + ChartUtil.stringHeight(annotation.label, font)/2 - 1;

                        g2d.setColor(fgColor);
                        g2d.drawString(annotation.label, labelX, labelY);
                    }
                }
            }
        }

        // The thick branch repeats every line one pixel over to get two-pixel strokes; the else
        // branch draws the same parts once.
        g2d.setColor(gridColor);
        if (thickLines) { // double-width lines
            // ticks below the X axis at both ends
            g2d.drawLine(chartLeft, chartTop + chartHeight + 6,
                         chartLeft, chartTop + chartHeight);
            g2d.drawLine(chartLeft + 1, chartTop + chartHeight + 6,
                         chartLeft + 1, chartTop + chartHeight);
            g2d.drawLine(chartLeft + chartWidth, chartTop + chartHeight + 6,
                         chartLeft + chartWidth, chartTop + chartHeight + 2);
            g2d.drawLine(chartLeft - 1 + chartWidth, chartTop + chartHeight + 6,
                         chartLeft - 1 + chartWidth, chartTop + chartHeight + 2);

            if (!ChartUtil.sameText(gridStyle, xorDecode(""))) {

                g2d.drawLine(chartLeft + chartWidth, chartTop - 1,
                             chartLeft + chartWidth, chartTop + chartHeight);
                g2d.drawLine(chartLeft + chartWidth - 1, chartTop - 1,
                             chartLeft + chartWidth - 1, chartTop + chartHeight);

                g2d.drawLine(chartLeft, chartTop, chartLeft + chartWidth, chartTop);
                g2d.drawLine(chartLeft, chartTop + 1, chartLeft + chartWidth, chartTop + 1);
            }

            // Horizontal grid lines at each tick from 1 down to tickCount, drawn only for the
            // matching grid styles.
            if (ChartUtil.sameText(gridStyle, xorDecode("")) || ChartUtil.sameText(gridStyle, xorDecode(""))) {
                for (i = 1; i <= tickCount; i++) {
                    g2d.drawLine(chartLeft, chartTop + i*tickSpacing, chartLeft + chartWidth,
                                 chartTop + i*tickSpacing);
                    g2d.drawLine(chartLeft, chartTop + 1 + i*tickSpacing, chartLeft + chartWidth,
                                 chartTop + 1 + i*tickSpacing);
                }
            }
            g2d.setColor(fgColor);
            if (!hideYLabels) { // tick values
                for (i = 0; i <= tickCount ; i++) {
                    // Right-aligned 15 px left of the axis; adding fontSize/2 to the baseline
                    // roughly centers the text on its tick.
                    g2d.drawString(labelsY[i],
                                   chartLeft - 15 - ChartUtil.stringWidth(labelsY[i], font),
                                   chartTop + i*tickSpacing + fontSize/2);
                }
            }
            g2d.setColor(fgColor);
            // Y axis
            g2d.drawLine(chartLeft - 6, chartTop + chartHeight,
                         chartLeft, chartTop + chartHeight);
            g2d.drawLine(chartLeft - 6, chartTop + 1 + chartHeight,
                         chartLeft, chartTop + 1 + chartHeight);
            g2d.drawLine(chartLeft, chartTop - 1,
                         chartLeft, chartTop + chartHeight + 6);
            g2d.drawLine(chartLeft + 1, chartTop - 1,
                         chartLeft + 1, chartTop + chartHeight + 6);
            // X axis
            g2d.drawLine(chartLeft, chartTop + chartHeight,
                         chartLeft + chartWidth, chartTop + chartHeight);
            g2d.drawLine(chartLeft, chartTop + 1 + chartHeight,
                         chartLeft + chartWidth, chartTop + 1 + chartHeight);
            // One 6 px tick mark per label, from the top (i = 0) to the axis line (i = tickCount).
            for (i = 0; i <= tickCount; i++) {
                g2d.drawLine(chartLeft - 6, chartTop + i*tickSpacing,
                             chartLeft, chartTop + i*tickSpacing);
                g2d.drawLine(chartLeft - 6, chartTop + 1 + i*tickSpacing,
                             chartLeft, chartTop + 1 + i*tickSpacing );
            }

        }
        else { // single-width lines

            // ticks below the X axis at both ends
            g2d.drawLine(chartLeft, chartTop + chartHeight + 6,
                         chartLeft, chartTop + chartHeight);
            g2d.drawLine(chartLeft + chartWidth, chartTop + chartHeight + 6,
                         chartLeft + chartWidth, chartTop + chartHeight);
            // Y axis
            g2d.drawLine(chartLeft - 6, chartTop + chartHeight,
                         chartLeft, chartTop + chartHeight);

            if (!ChartUtil.sameText(gridStyle, xorDecode(""))) {
                g2d.drawRect(chartLeft, chartTop, chartWidth, chartHeight);
            }

            if (ChartUtil.sameText(gridStyle, xorDecode("")) || ChartUtil.sameText(gridStyle, xorDecode(""))) {
                for (i = 0; i <= tickCount ; i++) {
                    g2d.drawLine(chartLeft, chartTop + i*tickSpacing, chartLeft + chartWidth,
                                 chartTop + i*tickSpacing);
                }
            }
            g2d.setColor(fgColor);
            if (!hideYLabels) {
                for (i = 0; i <= tickCount ; i++) {
                        // tick values
                    g2d.drawString(labelsY[i],
                                        chartLeft - 15 - ChartUtil.stringWidth(labelsY[i], font),
                                        chartTop + i*tickSpacing + fontSize/2);
                }
            }
            g2d.setColor(fgColor);
            // Y axis
            g2d.drawLine(chartLeft - 6, chartTop + chartHeight,
                         chartLeft, chartTop + chartHeight);
            g2d.drawLine(chartLeft, chartTop,
                         chartLeft, chartTop + chartHeight + 6);
            // X axis
            g2d.drawLine(chartLeft, chartTop + chartHeight,
                         chartLeft + chartWidth, chartTop + chartHeight);

            for (i = 0; i <= tickCount; i++) {
                g2d.drawLine(chartLeft - 6, chartTop + i*tickSpacing,
                             chartLeft, chartTop + i*tickSpacing);
            }

        }

        int separatorX = 0;

        // Horizontal step from one bar to the next: its width plus a gap on both sides.
        int d = barWidth + barGap + barGap;

        int barLeft = 0;

        // Bar i starts at chartLeft + 1 + barGap + i * d; with chartLeft 30, barWidth 84 and gap
        // 3, bar 1 starts at 30 + 1 + 3 + 90 = 124.
        for (i = 0; i < pointCount; i++) {

            // left edge of current bar
            barLeft = chartLeft + 1 + barGap + i*d;

            // paint bar i
            if (!series.points[i].hidden) {

                if (series.points[i].color == null) { // no color specified
                    g2d.setColor(barColor);
                }
                else { //color defined
                    g2d.setColor(series.points[i].color);
                }

                barHeight = series.points[i].barHeight;

                // y is the top edge of the filled bar in each case; the hotspot box below reuses y
                // and the adjusted barHeight.
                switch (scaleType) {
                    case 1:
                        y = chartTop + chartHeight - barHeight;
                        g2d.fillRect(barLeft, y, barWidth, barHeight);

                        if (showValues) { // draw values above the bars
                            boxX = barLeft;
                            boxY = y - 3;
                            // A value label that would rise above the plot top is moved 6 +
                            // fontSize px down, inside the bar.
                            if (boxY - fontSize < chartTop) {
                                boxY = boxY + 6 + fontSize;
                            }
                        }

                        break;
                    case 2:
                        // A zero height counts as not positive and is drawn as an empty rectangle
                        // at the zero line.
                        boolean positive = barHeight > 0;

                    // draw bars from the zero line
                        if (barsFromZero) {
                            if (positive) {
                                y = chartTop + zeroY - barHeight;
                            }
                            else {
                                y = chartTop + zeroY;
                                barHeight = Math.abs(barHeight);
                            }
                        }
                        else {
                            // Bars reach the plot bottom instead: chartHeight 200 and height 80
                            // give top chartTop + 20 and height 180; height -20 gives top chartTop
                            // + 120 and height 80.
                            y = chartTop + chartHeight / 2 - barHeight;
                            barHeight += chartHeight / 2;
                        }
                        g2d.fillRect(barLeft, y, barWidth, barHeight);
                        // draw values above positive and below negative bars
                        if (showValues) {

                            boxX = barLeft;

                            if (positive) {

                                boxY = y - 3;
                                if (boxY < chartTop) {
                                    boxY = boxY + 6 + fontSize;
                                }
                            }
                            else {
                                // Text below a downward bar; if that passes the plot bottom it
                                // moves up by 6 + fontSize.
                                boxY = y + barHeight + 3 + fontSize;
                                if (boxY > chartTop + chartHeight) {
                                    boxY = boxY - 6 - fontSize;
                                }
                            }
                        }
                        break;
                    case 3:

                        // Negative-range heights are stored as negatives, so the sign is dropped
                        // before drawing downward from the top.
                        barHeight = Math.abs(barHeight);

                        if (barsFromZero) {
                            y = chartTop;
                        }
                        else {
                            // Without barsFromZero the bar runs from |height| below the top to the
                            // plot bottom.
                            y = chartTop + barHeight;
                            barHeight = chartHeight - barHeight;
                        }

                        g2d.fillRect(barLeft, y, barWidth, barHeight);

                        // draw values below the bars
                        if (showValues) {


                            boxX = barLeft;
                            boxY = y + barHeight + 3 + fontSize;
                            if (boxY > chartTop + chartHeight) {
                                boxY = boxY - 6 - fontSize;
                            }
                        }
                        break;
                }
                // calculate hot link coords
                if (!hotspotsReady && series.points[i] != null) {
                    // Recorded only until the first complete draw sets hotspotsReady, so these
                    // boxes describe the first drawn layout. Hidden points keep whatever bounds
                    // they had.
                    series.points[i].left = barLeft;
                    series.points[i].top = y;
                    series.points[i].right = barLeft + barWidth;
                    series.points[i].bottom = y + barHeight;
                }

                // Draw value label
                if (showValues) {

                    g2d.setColor(fgColor);

                    label = series.points[i].valueText;

                    // Shifts the text start so it centers over the bar width.
                    boxX += ChartUtil.centerOffset(label, font, barWidth);

                    g2d.drawString(label, boxX, boxY);

                }
            }

            g2d.setColor(fgColor);

            // X axis labels
            if (!verticalLabels) {

                if (series.points[i].label != null) {

                    // Same horizontal step as the bars, centered on bar i by subtracting half the
                    // label width.
                    int labelX = chartLeft + 1 + barGap + (barGap*2 + barWidth)*i +
                                 barWidth/2 - ChartUtil.halfWidth(series.points[i].label, font);

                    if (!staggerLabels) { // horizontal labels
                        g2d.drawString(series.points[i].label, labelX, chartTop + chartHeight + 20);
                    }
                    else { // staggered labels

                        if (even) {
                            g2d.drawString(series.points[i].label, labelX, chartTop + chartHeight + 20);
                        }
                        else {
                            // every other label is drawn lower
                            g2d.drawString(series.points[i].label, labelX, chartTop + chartHeight + 25 + fontSize);
                        }
                    }
                }

                // Toggled for every point, including hidden points and points without a label, so
                // staggering follows the point index.
                if (even) even = false;
                else even = true;
            }
            else { // paint label images
                if (series.points[i].label != null) {

                    // centering
                    x = chartLeft + 1 + barGap +
                        (barGap*2 + barWidth)*i + barWidth/2 - fontSize/2;

                    // Rotated labels are images; a null image means nothing is drawn for that
                    // point.
                    Image img = ChartUtil.rotatedStringImage(series.points[i].label, font,
                                                             true, fgColor, bgColor);
                    if (img != null) {
                        g2d.drawImage(img, x, chartTop + chartHeight + 10, null);
                    }
                }
            }

            // separators between bars
            g2d.setColor(gridColor);

            if (i != 0) {
                // One pixel left of the gap before this bar: with bar 1 starting at 124 and gap 3,
                // the separator is at x = 120. The first bar gets none.
                separatorX = barLeft - barGap - 1;

                if (thickLines) {
                    if (ChartUtil.sameText(gridStyle, xorDecode("")) || ChartUtil.sameText(gridStyle, xorDecode(""))) {
                        g2d.drawLine(separatorX, chartTop + chartHeight - 1, separatorX, chartTop);
                        g2d.drawLine(separatorX + 1, chartTop + chartHeight - 1,
                                     separatorX + 1, chartTop);
                    }
                    // ticks below axis
                    g2d.setColor(fgColor);
                    g2d.drawLine(separatorX, chartTop + chartHeight + 6, separatorX,
                                 chartTop + chartHeight);
                    g2d.drawLine(separatorX + 1, chartTop + chartHeight + 6,
                                 separatorX + 1, chartTop + chartHeight);
                }
                else {
                    if (ChartUtil.sameText(gridStyle, xorDecode("")) || ChartUtil.sameText(gridStyle, xorDecode(""))) {
                        g2d.drawLine(separatorX, chartTop + chartHeight, separatorX, chartTop);
                    }
                    // small ticks
                    g2d.setColor(fgColor);
                    g2d.drawLine(separatorX, chartTop + chartHeight + 6, separatorX, chartTop + chartHeight);
                }
            }
        }
        // Closes the row of separator ticks with one at the plot's right edge.
        g2d.setColor(fgColor);
        // after last tick
        if (thickLines) {
            g2d.drawLine(chartLeft + chartWidth, chartTop + chartHeight + 6,
                         chartLeft + chartWidth, chartTop + chartHeight);
            g2d.drawLine(chartLeft + chartWidth - 1, chartTop + chartHeight + 6,
                         chartLeft + chartWidth - 1, chartTop + chartHeight);
        }
        else {
            g2d.drawLine(chartLeft + chartWidth, chartTop + chartHeight + 6,
                         chartLeft + chartWidth, chartTop + chartHeight);
        }

        g2d.setColor(fgColor);

        // draw zero line
        if (!(maxValue > 0 && minValue >= 0)) {

            // Drawn for every range except a strictly positive one, at the offset computeLayout
            // stored in zeroY.
            int zeroLineY = chartTop + zeroY;

            if (thickLines) {

                g2d.drawLine(chartLeft, zeroLineY, chartLeft + usedWidth, zeroLineY);
                g2d.drawLine(chartLeft, zeroLineY + 1, chartLeft + usedWidth, zeroLineY + 1);

                for (i = 1; i < pointCount; i++) {
                    // Zero-line ticks are placed at i * d from chartLeft, close to the separators
                    // at barLeft - barGap - 1.
                    int tickX = chartLeft + i * d;
                    g2d.drawLine(tickX, zeroLineY - 2, tickX, zeroLineY + 3);
                    g2d.drawLine(tickX + 1, zeroLineY - 2, tickX + 1, zeroLineY + 3);
                }
            }
            else {
                g2d.drawLine(chartLeft, zeroLineY, chartLeft + usedWidth, zeroLineY);
                for (i = 1; i < pointCount; i++) {
                    int tickX = chartLeft + i *d;
                    g2d.drawLine(tickX, zeroLineY - 2, tickX, zeroLineY + 2);
                }
            }
        }
        // Write axis titles on the chart
        drawTitles(g2d);
        // Draw the title and legend
        ChartUtil.drawLegendAndTitles(g2d, this);
        // hot link coords are now calculated
        hotspotsReady = true;
    }


    /**
     * Fills the rectangle recorded for the point during the first drawChart, so it depends on that
     * draw having happened.
     */
    public void highlightBar(Graphics g2D, DataPoint s) {
        g2D.setColor(highlightColor);
        g2D.fillRect(s.left, s.top,
                     s.right - s.left, s.bottom - s.top);
    }


    /**
     * Returns the first point whose recorded box contains (x, y), edges inclusive, or null if none
     * does. Boxes come from the first drawChart only.
     */
    public DataPoint findBarAt(int x, int y) {

        for (int i = 0; i < pointCount; i++) {
            if ((x >= series.points[i].left) &&
                (x <= series.points[i].right) &&
                (y >= series.points[i].top) &&
                (y <= series.points[i].bottom)) {
                return series.points[i];
            }
        }
        return null;
    }

    /**
     * Uses a bold font 2 px larger than the chart font and leaves it set on the Graphics
     * afterwards.
     */
    public void drawTitles(Graphics g2d) {

        Font labelFont = new Font(fontName, Font.BOLD, fontSize + 2);
        g2d.setFont(labelFont);
        g2d.setColor(fgColor);

        if (xAxisTitle != null) { // X axis title
            if (!verticalLabels) { // horizontal labels
                // The X title baseline sits at chartTop + height, the full outer height, centered
                // across the plot width.
                g2d.drawString(xAxisTitle,
                               chartLeft + ChartUtil.centerOffset(xAxisTitle, labelFont, chartWidth),
                               chartTop + height);
            }
            else {
                // With rotated labels the title sits below them: plot bottom + verticalLabelHeight
                // + fontSize + 15.
                g2d.drawString(xAxisTitle,
                               chartLeft + ChartUtil.centerOffset(xAxisTitle,
                                                                       labelFont, chartWidth),
                               chartTop + chartHeight + verticalLabelHeight + fontSize + 15);
            }
        }
        if (yAxisTitle != null) { // Y axis title
            // The Y title is drawn vertically from the unshifted left edge, spanning the plot
            // height.
            ChartUtil.drawVerticalString(chartX + 5, chartTop, g2d, yAxisTitle,
                                                                      fontSize + 2, chartHeight);
        }
    }

    /**
     * Default bar fill for points whose own color is null; set it before drawChart.
     */
    public void setBarColor(Color c) {
        this.barColor = c;
    }

    /**
     * XORs each character with a key that repeats every five positions and returns the resulting
     * string of the same length.
     */
    private static String xorDecode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            // Position i uses key number i % 5, so characters 0 and 5 share a key.
            switch(i % 5) {
                case 0:key = 55;break;
                case 1:key = 56;break;
                case 2:key = 75;break;
                case 3:key = 98;break;
                default:key = 47;break;
            }
            int code = (int)chars[i];
            chars[i] = (char)(code^key);
        }
        return new String(chars);
    }

}
