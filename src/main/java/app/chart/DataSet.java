package app.chart;

import java.util.Vector;

/** Category labels and the series that have a value for each of them. */
public class DataSet {

    public String[] labels;
    public int columnCount;
    public Vector<DataSeries> series = new Vector<>();

    public DataSet(String[] labels) {
        this.labels = labels;
        columnCount = labels.length;
    }
}
