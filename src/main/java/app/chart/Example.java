/*
 * Turns command-line LABEL=VALUE pairs into one series of a bar chart, lays it out and draws it
 * onto an image saved as PNG under the first argument's path. computeLayout has to run before
 * drawChart, and the canvas size set beforehand also sizes the image.
 */
package app.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/** Draws a bar chart of LABEL=VALUE pairs into a PNG file. */
public class Example {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Example OUT.png LABEL=VALUE...");
            System.exit(2);
        }
        DataPoint[] points = new DataPoint[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            // The limit of 2 splits at the first '=' only, and everything after it goes to
            // Double.parseDouble.
            String[] pair = args[i].split("=", 2);
            points[i - 1] = new DataPoint(Double.parseDouble(pair[1]), pair[0]);
        }

        BarChart chart = new BarChart(10, 40, 580, 350, Color.WHITE, Color.BLACK, 12);
        chart.canvasWidth = 600;
        chart.canvasHeight = 400;
        chart.title = "Example chart";
        chart.xAxisTitle = "Month";
        chart.yAxisTitle = "Value";
        chart.showValues = true;
        chart.computeLayout(points.length, new DataSeries("values", null, points), "", "");

        BufferedImage image = new BufferedImage(chart.canvasWidth, chart.canvasHeight, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // A new TYPE_INT_RGB image starts black, so the background is filled before the chart is
        // drawn.
        g.setColor(chart.bgColor);
        g.fillRect(0, 0, chart.canvasWidth, chart.canvasHeight);
        chart.drawChart(g);
        ImageIO.write(image, "png", new File(args[0]));
        System.out.println(args[0]);
    }
}
