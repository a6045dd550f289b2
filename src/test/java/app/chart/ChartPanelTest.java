/*
 * Exercises ChartPanel on small data sets: finding and highlighting the point whose box holds a
 * pixel, and mapping category indexes to pixels and back. It also checks where the axes, category
 * labels, title and legend land on the image, and which labels are kept when a single series
 * labels only some points. panel() lays out a line chart on a 400x360 canvas. The drawing checks
 * count the pixels of one colour inside rectangles of the image.
 */
package app.chart;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class ChartPanelTest {

    static final int BLACK = Color.BLACK.getRGB();

    static ChartPanel panel(DataSet data) {
        ChartPanel chart = new ChartPanel(0, 30, 400, 300, Color.WHITE, Color.BLACK, 12);
        chart.canvasWidth = 400;
        chart.canvasHeight = 360;
        chart.chartType = "line";
        chart.computeLayout(data.columnCount, data, "", "");
        return chart;
    }

    static DataSet data(String name, Color color, double... values) {
        DataSet data = new DataSet(new String[] { "A", "B", "C", "D" });
        data.series.addElement(new DataSeries(name, color, BarChartTest.points(values)));
        return data;
    }

    static BufferedImage image() {
        BufferedImage image = new BufferedImage(400, 360, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 360);
        return image;
    }

    /** How many pixels of the colour lie in the rectangle. */
    static int count(BufferedImage image, int rgb, int x0, int y0, int x1, int y1) {
        // The rectangle is clamped to the image, so any part outside it counts nothing.
        int n = 0;
        for (int x = Math.max(x0, 0); x < Math.min(x1, image.getWidth()); x++)
            for (int y = Math.max(y0, 0); y < Math.min(y1, image.getHeight()); y++)
                if (image.getRGB(x, y) == rgb) n++;
        return n;
    }

    /**
     * Gives the point an 8x8 box from left and top, without any layout.
     */
    static void box(DataPoint p, int left, int top) {
        p.left = left;
        p.top = top;
        p.right = left + 8;
        p.bottom = top + 8;
    }

    @Test
    void findsThePointOfTheLastSeriesAndHighlightsIt() {
        DataSet data = data("first", Color.RED, 1, 2, 3, 4);
        data.series.addElement(new DataSeries("second", Color.BLUE, BarChartTest.points(4, 9, 2, 1)));
        ChartPanel chart = panel(data);
        DataPoint first = data.series.get(0).points[1], second = data.series.get(1).points[1];
        box(first, 100, 100);
        box(second, 104, 104);

        // The two boxes overlap from 104 to 108. At (106, 106) the second series' point wins,
        // while (101, 101) lies only in the first point's box.
        assertSame(second, chart.findPointAt(106, 106));
        assertSame(first, chart.findPointAt(101, 101));
        assertNull(chart.findPointAt(50, 50));
        // With values limited to 0..5, the point of 9 no longer answers. null is expected, not the
        // first series' point, even though its box also holds (106, 106).
        chart.rangeLimited = true;
        chart.legalMin = 0;
        chart.legalMax = 5;
        assertNull(chart.findPointAt(106, 106));

        BufferedImage image = image();
        chart.highlightPoint(image.getGraphics(), first);
        // 64 is the 8x8 box: highlighting is expected to fill exactly that box in orange and touch
        // nothing else.
        assertEquals(64, count(image, Color.ORANGE.getRGB(), 100, 100, 108, 108));
        assertEquals(64, count(image, Color.ORANGE.getRGB(), 0, 0, 400, 360));
    }

    @Test
    void drawsAxesAndCategoryLabelsAndMapsPixelsToPoints() {
        ChartPanel chart = panel(data("s", Color.RED, 1, 2, 3, 4));
        BufferedImage image = image();
        chart.drawChart(image.getGraphics());

        // indexToPixel counts from the plot's left edge, so the last of the four categories gives
        // the plot's width.
        int plotWidth = chart.indexToPixel(3);
        assertEquals(0, chart.indexToPixel(0));
        assertEquals(0, chart.pixelToIndex(0));
        assertEquals(3, chart.pixelToIndex(plotWidth));
        assertEquals(1, chart.pixelToIndex(chart.indexToPixel(1)));

        // the bottom axis: the lowest row that is black across the plot's width; the left axis: the blackest column
        int axisY = axisRow(image, plotWidth), axisX = 0;
        for (int x = 0; x < 400; x++)
            if (count(image, BLACK, x, 0, x + 1, axisY) > count(image, BLACK, axisX, 0, axisX + 1, axisY)) axisX = x;
        assertTrue(axisY > 200, "bottom axis at " + axisY);
        assertEquals(axisY - 40, count(image, BLACK, axisX, 0, axisX + 1, axisY), 2); // from plotY down
        // Each category label is expected to show as more than five black pixels within 8 pixels
        // either side of its x, from 5 to 20 rows below the axis.
        for (int i = 0; i < 4; i++) {
            int x = axisX + chart.indexToPixel(i);
            assertTrue(count(image, BLACK, x - 8, axisY + 5, x + 8, axisY + 20) > 5, "label " + i);
        }

        DataSet single = new DataSet(new String[] { "A" });
        single.series.addElement(new DataSeries("s", Color.RED, BarChartTest.points(5)));
        image = image();
        panel(single).drawChart(image.getGraphics());
        // With a single category, the bottom axis is still expected to be at least 300 pixels
        // long.
        assertTrue(axisRow(image, 300) > 200, "one category spans the plot");
    }

    @Test
    void sparseLabelsOfASingleSeriesAreItsOwn() {
        int n = 150;
        String[] labels = new String[n];
        // 150 points of value 0, with labels only at indexes 0, 60 and 120.
        DataPoint[] points = BarChartTest.points(new double[n]);
        for (int i = 0; i < n; i++) {
            labels[i] = "D" + i;
            points[i].label = i % 60 == 0 ? "S" + i : null;
        }
        DataSet data = new DataSet(labels);
        data.series.addElement(new DataSeries("s", Color.RED, points));
        ChartPanel chart = new ChartPanel(0, 30, 400, 300, Color.WHITE, Color.BLACK, 12);
        chart.chartType = "";
        chart.singleSeries = data.series.get(0);
        // After layout over 148 columns, the single series' own labels are used. Each row of
        // labelPositions holds a point index as its second entry, and the row after the last label
        // starts with -1.
        chart.computeLayout(n - 2, data, "", "");
        assertTrue(chart.sparseLabels);
        assertEquals(60, chart.labelPositions[1][1]);
        assertEquals(120, chart.labelPositions[2][1]);
        assertEquals(-1, chart.labelPositions[3][0]);
    }

    /** The lowest row with at least length black pixels: the bottom axis. */
    static int axisRow(BufferedImage image, int length) {
        // Keeps the last row that qualifies, which is the lowest; returns -1 when no row does.
        int axisY = -1;
        for (int y = 0; y < image.getHeight(); y++)
            if (count(image, BLACK, 0, y, 400, y + 1) >= length) axisY = y;
        return axisY;
    }

    @Test
    void xAxisTitleStandsBelowLabelsTurnedOnEnd() {
        // Twelve labels this long are expected to be turned on end in a plot 400 pixels wide, by
        // both charts.
        String[] labels = new String[12];
        for (int i = 0; i < 12; i++) labels[i] = "Category number " + (i + 1);
        Font font = new Font("SansSerif", Font.PLAIN, 12);
        DataSet data = new DataSet(labels);
        data.series.addElement(new DataSeries(null, Color.RED, BarChartTest.points(new double[12])));
        ChartPanel chart = new ChartPanel(0, 30, 400, 300, Color.WHITE, Color.BLACK, 12);
        chart.canvasWidth = 400;
        chart.canvasHeight = 360;
        chart.chartType = "line";
        chart.xAxisTitle = "Categories";
        chart.computeLayout(12, data, "", "");
        BufferedImage image = image();
        chart.drawChart(image.getGraphics());
        // labelsBottom is the axis row plus 10 plus the widest label's width, which is the height
        // of the turned labels. Black pixels below it are taken to be the axis title.
        int labelsBottom = axisRow(image, chart.indexToPixel(11)) + 10 + ChartUtil.rotatedLabelsHeight(labels, 12, font);
        assertTrue(chart.rotateLabels);
        assertTrue(count(image, BLACK, 0, labelsBottom, 400, 360) > 20);

        BarChart bars = BarChartTest.chart();
        bars.xAxisTitle = "Categories";
        DataPoint[] points = BarChartTest.points(new double[12]);
        for (int i = 0; i < 12; i++) points[i].label = labels[i];
        image = BarChartTest.draw(bars, points);
        labelsBottom = points[0].bottom + 10 + ChartUtil.rotatedLabelsHeight(labels, 12, font);
        assertTrue(bars.verticalLabels);
        assertTrue(count(image, BLACK, 0, labelsBottom, 400, 340) > 20);
    }

    @Test
    void drawsTitleAndLegend() {
        DataSet data = data("first", Color.RED, 1, 2, 3, 4);
        data.series.addElement(new DataSeries("second", Color.BLUE, BarChartTest.points(1, 2, 3, 4)));
        data.series.addElement(new DataSeries(null, Color.GREEN, BarChartTest.points(1, 2, 3, 4)));
        ChartPanel chart = panel(data);
        chart.title = "Panel title";
        BufferedImage image = image();
        chart.drawChart(image.getGraphics());

        // The title falls in the middle strip of the top 25 rows and none of it lies left of 120,
        // so it is centred on the 400-pixel canvas.
        assertTrue(count(image, BLACK, 150, 0, 250, 25) > 20);
        assertEquals(0, count(image, BLACK, 0, 0, 120, 25));
        // The legend draws red and blue swatches in the bottom 20 rows. The unnamed green series
        // gets no entry, and no green pixel is expected anywhere.
        assertTrue(count(image, Color.RED.getRGB(), 0, 340, 400, 360) > 20);
        assertTrue(count(image, Color.BLUE.getRGB(), 0, 340, 400, 360) > 20);
        assertEquals(0, count(image, Color.GREEN.getRGB(), 0, 0, 400, 360));

        BarChart bars = BarChartTest.chart();
        bars.canvasWidth = 400;
        bars.title = "Bar title";
        image = BarChartTest.draw(bars, BarChartTest.points(1, 2));
        // A bar chart with canvasWidth set is expected to centre its title the same way, within
        // the top 13 rows.
        assertTrue(count(image, BLACK, 150, 0, 250, 13) > 20);
        assertEquals(0, count(image, BLACK, 0, 0, 140, 13));
    }
}
