/*
 * Checks which value ranges show an Annotation. A line at 5 counts when either end of the range
 * equals 5, and a band counts when it overlaps the range, even at one end only. Each kind answers
 * false to the other kind's test.
 */
package app.chart;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import org.junit.jupiter.api.Test;

class AnnotationTest {

    @Test
    void lineAndBandAreVisibleWithinTheRangeAndTheBandIsClipped() {
        Annotation line = new Annotation(5, Color.RED, null);
        assertTrue(line.isLineInRange(0, 10));
        assertTrue(line.isLineInRange(5, 10));
        assertTrue(line.isLineInRange(0, 5));
        assertFalse(line.isLineInRange(5.5, 10));
        assertFalse(line.isLineInRange(0, 4.9));
        assertFalse(line.isBandInRange(0, 10));

        // The ends are given high to low; the constructor orders them, which is why clipping to
        // 0..10 gives {2, 4}.
        Annotation band = new Annotation(4, 2, Color.RED, null);
        assertTrue(band.isBandInRange(3, 10));
        assertTrue(band.isBandInRange(4, 10));
        assertTrue(band.isBandInRange(-5, 2));
        assertFalse(band.isBandInRange(4.5, 10));
        assertFalse(band.isBandInRange(-5, 1.9));
        assertFalse(band.isLineInRange(0, 10));
        assertArrayEquals(new double[] {3, 4}, band.clipBand(3, 10));
        assertArrayEquals(new double[] {2, 3}, band.clipBand(0, 3));
        assertArrayEquals(new double[] {2, 4}, band.clipBand(0, 10));
    }
}
