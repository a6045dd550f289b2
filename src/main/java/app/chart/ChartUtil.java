package app.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/** Static helpers of the charts: the scale, exact tick values, and text measured without a screen. */
public class ChartUtil {

    // measures text headless
    private static final Graphics MEASURE =
        new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();

    /**
     * The scale for values from min to max: {max, min, step, intervals, decimals}.
     * A free end takes in zero and moves outward by whole steps (to a multiple of the
     * step when both ends are free); a fixed end stays. The step is the given one (> 0)
     * where it fits, else 1, 2 or 5 times a power of ten, the smallest that needs no
     * more than divisions (at most 10) intervals; with both ends fixed, it splits the
     * range evenly, into as many of those as fit, else into as many exact steps as fit.
     */
    public static double[] computeScale(double max, double min, boolean minFixed, boolean maxFixed,
                                        double step, int divisions) {
        int limit = Math.max(1, Math.min(divisions, 10));
        if (!minFixed && min > 0) min = 0;
        if (!maxFixed && max < 0) max = 0;
        if (max < min) {
            if (minFixed) max = min;
            else min = max;
        }
        BigDecimal hi = BigDecimal.valueOf(max), lo = BigDecimal.valueOf(min);
        BigDecimal range = hi.subtract(lo), s = null;
        int n = 0;

        if (minFixed && maxFixed && range.signum() > 0) {
            if (step > 0 && range.remainder(BigDecimal.valueOf(step)).signum() == 0
                && range.divide(BigDecimal.valueOf(step)).compareTo(BigDecimal.valueOf(limit)) <= 0) {
                s = BigDecimal.valueOf(step);
            }
            // the most intervals whose step is 1, 2 or 5 times a power of ten, else whose step is exact
            for (int pass = 0; pass < 2 && s == null; pass++) {
                for (n = limit; n >= 1 && s == null; n--) {
                    try {
                        BigDecimal q = range.divide(BigDecimal.valueOf(n)).stripTrailingZeros();
                        if (pass == 1 || q.precision() == 1 && "125".contains(q.unscaledValue().toString())) {
                            s = q;
                        }
                    }
                    catch (ArithmeticException e) { // no exact quotient
                    }
                }
            }
            n = range.divide(s).intValue();
        }
        else {
            double base = range.signum() > 0 ? range.doubleValue() / limit
                        : max != 0 ? Math.abs(max) : 1;
            int exponent = (int)Math.floor(Math.log10(base));
            int[] mantissas = {1, 2, 5};
            for (int k = step > 0 ? -1 : 0; ; k++) {
                s = k < 0 ? BigDecimal.valueOf(step)
                          : BigDecimal.valueOf(mantissas[k % 3]).scaleByPowerOfTen(exponent + k / 3);
                if (!minFixed && !maxFixed) {
                    lo = BigDecimal.valueOf(min).divide(s, 0, RoundingMode.FLOOR).multiply(s);
                }
                else if (!minFixed) {
                    lo = hi.subtract(hi.subtract(BigDecimal.valueOf(min)).divide(s, 0, RoundingMode.CEILING).multiply(s));
                }
                if (!maxFixed) {
                    hi = lo.add(BigDecimal.valueOf(max).subtract(lo).divide(s, 0, RoundingMode.CEILING).multiply(s));
                }
                if (hi.compareTo(lo) == 0) { // one interval at the least
                    if (maxFixed && !minFixed) lo = lo.subtract(s);
                    else hi = hi.add(s);
                }
                n = hi.subtract(lo).divide(s, 0, RoundingMode.CEILING).intValue();
                // past the range, a larger step gives no fewer intervals
                if (n <= limit || k >= 0 && s.compareTo(range) >= 0) break;
            }
        }
        return new double[] { hi.doubleValue(), lo.doubleValue(), s.doubleValue(), n,
                              Math.max(0, s.stripTrailingZeros().scale()) };
    }

    /** a + b, exactly in decimal. */
    public static double add(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    /** a * n, exactly in decimal. */
    public static double multiply(double a, int n) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(n)).doubleValue();
    }

    /** The locale's number format; the default locale's for null. */
    public static NumberFormat getNumberFormat(Locale locale) {
        return NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
    }

    /** The text's width in pixels; 0 for null. */
    public static int stringWidth(String text, Font font) {
        return text == null ? 0 : MEASURE.getFontMetrics(font).stringWidth(text);
    }

    /** The text's height above the baseline. */
    public static int stringHeight(String text, Font font) {
        return MEASURE.getFontMetrics(font).getAscent();
    }

    public static int halfWidth(String text, Font font) {
        return stringWidth(text, font) / 2;
    }

    /** Where the text starts to stand centred in width. */
    public static int centerOffset(String text, Font font, int width) {
        return (width - stringWidth(text, font)) / 2;
    }

    /** Equal ignoring case; null equals nothing. */
    public static boolean sameText(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    /**
     * How the first count labels fit under slots slot pixels wide: 1 side by side,
     * 2 in two staggered rows, 3 only turned on end. The plot's left and width are not needed.
     */
    public static int fitLabels(String[] labels, int count, int slot, int left, int width, Font font) {
        int widest = rotatedLabelsHeight(labels, count, font);
        if (widest <= slot) return 1;
        if (widest <= 2 * slot) return 2;
        return 3;
    }

    /** The width of the widest of the first count labels: the height they need turned on end. */
    public static int rotatedLabelsHeight(String[] labels, int count, Font font) {
        int widest = 0;
        for (int i = 0; i < count; i++) {
            widest = Math.max(widest, stringWidth(labels[i], font));
        }
        return widest;
    }

    /**
     * An image of the text turned a quarter turn, reading bottom to top when up,
     * one line high and as tall as the text is wide; null for no text.
     */
    public static Image rotatedStringImage(String text, Font font, boolean up, Color fg, Color bg) {
        FontMetrics fm = MEASURE.getFontMetrics(font);
        int w = stringWidth(text, font), h = fm.getHeight();
        if (w == 0) return null;
        BufferedImage image = new BufferedImage(h, w, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, h, w);
        g.setColor(fg);
        g.setFont(font);
        g.rotate(up ? -Math.PI / 2 : Math.PI / 2);
        if (up) g.drawString(text, -w, fm.getAscent());
        else g.drawString(text, 0, -fm.getDescent());
        g.dispose();
        return image;
    }

    /** The text in bold, reading bottom to top along the line x, centred along height from y. */
    public static void drawVerticalString(int x, int y, Graphics g, String text, int fontSize, int height) {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setFont(g.getFont().deriveFont(Font.BOLD, (float)fontSize));
        FontMetrics fm = g2.getFontMetrics();
        g2.translate(x + (fm.getAscent() - fm.getDescent()) / 2, y + (height + fm.stringWidth(text)) / 2);
        g2.rotate(-Math.PI / 2);
        g2.drawString(text, 0, 0);
        g2.dispose();
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int thickness, Color color) {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setColor(color);
        g2.setStroke(new BasicStroke(thickness));
        g2.drawLine(x1, y1, x2, y2);
        g2.dispose();
    }

    /**
     * The closing decorations of a chart, in the colour g has: its title centred at the
     * top of the canvas and, for a chart with a data set, a legend along its bottom.
     */
    public static void drawLegendAndTitles(Graphics g, Chart chart) {
        Color textColor = g.getColor();
        Font font = new Font(chart.fontName, Font.BOLD, chart.fontSize + 2);
        g.setFont(font);
        if (chart.title != null) {
            g.drawString(chart.title, centerOffset(chart.title, font, chart.canvasWidth),
                         g.getFontMetrics().getAscent() + 2);
        }
        if (chart.dataSet == null) return;

        font = new Font(chart.fontName, Font.PLAIN, chart.fontSize);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        int x = 5;
        int y = chart.canvasHeight - fm.getDescent() - 2;
        int box = fm.getAscent() - 2;
        for (DataSeries sd : chart.dataSet.series) {
            if (sd.name == null) continue;
            g.setColor(sd.color);
            g.fillRect(x, y - box, box, box);
            g.setColor(textColor);
            g.drawString(sd.name, x + box + 4, y);
            x += box + 4 + fm.stringWidth(sd.name) + 15;
        }
    }
}
