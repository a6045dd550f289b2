package app.chart;

import java.awt.Color;

/** A named series of points in one colour. */
public class DataSeries {

    public DataPoint[] points;
    public Color color;
    public String name;                     // shown in the legend

    public DataSeries(String name, Color color, DataPoint[] points) {
        this.name = name;
        this.color = color;
        this.points = points;
    }
}
