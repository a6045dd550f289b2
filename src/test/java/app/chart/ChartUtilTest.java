/*
 * Checks computeScale's rules on a table of inputs and checks some exact outputs. Also checks that
 * the decimal helpers give exact sums for tick values, and the thresholds by which fitLabels
 * chooses side by side, staggered or turned labels.
 */
package app.chart;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.math.BigDecimal;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ChartUtilTest {

    @Test
    void scaleKeepsItsRules() {
        // {max, min, minFixed, maxFixed, step, divisions}
        double[][] cases = {
            {8, 3, 0, 0, 0, 10}, {-2, -8, 0, 0, 0, 10}, {97, -13, 0, 0, 0, 10}, {0.37, 0.01, 0, 0, 0, 5},
            {7.3, 0, 0, 1, 0, 10}, {20, 4.5, 1, 0, 0, 10}, {7, 0, 1, 1, 0, 10}, {3.3, 0, 1, 1, 0, 10},
            {1234, 1, 0, 0, 0, 50}, {10.5, 0, 0, 0, 0, 10}, {0, 0, 0, 0, 0, 10}, {5, 5, 1, 1, 0, 10},
            {1, 0, 0, 0, 0.25, 10}, {10, 0, 0, 0, 0.01, 10}};
        for (double[] c : cases) {
            boolean minFixed = c[2] == 1, maxFixed = c[3] == 1;
            double[] s = ChartUtil.computeScale(c[0], c[1], minFixed, maxFixed, c[4], (int)c[5]);
            String name = Arrays.toString(c) + " -> " + Arrays.toString(s);
            double max = s[0], min = s[1], step = s[2];
            int n = (int)s[3];
            // At most ten intervals whatever is asked for, which the divisions of 50 for 1234
            // test, and never fewer than one.
            assertTrue(n >= 1 && n <= Math.min(10, c[5]), name);
            // The top must equal the bottom plus step times intervals, exactly in decimal
            // arithmetic.
            assertEquals(max, ChartUtil.add(min, ChartUtil.multiply(step, n)), name);
            if (minFixed) assertEquals(c[1], min, name);
            else assertTrue(min <= Math.min(0, c[1]), name);
            // For 5..5 with both ends fixed, the top cannot stay, because an empty range gets one
            // step added.
            if (maxFixed && c[0] != c[1]) assertEquals(c[0], max, name);
            else assertTrue(max >= Math.max(0, c[0]), name);
            BigDecimal mantissa = BigDecimal.valueOf(step).stripTrailingZeros();
            // With both ends fixed, the step may be exact without being 1, 2 or 5: 3.3 over ten
            // intervals gives 0.33.
            if (c[4] == 0 && !(minFixed && maxFixed)) {
                assertTrue(mantissa.precision() == 1 && "125".contains(mantissa.unscaledValue().toString()), name);
            }
            assertEquals(Math.max(0, mantissa.scale()), s[4], name);
        }
        assertArrayEquals(new double[] {8, 0, 1, 8, 0}, ChartUtil.computeScale(8, 3, false, false, 0, 10));
        assertArrayEquals(new double[] {0, -8, 1, 8, 0}, ChartUtil.computeScale(-2, -8, false, false, 0, 10));
        // For 97 and -13, the range of 110 over 10 gives exponent 1. A step of 10 spans -20 to 100
        // in 12 intervals, which is too many, so a step of 20 gives 6.
        assertArrayEquals(new double[] {100, -20, 20, 6, 0}, ChartUtil.computeScale(97, -13, false, false, 0, 10));
        assertArrayEquals(new double[] {7, 0, 1, 7, 0}, ChartUtil.computeScale(7, 0, true, true, 0, 10));
        // For 2.5 fixed at both ends, the quotients for ten down to six intervals are inexact or
        // are not a single digit 1, 2 or 5; five intervals give 0.5.
        assertArrayEquals(new double[] {2.5, 0, 0.5, 5, 1}, ChartUtil.computeScale(2.5, 0, true, true, 0, 10));
        assertArrayEquals(new double[] {6, 5, 1, 1, 0}, ChartUtil.computeScale(5, 5, true, true, 0, 10));
        assertArrayEquals(new double[] {1, 0, 0.25, 4, 2}, ChartUtil.computeScale(1, 0, false, false, 0.25, 10));
    }

    @Test
    void tickValuesAreExactDecimals() {
        // In double arithmetic, -0.3 + 0.1 * 3 misses zero; the decimal helpers land on it
        // exactly.
        assertNotEquals(0, -0.3 + 0.1 * 3);
        assertEquals(0, ChartUtil.add(-0.3, ChartUtil.multiply(0.1, 3)));
    }

    @Test
    void labelsFitSideBySideStaggeredOrOnEnd() {
        Font font = new Font("SansSerif", Font.PLAIN, 12);
        String[] labels = {"Category", null, "Cat"};
        int w = ChartUtil.stringWidth("Category", font);
        // The null label counts as zero width, so the widest label is "Category", of width w.
        // Slots up to w wide keep labels side by side, and slots up to 2w wide stagger them.
        assertEquals(w, ChartUtil.rotatedLabelsHeight(labels, 3, font));
        assertEquals(1, ChartUtil.fitLabels(labels, 3, w, 0, 400, font));
        assertEquals(2, ChartUtil.fitLabels(labels, 3, w - 1, 0, 400, font));
        assertEquals(2, ChartUtil.fitLabels(labels, 3, (w + 1) / 2, 0, 400, font));
        assertEquals(3, ChartUtil.fitLabels(labels, 3, w / 2 - 1, 0, 400, font));
    }
}
