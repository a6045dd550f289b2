package app.chart;

import java.awt.Color;

/** A horizontal line at one value, or a band between two values. */
public class Annotation {

    public String label;
    public Color color;
    private double from, to;
    private boolean band;

    public Annotation(double value, Color color, String label) {
        this(value, value, color, label);
        band = false;
    }

    public Annotation(double from, double to, Color color, String label) {
        this.from = Math.min(from, to);
        this.to = Math.max(from, to);
        this.color = color;
        this.label = label;
        band = true;
    }

    public double getValue() {
        return from;
    }

    public boolean isLineInRange(double min, double max) {
        return !band && from >= min && from <= max;
    }

    public boolean isBandInRange(double min, double max) {
        return band && to >= min && from <= max;
    }

    /** The band's {lower, upper}, clipped to [min, max]. */
    public double[] clipBand(double min, double max) {
        return new double[] { Math.max(from, min), Math.min(to, max) };
    }
}
