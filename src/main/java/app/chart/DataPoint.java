package app.chart;

import java.awt.Color;
import java.math.BigDecimal;

/** One value of a series, with what the charts compute for it. */
public class DataPoint {

    public double value;
    public String label;
    public Color color;                     // null: the series' or the chart's colour
    public boolean hidden, missing;         // no value: BarChart reads hidden, ChartPanel missing
    public String valueText, text;          // the value's text: BarChart, ChartPanel

    // layout results
    public int barHeight, y;
    public int left, top, right, bottom;

    public DataPoint(double value, String label) {
        this.value = value;
        this.label = label;
        valueText = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        text = valueText;
    }
}
