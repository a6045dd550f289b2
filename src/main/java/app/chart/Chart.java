package app.chart;

import java.awt.Color;
import java.util.Locale;

/**
 * Base class of the charts: the options a caller sets before computeLayout(...),
 * and the state the charts share. BarChart and ChartPanel were written with
 * different names for some of the same things; each reads its own.
 */
public class Chart {

    // sizes and colours
    public int width, height;               // BarChart's area
    public int chartWidth, chartHeight;     // ChartPanel's area
    public int canvasWidth, canvasHeight;   // the whole surface drawn into
    public Color bgColor, fgColor;          // BarChart
    public Color backgroundColor, textColor; // ChartPanel
    public Color gridColor = Color.LIGHT_GRAY;
    public Color highlightColor = Color.ORANGE; // BarChart's highlighted bar
    public Color selectionColor = Color.ORANGE; // ChartPanel's highlighted point

    // text
    public String fontName = "SansSerif";
    public int fontSize;
    public Locale numberLocale;             // null: the default locale
    public String xAxisTitle, yAxisTitle;
    public String title;

    // data
    public int pointCount, seriesCount;
    public DataSeries series;               // BarChart
    public DataSet dataSet;                 // ChartPanel
    public DataSeries singleSeries;
    public String chartType;

    // scale
    public boolean minFixed, maxFixed;
    public double fixedMin, fixedMax;       // BarChart
    public double legalMin, legalMax;       // ChartPanel
    public boolean rangeLimited;
    public double scaleHint, scaleGranularity; // the tick step, 0 = choose one
    public int scaleLimit = 10, scaleDivisions = 10; // the most tick intervals wanted

    // annotations
    public Annotation[] annotations;
    public int annotationCount;
    public boolean showAnnotationLabels = true;

    // labels
    public boolean hideYLabels, hideTickLabels;
    public boolean staggerLabels, verticalLabels, rotateLabels;
    public int labelLayout = 1;             // 1: labels are fitted automatically
    public int verticalLabelHeight, rotatedLabelSpace; // height of the labels turned on end

    // look
    public String gridStyle;
    public boolean gridStyleSet;
    public boolean thickLines;
    public int lineThickness = 1;
    public int xGridMode = 1, xGridSpacing;
    public int maxBarWidth;                 // 0: no limit
    public boolean barsFromZero = true;
    public boolean axisOnLeft = true;
    public boolean showValues, showMarkers, pointsOnly, bridgeGaps, filled;

    // drawing state: the points' boxes are set on the first drawChart
    public boolean hotspotsReady;           // BarChart
    public boolean boundsSet;               // ChartPanel
}
