/*
 * Lays out small bar charts, draws them onto white images and checks the results: bar boxes,
 * colours and gaps, bars below zero, annotation lines and bands, finding and highlighting the bar
 * under a pixel, and how gridStyle picks grid lines or a border. Every check reads the boxes that
 * computeLayout and drawChart leave in the DataPoints, so draw must run before any box is read.
 */
package app.chart;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class BarChartTest {

    /**
     * BAR is the colour a bar with no colour of its own is expected to be filled with.
     */
    static final int BAR = new Color(0, 0, 192).getRGB(), WHITE = Color.WHITE.getRGB();

    static DataPoint[] points(double... values) {
        DataPoint[] points = new DataPoint[values.length];
        for (int i = 0; i < values.length; i++) points[i] = new DataPoint(values[i], "P" + i);
        return points;
    }

    /** A 400x340 chart whose plot starts 20 pixels down, laid out, drawn onto white. */
    static BufferedImage draw(BarChart chart, DataPoint[] points) {
        chart.computeLayout(points.length, new DataSeries("s", null, points), "", "");
        BufferedImage image = new BufferedImage(400, 340, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 340);
        chart.drawChart(g);
        return image;
    }

    static BarChart chart() {
        return new BarChart(0, 20, 400, 300, Color.WHITE, Color.BLACK, 12);
    }

    static int centre(BufferedImage image, DataPoint p) {
        return image.getRGB((p.left + p.right) / 2, (p.top + p.bottom) / 2);
    }

    @Test
    void barsStandUpInProportionInTheirColours() {
        DataPoint[] p = points(2, 4, 3, 8);
        p[1].color = Color.RED;
        p[2].hidden = true;
        BufferedImage image = draw(chart(), p);

        assertEquals(p[0].bottom, p[3].bottom);
        assertEquals(p[0].bottom - p[0].barHeight, p[0].top);
        // The heights are compared with one and two pixels of slack, since each pixel height is a
        // whole number.
        assertEquals(2 * p[0].barHeight, p[1].barHeight, 1);
        assertEquals(4 * p[0].barHeight, p[3].barHeight, 2);
        assertEquals(BAR, centre(image, p[0]));
        assertEquals(Color.RED.getRGB(), centre(image, p[1]));
        // The hidden bar keeps right at 0, and the pixel just above the baseline between its
        // neighbours stays white, so the bar leaves an empty slot.
        assertEquals(0, p[2].right);
        assertEquals(WHITE, image.getRGB((p[1].right + p[3].left) / 2, p[0].bottom - 2));

        DataPoint[] one = points(5);
        draw(chart(), one);
        assertTrue(one[0].right - one[0].left > 300, "a lone bar spans the plot");
    }

    @Test
    void negativeBarsHangFromTheZeroLine() {
        DataPoint[] mixed = points(4, -6, 2);
        BufferedImage image = draw(chart(), mixed);
        // The bar of -6 starts at the zero line, where the bar of 4 ends, and is 1.5 times as
        // long.
        assertEquals(mixed[0].bottom, mixed[1].top);
        assertEquals(mixed[1].bottom - mixed[1].top, 1.5 * mixed[0].barHeight, 1);
        assertEquals(BAR, centre(image, mixed[1]));

        DataPoint[] negative = points(-2, -8);
        image = draw(chart(), negative);
        for (DataPoint p : negative) {
            // With no positive value, the zero line is expected at the plot's top edge, 20, and
            // the bar of -8 is expected to be four times as long as the bar of -2.
            assertEquals(20, p.top);
            assertTrue(p.bottom <= 20 + 300 - 25);
            assertEquals(BAR, centre(image, p));
        }
        assertEquals(4 * (negative[0].bottom - 20), negative[1].bottom - 20, 2);
    }

    @Test
    void annotationsAreDrawnAtTheirValues() {
        BarChart chart = chart();
        chart.annotations = new Annotation[] {
            new Annotation(5.5, Color.GREEN, "line"), new Annotation(2, 4, Color.CYAN, "band") };
        chart.annotationCount = 2;
        chart.gridStyleSet = true;
        DataPoint[] p = points(10, 0);
        BufferedImage image = draw(chart, p);

        // Bar 0 runs from value 0 to value 10, so a row at fraction f of its height below its top
        // holds value 10 - 10f. A fraction of 0.45 gives 5.5, on the line, and 0.7 gives 3, inside
        // the band 2..4; 0.5 gives 5 and 0.9 gives 1, which are both outside. x lies 20 pixels
        // right of that bar, where the bar of 0 leaves only the annotations.
        int height = p[0].bottom - p[0].top, x = p[0].right + 20;
        assertEquals(Color.GREEN.getRGB(), image.getRGB(x, p[0].top + (int)(height * 0.45)));
        assertEquals(Color.CYAN.getRGB(), image.getRGB(x, p[0].top + (int)(height * 0.7)));
        assertEquals(WHITE, image.getRGB(x, p[0].top + (int)(height * 0.5)));
        assertEquals(WHITE, image.getRGB(x, p[0].top + (int)(height * 0.9)));
    }

    @Test
    void findsAndHighlightsTheBarUnderThePointer() {
        BarChart chart = chart();
        DataPoint[] p = points(3, 6);
        BufferedImage image = draw(chart, p);

        // A hit includes the right and top edges of a box; two pixels past the right edge or one
        // pixel above the top is a miss.
        assertSame(p[1], chart.findBarAt(p[1].left + 1, p[1].bottom - 1));
        assertSame(p[0], chart.findBarAt(p[0].right, p[0].top));
        assertNull(chart.findBarAt(p[0].right + 2, p[0].bottom - 1));
        assertNull(chart.findBarAt(p[0].left + 1, p[0].top - 1));

        chart.highlightBar(image.getGraphics(), p[1]);
        assertEquals(Color.ORANGE.getRGB(), centre(image, p[1]));
        assertEquals(BAR, centre(image, p[0]));
    }

    @Test
    void emptyGridStyleDrawsGridLinesAndNoBorder() {
        for (String style : new String[] { "", null }) {
            BarChart chart = chart();
            chart.gridStyle = style;
            DataPoint[] p = points(10, 2);
            BufferedImage image = draw(chart, p);

            // Values 10 and 2 are expected to give ten tick intervals, so tick is the pixel height
            // of one interval. Five ticks down is value 5, above the bar of 2 in its column. The
            // border scan uses value 4.5, halfway between two grid lines.
            int tick = (p[0].bottom - p[0].top) / 10;
            int gridLine = image.getRGB((p[1].left + p[1].right) / 2, p[0].top + 5 * tick);
            boolean border = false;
            for (int x = p[1].right + 1; x < p[1].right + 20; x++) {
                border |= image.getRGB(x, p[0].top + 5 * tick + tick / 2) == Color.LIGHT_GRAY.getRGB();
            }
            // An empty style gets grid lines and no border; null gets a border and no grid lines.
            assertEquals(style != null, gridLine == Color.LIGHT_GRAY.getRGB(), "grid lines with " + style);
            assertEquals(style == null, border, "border with " + style);
        }
    }
}
