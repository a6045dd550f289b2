/*
 * Lays out and paints a value chart from a DataSet onto an AWT Graphics. computeLayout must run
 * before drawChart: it derives the value range, tick labels, plot rectangle, the x mapping in
 * xPositions and each point's pixel y, and drawChart reads all of these through shared fields. On
 * its first paint drawChart also stores a hit rectangle (left, top, right, bottom) on each drawn
 * point, and findPointAt and highlightPoint depend on those rectangles. Every layout and drawing
 * path is chosen by comparing chartType with strings produced by transformText.
 */
package app.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.text.NumberFormat;

/**
 * Extends Chart, which supplies the option fields read here unqualified, such as chartType,
 * fontSize, axisOnLeft, showValues, bridgeGaps and boundsSet.
 */
public class ChartPanel extends Chart{
	/**
	 * computeLayout moves plotX right to make room for the Y-axis title, the tick labels, half the
	 * first category label and annotation labels. plotWidth is set equal to innerWidth once the x
	 * mapping is built.
	 */
	private int 
		plotX , plotY, // Left and top edge of the plot area
		plotWidth ,
		categorySpacing,
		innerWidth ,innerHeight; // Drawable width and height for the graph
										 	
	/**
	 * After computeLayout these hold the limits returned by ChartUtil.computeScale, not the raw
	 * data extremes, and every pixel y is scaled between them.
	 */
	private double
		maxValue , // The upper limit and lower limit of the range of values to be graphed
		minValue ;
	
	private boolean lineBroken = false , rangeKnown = false; // lineBroken: the previous point was missing, so no line leads to the next one
								  // rangeKnown: true after the first value has set maxValue and minValue

	private int tickSpacing; // Spacing between Y-values of tick marks, in pixels
	/**
	 * Hit rectangles span this many pixels on each side of a point, and markers are filled as
	 * squares of twice this size starting at left/top.
	 */
	private int markerHalfSize = 4; // marker symbols are 8 pixels wide

	private int edgeLabelWidth; // Width of the wider of the top and bottom tick mark labels

	/**
	 * Only grows. Half of it is added to plotX so that a label centered on the first x position
	 * stays inside the chart.
	 */
	private int seriesLabelWidth;  // Width of the first category label

	private int scaleMode = 1 ; // 1 and 3 scale between minValue and maxValue, 2 is symmetric about 0

	private String  xAxisLabel, 
			  yAxisLabel,
			  titleText,
			  unitText,
			  footerText,
			  legendText,
			  captionText;

	/**
	 * Index 0 is the top (maxValue) and index tickCount is the bottom (minValue), matching tick y
	 * = plotY + tickSpacing*i.
	 */
	private String[] tickLabels; // Labels of the tick marks on the Y-axis; has length tickCount+1


	private int tickCount = 1, // Number of intervals between tick marks on the Y-axis
			zeroTickIndex = -1;         // Index of the tick mark that corresponds to the value zero, if any; otherwise -1
	private int
		
		zeroLineY;   // If 0 is between min and max, the y-offset of the line representing zero
	private double tickStep;  // Spacing between tick marks on Y-axis

	private int unitStep = 1 ;
	
	private int labelInterval = 1 ; // A grid line, tick mark or label is drawn at every position
				     // where positionNumber % labelInterval == 0
				     
								
	private int barPadding = 3;	 // Amount of extra space on either side of a bar
	private int barWidth; // The width of a single bar

	/**
	 * drawLabel flips this on every non-rotated label it draws, whether or not staggering is on.
	 */
	private boolean alternateLabel = true; // Staggered labels alternate between an upper and a lower row;
										     // true while the upper row is next.
										     
	private Color currentColor;  // Color of the series that is currently being drawn
	/**
	 * Holds the image only while drawLabel draws it; it is cleared right after.
	 */
	private Image labelImage;     // Image of a rotated category label
			 			     
	public double[] columnSums; // Sum of all the values in each category; used for stacked graphs

	/**
	 * Entries for series rows are y offsets from the plot top, so innerHeight means a segment of
	 * zero height. drawChart uses the extra last column as a running stack height and resets it to
	 * 0 afterwards.
	 */
	public int[][] stackHeights;
	// For stacked graphs: the Y-value of the top of each series in each category;
	// the last column accumulates the height stacked so far.

	private Color lineColor = new Color(0,0,192); // Color of the single-series line and its markers
											  
	/**
	 * Built only for the stacked layout when showValues is set, from columnSums and with the same
	 * prefix, number format and units as the tick labels.
	 */
	private String[] barLabels; // Labels above each stack: the sum of the values for that category


	public boolean compressed = false;
	/**
	 * Chooses how xPositions is read. When false, xPositions[i] is the pixel offset of point i;
	 * when true, xPositions[p] is the point index drawn at pixel p. Every drawing loop switches on
	 * this flag.
	 */
	public boolean byIndex = false; // true when there are more points than pixels, so xPositions maps pixels to points
	public boolean sparseLabels = false;

	public double scaleFactor = 1.0;
	public int[] xPositions;
	/**
	 * Holds 100 rows; the row after the last used one has -1 in column 0, and drawing loops stop
	 * there.
	 */
	public int[][] labelPositions; // pixel offset and point index of each category label; ends with -1
	


	/**
	 * plotY starts 10 pixels below startY, and innerWidth and innerHeight start 10 and 30 pixels
	 * smaller than the chart. computeLayout shrinks these values and moves plotX in place, so it
	 * expects the values set here.
	 */
	public ChartPanel(int startX,int startY,int pWidth, int pHeight,Color background, Color foreground, int fsize){
		chartWidth = pWidth;
		chartHeight = pHeight;
		backgroundColor = background;
		textColor = foreground;
		plotX = startX;
		plotY = startY+10;
		fontSize = fsize;
		innerWidth = chartWidth-10;  
		innerHeight = chartHeight-30;		
	}
	
	/**
	 * Works in stages: reserve space for axis titles, find the value range for the chart type,
	 * round it with ChartUtil.computeScale, format tick labels, reserve space for labels and
	 * annotations, build the x mapping and label spacing, snap innerHeight to whole tick
	 * intervals, then convert every value to a pixel y. Returns true on every path that completes.
	 */
	public boolean computeLayout(int nPoints, DataSet dataSet, String units, String prefix){
		pointCount = nPoints;
		this.dataSet = dataSet;
		seriesCount = this.dataSet.series.size();
		double [] tickValues = new double[11];
		Font paperFont = new Font(fontName, Font.PLAIN,fontSize);
		
		// Leave room below the plot for the X axis title
		if(xAxisTitle != null){
			// For example, with fontSize 12 this takes 5 + 14 = 19 pixels off the bottom.
			innerHeight -= 5 + (fontSize+2);
		}
		
		// Leave room beside the plot for the Y axis title
		if (yAxisTitle != null){
			// For example, with fontSize 12 this removes 15 + 7 = 22 pixels, and the plot moves
			// right by the same amount when the axis is on the left.
			innerWidth -= 15 + (fontSize+2)/2;
			if(axisOnLeft){
				plotX += 15 + (fontSize+2)/2;	
			}
		}
		
		// Two extra slots are added before the bar width is computed. For example, 10 points on
		// innerWidth 400 give 12 slots, and barWidth = (400 - 6*12 + 1) / 12 = 27.
		if(chartType.compareTo(transformText(""))==0){
			pointCount += 2;
			barWidth = (innerWidth - (barPadding+barPadding)*pointCount + 1) / pointCount;
		}
		
		// Scans every series over columnCount columns. The first non-null, non-missing value seeds
		// both limits, and later values only widen them.
		if(chartType.compareTo(transformText(""))==0 || chartType.compareTo(transformText(""))==0 || chartType.compareTo(transformText(""))==0){ 
			
			// Determine actual minValue and maxValue, unless both have been fixed in the options.
			if(!minFixed || !maxFixed){		
				for(int i = 0; i < dataSet.series.size(); i++){
					DataSeries sd = dataSet.series.elementAt(i);
					for(int j = 0; j < dataSet.columnCount; j++){
						if(sd.points[j]!=null && !sd.points[j].missing){ 
							if(!rangeKnown){
								rangeKnown = true;
								maxValue = minValue = sd.points[j].value; 
							}
							else{
								if(sd.points[j].value > maxValue) 
									maxValue = sd.points[j].value;
								if(sd.points[j].value < minValue)
									minValue = sd.points[j].value;
							}
						}
					}
				}
				// With no usable value, or with every value zero, the range becomes 0 to 5 so that
				// the scale still has a span.
				if(!rangeKnown || maxValue==0 && minValue==0){
					maxValue = 5; // Used if there is no real data to display.
					minValue = 0;
				}
			}
	 
			// Fixed limits from the options replace the scanned ones after the scan.
			if(minFixed) 
				minValue = legalMin;
			if(maxFixed)
				maxValue = legalMax;
		}
		else if(chartType.compareTo(transformText(""))==0){ 
		
			// Stacked layout: the range runs from 0 to the largest column sum. For example, values
			// 3 and 4 in one column sum to 7. If no sum is above 0, maxValue becomes 5.
			columnSums = new double[pointCount];
			stackHeights = new int[pointCount][seriesCount+1];
			// Initialize the stack heights and sums to 0
			for(int i=0; i< pointCount; i++){
				for(int j = 0; j<=seriesCount; j++) 
					stackHeights[i][j] = 0;
				columnSums[i] = 0;	
			}
		
			// Compute the sum of each category, to place on top of each stack
			for(int i=0; i<seriesCount; i++){    
				DataSeries sd = dataSet.series.elementAt(i);
				for(int j = 0; j< pointCount; j++){
					if(sd.points[j]!= null && !sd.points[j].missing) 
						columnSums[j] += sd.points[j].value;
					else
						columnSums[j] += 0; // Missing values count as zero
				}	
			}
			// The stacks start at zero; the maximum is the largest sum
			minValue = maxValue = 0;
		
			for(int i=0; i< pointCount; i++){
				if(columnSums[i]>maxValue)
					maxValue = columnSums[i];
			}	
			if(maxValue==0) 
				maxValue = 5;
		}
		else if(chartType.compareTo(transformText(""))==0){	
			// Single-series layout: only series 0 is used. When rangeLimited is set the scan is
			// skipped, and maxValue and minValue keep their current values.
			singleSeries = dataSet.series.elementAt(0);
		
			int found=0;
			if(!rangeLimited){
				for(int i = 0; i < pointCount; i++){
					if(singleSeries.points[i]!=null && !singleSeries.points[i].missing){
						if(found==0){  // This is the first value found
							maxValue = minValue = singleSeries.points[i].value;
							found=1;
						}		
						if(singleSeries.points[i].value > maxValue)
							maxValue = singleSeries.points[i].value;
						if(singleSeries.points[i].value < minValue)
							minValue = singleSeries.points[i].value;		
					}
				}
			}
			// Only maxValue is replaced here, so minValue keeps whatever the scan found.
			if(maxValue==0) 
				maxValue = 5;	
		}
	
		// Returns the new maximum, minimum, tick step, tick count and decimal count, in that
		// order.
		double retVal[] = ChartUtil.computeScale(maxValue,minValue,minFixed,maxFixed,scaleGranularity,scaleDivisions);
		maxValue = retVal[0]; 
		minValue = retVal[1]; 
		tickStep = retVal[2]; 
		tickCount = (int)retVal[3];
		int decimals = (int)retVal[4];
	
		tickLabels = new String[tickCount+1]; // Create the tick mark label Strings
	
		// Fills the values from top to bottom. For example, min 0, step 20 and count 5 give 100,
		// 80, 60, 40, 20, 0, with zeroTickIndex = 5.
		for(int i = 0; i <= tickCount; i++){
			tickValues[i] = ChartUtil.add(minValue,ChartUtil.multiply(tickStep,(tickCount-i)));
			if(tickValues[i] == 0) 
				zeroTickIndex = i; 
		}
	
		System.out.println(transformText("") + tickStep);  // To console
		System.out.println(transformText("") + tickCount);
		System.out.println(transformText("") + decimals);
	
		// The fraction digits are fixed, so every label has the same number of decimals; with
		// decimals 1, 20 prints as "20.0".
		NumberFormat nf = ChartUtil.getNumberFormat(numberLocale);
		nf.setMaximumFractionDigits(decimals);
		nf.setMinimumFractionDigits(decimals);
	
		// A formatting exception is swallowed here, and the labels from that point on stay null.
		try{
			for(int i = 0; i <= tickCount; i++) 
				tickLabels[i] = prefix+nf.format(tickValues[i])+units;
		}
		catch(Exception ex){}
	
		if(chartType.compareTo(transformText(""))==0  && showValues){
			barLabels = new String[pointCount];
			try{
				for(int i = 0; i < pointCount ; i++)	
					barLabels[i] = prefix+nf.format(columnSums[i])+units;
			}
			catch(Exception ex){}	
		}
	
		// Reserve room for the tick mark labels and for half of the first category label
		if(!hideTickLabels){
			// Only the top and bottom labels are measured to size the tick label column.
			edgeLabelWidth = Math.max( ChartUtil.stringWidth(tickLabels[0],paperFont), ChartUtil.stringWidth(tickLabels[tickCount],paperFont) );
			if( chartType.compareTo(transformText(""))==0){
				if( singleSeries.points[0] != null && singleSeries.points[0].label != null && ChartUtil.stringWidth(singleSeries.points[0].label,paperFont)>seriesLabelWidth)
					seriesLabelWidth = ChartUtil.stringWidth(singleSeries.points[0].label,paperFont);
			}
			else{
				if( dataSet.labels[0] != null && ChartUtil.stringWidth(dataSet.labels[0],paperFont)>seriesLabelWidth)
					seriesLabelWidth = ChartUtil.stringWidth(dataSet.labels[0],paperFont);
			}
			// With the axis on the right, only half the first label is reserved on the left,
			// because the tick labels are drawn to the right of the plot.
			if(!axisOnLeft){
				plotX += seriesLabelWidth/2;
			}
			else
				plotX = plotX + seriesLabelWidth/2 + edgeLabelWidth;
		}
				
		// If there are any annotation labels, reserve space for them
		if(annotationCount >0 && showAnnotationLabels){
			int labelWidth;
			int space = 0;
			    
			for(int i=0; i < annotationCount; i++){ // Record the widest annotation label
				Annotation annotation = annotations[i];
				if(annotation.label != null){
					labelWidth = ChartUtil.stringWidth(annotation.label,paperFont);
					if(labelWidth>space)
						space = labelWidth;	
				}	
			}
			if(!axisOnLeft){
				plotX = plotX + space + 3; // 3 for some space
				innerWidth = innerWidth - space - 3;
			}
			else
				innerWidth = innerWidth - space - 3;
		}
			
		// Takes off the width reserved for the tick labels and half the first category label,
		// whichever side they went on.
		innerWidth = innerWidth - seriesLabelWidth/2 - edgeLabelWidth;
			
		// The count decides between sparse labels, automatic label spacing and fitted labels.
		int labelcounter = 0; // Count number of non-null labels for the plot
		if(chartType.compareTo(transformText(""))==0){
			for(int i=0; i < pointCount; i++)
				if(singleSeries.points[i].label != null)
					labelcounter++;
		}
		else{
			for(int i=0; i < pointCount; i++)
				if(dataSet.labels[i] != null)
					labelcounter++;
		}
	   		
		// ratio is points per pixel. At most one point per pixel: xPositions maps each index to an
		// evenly spaced pixel, with the first at 0 and the last at plotWidth. For example, 5
		// points on 400 pixels give 0, 100, 200, 300, 400.
		if(pointCount > 0 && innerWidth > 2){
			double ratio = (double)pointCount/innerWidth; // How many points correspond to one horizontal pixel
			if(ratio <= 1.0){
				compressed = true; 
				byIndex = false;
		   	     		
				scaleFactor = ratio;
				plotWidth = innerWidth;
				xPositions = new int[pointCount+1];
				xPositions[0] = 0;
				xPositions[pointCount-1] = plotWidth;
				double pointSpacing = (double)plotWidth / (pointCount-1);
			   	     	
				for(int x = 1; x < pointCount-1; x++)
					xPositions[x] = (int)(x * pointSpacing);
			   	     	
				// Labels count as sparse when there are fewer than 100 of them and they cover
				// under 10% of the points; for example, 5 labels on 200 points is 2.5%. Each label
				// then records its pixel and point index.
				double labelRatio = (double)labelcounter/pointCount;
				if((labelcounter > 0) && ((labelcounter < 100) && (labelRatio < 0.10))){
					sparseLabels = true;
					labelPositions = new int[100][2];
			   	     			
					labelcounter = 0;
					for(int x = 0; x < pointCount; x++){
						String label;
						if(chartType.compareTo(transformText(""))==0)
							label = singleSeries.points[x].label;
						else
							label = dataSet.labels[x];
						if(label != null){
							int pos = xPositions[x];
							labelPositions[labelcounter][0] = pos;
							labelPositions[labelcounter][1] = x;
							labelcounter++;
						}
					}
					for(int x = labelcounter; x < 100; x++)
						labelPositions[x][0] = -1;
				}
				else if(labelcounter == 0)
				{
					labelInterval = 1;
					if(pointCount > 20){
						double pixelpernum = (double)innerWidth/pointCount;
						if(pixelpernum > 0)
							labelInterval = (int)Math.max(Math.round(20/pixelpernum),1);
					}
				}
				else if((labelcounter >= 2) && (labelLayout == 1) && (!rotateLabels)){
					int sep = (int)Math.max(Math.floor(pointSpacing),1);
					String[] strings;
					if(chartType.compareTo(transformText(""))==0){
						strings = new String[pointCount];
						for(int i = 0; i < pointCount; i++){
							strings[i] = singleSeries.points[i].label;
						}
					}
					else
						strings =dataSet.labels;
	   		   	   		
					int fitOfText = ChartUtil.fitLabels(strings,pointCount,sep,plotX,chartWidth,paperFont);
	   		   	   		
					if(fitOfText == 2){ // Labels alternate between two rows
						staggerLabels = true;
					}
					else if(fitOfText == 3){ // Labels are drawn rotated
						rotateLabels = true;
						innerHeight -= rotatedLabelSpace = ChartUtil.rotatedLabelsHeight(strings,pointCount,paperFont);
						labelInterval =(int)Math.max(Math.ceil((fontSize*2.0)/sep),1);
					}
	   		   	   		
					// The second row takes fontSize + 5 pixels, and innerHeight is then cut to a
					// whole number of tick intervals.
					if(staggerLabels){ // Make room for the second row of labels
						innerHeight -= fontSize + 5;
						if(xAxisTitle!=null)
							innerHeight -= fontSize + 2; // For axis label
						tickSpacing = innerHeight / tickCount; // height of one interval
						innerHeight = tickCount * tickSpacing;
					} 
				}
			}
			else{
				compressed = true;
				byIndex = true;
				scaleFactor = ratio;
				plotWidth = innerWidth;
				xPositions = new int[innerWidth+1];
				xPositions[0] = 0;
				xPositions[innerWidth] = pointCount-1;
		   	     	
				for(int i = 1; i < innerWidth; i++){
					xPositions[i] = pixelToIndex(i);
				}
		   	     	
				// Here the label fraction is divided by ratio before the 10% test. Each labeled
				// point's pixel comes from indexToPixel, and xPositions at that pixel is
				// overwritten with the labeled index when it differs, so the labeled point is the
				// one drawn there.
				if((labelcounter > 0)&&((labelcounter < 100)&&(((double)labelcounter/pointCount)/(ratio)<0.10))){
					sparseLabels = true;
					labelPositions = new int[100][2];
		   	     			
					labelcounter = 0;
					for(int x = 0; x < pointCount; x++){
						// Grab the label, if there is one
						String label;
						if(chartType.compareTo(transformText(""))==0){
							label = singleSeries.points[x].label;
						}
						else{
							label = dataSet.labels[x];
						}
						if(label != null){
							int pos = indexToPixel(x);
							if(indexOfPosition(pos,x) == -1)	
								xPositions[pos] = x;
							labelPositions[labelcounter][0] = pos;
							labelPositions[labelcounter][1] = x;
							labelcounter++;
						}
					}
					for(int x = labelcounter; x < 100; x++)
						labelPositions[x][0] = -1;
				}
				else if(labelcounter == 0){
					labelInterval = 20;
				}
				else if((labelcounter >= 2) && (labelLayout == 1) && (!rotateLabels)){
					rotateLabels = true;
					String[] strings;
					if(chartType.compareTo(transformText(""))==0){
						strings = new String[pointCount];
						for(int i = 0; i < pointCount; i++){
							strings[i] = singleSeries.points[i].label;
						}
					}
					else
						strings =dataSet.labels;
					innerHeight -= rotatedLabelSpace = ChartUtil.rotatedLabelsHeight(strings,pointCount,paperFont);
					labelInterval = fontSize * 2;
				}
			}
		}
		    
		if(!sparseLabels){
			// Vertical grid mode switches to 2 when there are fewer than 2 pixels per point, and
			// the grid spacing is set to a tenth of the width.
			if(pointCount > 1 && xGridMode == 1 && labelcounter == 0){
				if((innerWidth / pointCount) < 2)
					xGridMode = 2;
	   	     		
				xGridSpacing = Math.round(innerWidth / 10);
			}
		}
		    
		// innerHeight is cut to a whole number of tick intervals so that every tick falls on a
		// pixel. For example, 253 pixels with 5 intervals give tickSpacing 50 and innerHeight 250.
		tickSpacing = innerHeight / tickCount;
		innerHeight = tickSpacing*tickCount;		
					
		// Assign the y-coordinate of each data point
		if(chartType.compareTo(transformText(""))==0 || chartType.compareTo(transformText(""))==0 || chartType.compareTo(transformText(""))==0){
			for(int row = 0; row < dataSet.series.size(); row++){   // Loop for each row
				DataSeries sd = dataSet.series.elementAt(row);
					
				double diff,y;
			   		
				for(int column = 0; column < dataSet.columnCount; column++){ // Loop for each column
					if(sd.points[column] == null){ // Skip an empty slot
						continue;
					}	
					if(sd.points[column].missing || maxValue - minValue == 0)
						sd.points[column].y = -1; 
					else{
						diff = (sd.points[column].value-minValue)/(maxValue-minValue);
						y = innerHeight - diff*innerHeight; // Gets the actual y-coordinate
						sd.points[column].y = (int)y;
					}
				}
			}
		}
		else if(chartType.compareTo(transformText(""))==0){
			for(int row = 0; row < seriesCount; row++){   
				DataSeries sd = dataSet.series.elementAt(row);
				for(int column = 0; column < pointCount; column++){ // Determine the vertical boundaries of segments of the stack
					
					if(sd.points[column] == null || sd.points[column].missing)
						stackHeights[column][row] = innerHeight;
					else{
						if(sd.points[column].value != 0)
							stackHeights[column][row] = innerHeight - (int)( (sd.points[column].value / maxValue)*innerHeight); 
						else
							stackHeights[column][row] = innerHeight;
					}
				}	  
			}
		}
		else if(chartType.compareTo(transformText(""))==0){ 
			singleSeries = dataSet.series.elementAt(0);
			// Modes 1 and 3 scale between minValue and maxValue. Mode 2 maps -maxValue to the
			// bottom, 0 to the middle and +maxValue to the top. For example, with maxValue 50,
			// value 0 gives diff 0.5 and y = innerHeight/2.
			switch(scaleMode){
				case 1:
					for(int column = 0; column < pointCount; column++){
						double diff = (singleSeries.points[column].value-minValue) / (maxValue - minValue);	
						double y = innerHeight - diff*innerHeight; // Gets the actual y-coordinate   
						singleSeries.points[column].y = (int)y;	
					}
					break;
				case 2:
					for(int column = 0; column < pointCount; column++){ // Symmetric scaling
						double diff = (singleSeries.points[column].value+maxValue) / (maxValue * 2);	
						double y = innerHeight - diff*innerHeight; // Gets the actual y-coordinate
						singleSeries.points[column].y = (int)y;		   		
					}
					break;
				case 3:
					for(int column = 0; column < pointCount; column++){
						double diff = (singleSeries.points[column].value-minValue) / (maxValue - minValue);	
						double y = innerHeight - diff*innerHeight; // Gets the actual y-coordinate
						singleSeries.points[column].y = (int)y;	   		
					}
					break;
				default:
					break;
			}
		}
		
		// If 0 is inside the range, find the y-coordinate of the zero line
		if(maxValue >= 0 && minValue < 0){
			double diff = (0-minValue) / (maxValue - minValue );
			double y = innerHeight - diff*innerHeight; // Gets the actual y-coordinate
			zeroLineY = (int)y;	 
		}
			
		System.out.println(transformText("") + maxValue); // To the console
		System.out.println(transformText("") + minValue);
		
		return true;
	}
	
	/**
	 * Draws in layers: annotations, border and grid, data, then background fill over the top and
	 * bottom margins, which erases anything that spilled outside the plot's vertical band. Axes,
	 * ticks, tick and category labels, markers and titles come last. Hit rectangles are written
	 * only while boundsSet is false, and boundsSet is set at the end.
	 */
	public void drawChart(Graphics g){
		// This counter is not reset between the vertical grid lines and the zero-line ticks, so
		// the second loop keeps counting from where the first stopped.
		int drawIndex = 0;
		 	
		Font paperFont = new Font(fontName, Font.PLAIN,fontSize);
		
		g.setFont(paperFont); // Paper font
		 
		if(annotationCount > 0){
			// When no grid style was set explicitly and annotations exist, the grid style is
			// replaced by a fixed one.
			if(!gridStyleSet)
				gridStyle = transformText("");
		 	 
			for(int index = 0; index < annotationCount; index++){
				// Draw annotation lines and bands
				Annotation ev = annotations[index];
				
				if(ev == null)
					continue;
				if(ev.isLineInRange(minValue, maxValue)){
					double currentVal = ev.getValue();
					// This uses the same value-to-pixel formula as computeLayout, so the line
					// matches the data scale.
					int yPos = (int)(innerHeight-((currentVal - minValue)/(maxValue - minValue))*innerHeight);
					g.setColor(ev.color);
					g.drawLine(plotX,plotY+yPos,plotX+plotWidth,plotY+yPos);
				
					if(ev.label != null){
						int x;
						if(!axisOnLeft)
							x = plotX - ChartUtil.stringWidth(ev.label,paperFont) - 3;
						else
							x = plotX + plotWidth + 7;
						
						int y = plotY + yPos + ChartUtil.stringHeight(ev.label,paperFont)/2 - 1;
						g.setColor(textColor);
						g.drawString(ev.label,x,y);
					}	
				}
				else if(ev.isBandInRange(minValue, maxValue)){
					// clipBand returns the band limits cut to the visible range. pos1 is the lower
					// limit's y, so h = pos1 - pos2 is the band height in pixels, and the label is
					// centered vertically on the band.
					double[] range = ev.clipBand(minValue, maxValue);
					double currentVal1 = range[0];
					double currentVal2 = range[1];
					int pos1 = (int)(innerHeight-((currentVal1 - minValue)/(maxValue - minValue))*innerHeight);
					int pos2 = (int)(innerHeight-((currentVal2 - minValue)/(maxValue - minValue))*innerHeight);
					int h = pos1 - pos2;
					if(h > 0){
						g.setColor(ev.color);
						g.fillRect(plotX,plotY+pos2,plotWidth,h);
					}
					if(ev.label!=null){
						int x;
						if(!axisOnLeft)
							x = plotX-ChartUtil.stringWidth(ev.label,paperFont) - 3;
						else
							x = plotX+plotWidth + 7;
							
						int y = plotY+pos1-h/2+ChartUtil.stringHeight(ev.label, paperFont)/2 - 1;
						g.setColor(textColor);
						g.drawString(ev.label,x,y);
					}
				}
			}
		}	
		 
		// Grid and border color
		g.setColor(gridColor);
		
		// Draw a border
		if(!ChartUtil.sameText(gridStyle,transformText(""))){
			// The bottom edge is not drawn here; the bottom axis drawn later covers it.
			if(!thickLines) { // Border line of single thickness
				g.drawLine(plotX,plotY,plotX+plotWidth,plotY); // Upper border
				g.drawLine(plotX,plotY,plotX,plotY+innerHeight); // Left border
				g.drawLine(plotX+plotWidth,plotY,plotX+plotWidth,plotY+innerHeight); // Right border	
			}
			else{ // Border line of double thickness
				g.drawLine(plotX,plotY,plotX+plotWidth,plotY); // Upper border
				g.drawLine(plotX,plotY+1,plotX+plotWidth,plotY+1); // Upper border (second line)
				g.drawLine(plotX,plotY,plotX,plotY+innerHeight); // Left border
				g.drawLine(plotX+1,plotY,plotX+1,plotY+innerHeight); // Left border (second line)
				g.drawLine(plotX+plotWidth,plotY,plotX+plotWidth,plotY+innerHeight); // Right border
				g.drawLine(plotX+plotWidth+1,plotY,plotX+plotWidth+1,plotY+innerHeight); // Right border (second line)
			}
		}
   					
		// Draw vertical grid lines
		if( pointCount > 1 && (ChartUtil.sameText(gridStyle,transformText("")) ||ChartUtil.sameText(gridStyle,transformText("")))  ){
			// Sparse labels get a grid line only at each label's pixel. Otherwise every
			// labelInterval-th position gets one: a point position when byIndex is false, a pixel
			// column when it is true.
			if(sparseLabels){
				for(int x = 0; x < 100; x++){
					if(labelPositions[x][0] == -1)
						break;
					if(thickLines){ 
						g.drawLine(plotX+labelPositions[x][0],plotY,plotX+labelPositions[x][0],plotY+innerHeight);
						g.drawLine(plotX+labelPositions[x][0]+1,plotY,plotX+labelPositions[x][0]+1,plotY+innerHeight);
					}
					else
						g.drawLine(plotX+labelPositions[x][0],plotY,plotX+labelPositions[x][0],plotY+innerHeight);
				}
			}
			else{
				int total;
				if(!byIndex)
					total = pointCount;
				else
					total = innerWidth;
	   			
				for(int x = 0; x < total; x++){
					int position;
					if(!byIndex)
						position = plotX + xPositions[x];
					else{
						position = plotX+x;
					}
					if(drawIndex % labelInterval == 0){
						if(thickLines){
							g.drawLine(position,plotY,position,plotY+innerHeight);
							g.drawLine(position+1,plotY,position+1,plotY+innerHeight);
						}
						else	    	
							g.drawLine(position,plotY,position,plotY+innerHeight);
					}
					drawIndex++;
				}
			}		
			// Only the inner ticks 1..tickCount-1 get horizontal lines, because the top edge is
			// the border and the bottom is the axis.
			if( ChartUtil.sameText(gridStyle,transformText("")) || ChartUtil.sameText(gridStyle,transformText(""))){
				// Draw horizontal lines
				for(int y = 1; y < tickCount; y++){
					g.drawLine(plotX, plotY+tickSpacing*y, plotX+plotWidth, plotY+tickSpacing*y);
				}
			}	
		}			
   				
		// Draw the data
		int prevX=0,prevY=0;
   		
		// In byIndex mode the loop walks pixel columns and draws the point xPositions assigns to
		// each, so at most one point is drawn per pixel.
		if(chartType.compareTo(transformText(""))==0 || chartType.compareTo(transformText(""))==0 ){
			for(int row = 0; row < dataSet.series.size(); row++){
				boolean isFirst = true;
				// Starting broken keeps the first point of each series from connecting to the last
				// point of the previous one.
				lineBroken = true;
				DataSeries sd = dataSet.series.elementAt(row);
				currentColor = sd.color;
				int upbound;
			    	
				if(!byIndex)
					upbound = pointCount;
				else
					upbound = innerWidth;
			    	
				for(int column=0; column < upbound; column++){
					int actualIndex;
					int originX;
					if(!byIndex){
						actualIndex = column;
						originX = plotX + xPositions[actualIndex];
					}
					else{
						actualIndex = xPositions[column];
						originX = plotX + column;
					}
			       		
					if(sd.points[actualIndex] == null) // Skip this point; there is no value
						continue;
			 			
					int originY = plotY + sd.points[actualIndex].y;
			 			
					if(sd.points[actualIndex].color != null) // A point may have its own color
						g.setColor(sd.points[actualIndex].color);
					else
						g.setColor(currentColor);
			 			
					if(!sd.points[actualIndex].missing){
						if(!pointsOnly){
							// With bridgeGaps, every non-missing point connects to the previous
							// non-missing one across gaps. Without it, a missing point sets
							// lineBroken, and the next point starts a new segment.
							if(bridgeGaps){ // Connect across missing points
								if(!isFirst)
									ChartUtil.drawLine(g,prevX,prevY,originX,originY,lineThickness,g.getColor());
								else
									isFirst = false;
							}
							else{
								if(!lineBroken) // Should connect the dots
									ChartUtil.drawLine(g,prevX,prevY,originX,originY,lineThickness,g.getColor());
								lineBroken = false;
							}
						}
						prevX = originX; // Set the new points as old points
						prevY = originY;
						if(!boundsSet){
							sd.points[actualIndex].left = prevX - markerHalfSize;
							sd.points[actualIndex].top = prevY - markerHalfSize;
							sd.points[actualIndex].right = prevX + markerHalfSize;
							sd.points[actualIndex].bottom = prevY + markerHalfSize;
						}
				       	
						// The value text sits 3 pixels above the point, or 7 when only points are
						// drawn. Text that would cross the top is moved below the point. For
						// example, a point 5 pixels below plotY with fontSize 12 gives yp =
						// plotY+2, which moves to plotY+20. Text at the side edges is moved inward
						// by half its width.
						if(showValues){
							int textX = 0;
							int textWidth = 0;
							int yp = 0;
							String text = "";
							int indent = 3;
				       	     	
							g.setColor(textColor);
							if(pointsOnly) 
								indent = 7;
				       	     	
							text = sd.points[actualIndex].text;
							textWidth = ChartUtil.stringWidth(text,paperFont);
							textX = prevX - textWidth/2;
				       	     	
							yp = prevY - indent;
							if(yp - fontSize < plotY)
								yp = yp + indent*2 + fontSize;
							else if(yp > plotY+innerHeight)
								yp = yp - indent*2 - fontSize;
				       	     	
							if(textX < plotX)
								textX += textWidth/2;
							else if(textX + textWidth > plotX+innerWidth)
								textX -= textWidth/2;
				       	     		
							g.drawString(text,textX,yp);		 			 
						}
					}
					else
						lineBroken = true;
				}
			}	
		}
		else if(chartType.compareTo(transformText(""))==0){
			int total;
				 			
			if(!byIndex)
				total = pointCount;
			else
				total = innerWidth;
	        			
			// Each series becomes one polygon: the previous stack top traced right to left, then
			// this series' new top traced left to right. The last column of stackHeights
			// accumulates the stack's pixel height. For example, with innerHeight 200 and segments
			// of 60 and 40, the second polygon lies between plotY+140 and plotY+100.
			for(int row = 0; row < seriesCount; row++){     
				DataSeries sd = dataSet.series.elementAt(row);
				Polygon poly = new Polygon();
				g.setColor(sd.color);
				
				// Trace the top of the previous stack from the right end back to the left
				for(int column=total-1; column>0; column--){
					int actualIndex;
					int x;
					if(!byIndex){
						actualIndex = column;
						x = plotX + xPositions[actualIndex];
					}
					else{
						actualIndex = xPositions[column];
						x = plotX + column;
					}
					poly.addPoint(x, plotY + (innerHeight - stackHeights[actualIndex][seriesCount]));
				}
			 	 
				poly.addPoint(plotX, plotY + (innerHeight - stackHeights[0][seriesCount]));
				poly.addPoint(plotX, plotY + stackHeights[0][row] - stackHeights[0][seriesCount]);
			 	
				if(!boundsSet && sd.points[0] != null){
					sd.points[0].left = plotX - markerHalfSize;
					sd.points[0].top = plotY + stackHeights[0][row] - stackHeights[0][seriesCount] - markerHalfSize;
					sd.points[0].right = plotX + markerHalfSize;
					sd.points[0].bottom = plotY + stackHeights[0][row] - stackHeights[0][seriesCount] + markerHalfSize;
				}
					
				// Column 0 is handled outside the loops, so its running height is added here.
				stackHeights[0][seriesCount] += (innerHeight - stackHeights[0][row]);
				
				// Trace the top of this series from left to right
				for(int column=1; column<total; column++){
					int actualIndex;
					int x;
					if(!byIndex){
						actualIndex = column;
						x = plotX + xPositions[actualIndex];
					}
					else{
						actualIndex = xPositions[column];
						x = plotX + column;
					}
					int y = plotY + stackHeights[actualIndex][row] - stackHeights[actualIndex][seriesCount];
					poly.addPoint(x,y);
					
					if(!boundsSet &&  sd.points[actualIndex] != null && !sd.points[actualIndex].missing ){
						sd.points[actualIndex].left = x - markerHalfSize;
						sd.points[actualIndex].top = y - markerHalfSize;
						sd.points[actualIndex].right = x + markerHalfSize;
						sd.points[actualIndex].bottom = y + markerHalfSize;
					}	
					stackHeights[actualIndex][seriesCount] += (innerHeight - stackHeights[actualIndex][row]);
				}
				g.fillPolygon(poly);
				poly = null;
			}
			
			// Clears the running heights so the next paint starts the stacks from zero again.
			for(int column=0; column<pointCount; column++)
				stackHeights[column][seriesCount] = 0;
					
			if(showValues){
				int textX = 0;
				int textWidth = 0;
				int yp = 0;
				String text = "";
				int indent = 3;
				       	     	
					  
				g.setColor(textColor);
				for(int column=0; column<pointCount; column++){
					text = barLabels[column];
					textWidth = ChartUtil.stringWidth(text,paperFont);
					textX = plotX + indexToPixel(column) - textWidth/2;
					int tot = 0;
					// With the running heights back at 0, tot is seriesCount*innerHeight minus the
					// stack height. For example, 2 series, innerHeight 200 and segments 60 and 40
					// give tot = 300, and yp = plotY + 300 - 200 - 3 = plotY+97, which is 3 pixels
					// above the stack top.
					for(int row = 0; row <= seriesCount; row++){
						tot += stackHeights[column][row];
					}		   
					yp = plotY + tot - (seriesCount-1)*innerHeight - indent;
					if(yp - fontSize < plotY)
						yp = yp + indent*2 + fontSize;
					else if(yp > plotY+innerHeight)
						yp = yp - indent*2 - fontSize;
			       	     		
					if(textX < plotX)
						textX += textWidth/2;
					else if(textX + textWidth > plotX+innerWidth)
						textX -= textWidth/2;
					
					g.drawString(text,textX,yp);		 			 
				} 
			}
		}
		else if(chartType.compareTo(transformText(""))==0 && pointCount > 1){     
			 
			// The single series is drawn in lineColor, which setHighlightColor can change.
			g.setColor(lineColor);
			 
			singleSeries = dataSet.series.elementAt(0);
			 
			if(!filled){ // A line graph
				int total = 0;
	
				if(!byIndex){
					total = pointCount;
				}
				else{
					total = innerWidth;
				}
	   			
				int lineX = plotX;
				int lineY = plotY + singleSeries.points[0].y;
				int prevIndex = 0;
			
				if(!boundsSet && !singleSeries.points[0].missing){
					singleSeries.points[0].left = lineX-markerHalfSize;
					singleSeries.points[0].top = lineY-markerHalfSize;
					singleSeries.points[0].right = lineX+markerHalfSize;
					singleSeries.points[0].bottom = lineY+markerHalfSize;	    	
				}
			
				for(int row = 1; row < total; row++){
					int actualIndex;
					int originX;
				
					if(!byIndex){
						actualIndex = row;
						originX = plotX + xPositions[actualIndex];
					}
					else{
						actualIndex = xPositions[row];
						originX = plotX + row;
					}
					
					int originY = plotY + singleSeries.points[actualIndex].y;
				
					if(!singleSeries.points[actualIndex].missing){
						// Without bridgeGaps, a segment is drawn only when the previous point is
						// not missing. With bridgeGaps the pen stays at the last non-missing
						// point, except that the segment into point 1 is skipped when point 0 is
						// missing.
						if((bridgeGaps && (row != 1)) || !singleSeries.points[prevIndex].missing)
							ChartUtil.drawLine(g,lineX,lineY,originX,originY,lineThickness,g.getColor());
						lineX = originX;
						lineY = originY;
					}
					else if(!bridgeGaps){
						lineX = originX;
						lineY = originY;
					}
					
					if(!boundsSet && !singleSeries.points[actualIndex].missing){
						singleSeries.points[actualIndex].left = lineX-markerHalfSize;
						singleSeries.points[actualIndex].top = lineY-markerHalfSize;
						singleSeries.points[actualIndex].right = lineX+markerHalfSize;
						singleSeries.points[actualIndex].bottom = lineY+markerHalfSize;
					}
					prevIndex = actualIndex;
				}
			
				// These labels are placed with indexToPixel for each point and fixed 3- and
				// 6-pixel offsets.
				if(showValues){
					int textX = 0;
					int textWidth = 0;
					int yp = 0;
					String text = "";
	        	 
					g.setColor(textColor);
					for(int row = 0; row < pointCount; row++){
						int newx = plotX + indexToPixel(row);
						int newy = plotY + singleSeries.points[row].y;
						text = singleSeries.points[row].text;
						textWidth = ChartUtil.stringWidth(text,paperFont);					   
						textX = newx - textWidth/2;
						yp = newy-3;
						if(yp - fontSize < plotY)
							yp = yp + 6 + fontSize;
						else if(yp > plotY+innerHeight)
							yp = yp - 6 - fontSize;
			       	     		
						if(textX < plotX)
							textX +=textWidth/2;
						else if(textX + textWidth > plotX + innerWidth)
							textX -= textWidth/2;
					
						g.drawString(text,textX,yp);		 			 
					}
				} 
			}
			else{ // A filled graph
				if(pointCount > 1){
					int total = 0;
				
					if(!byIndex){
						total = pointCount;
					}
					else{
						total = innerWidth;
					}
									
					// Traces the point tops from left to right. The bottom corners added
					// afterwards close the polygon. On this path hit rectangles are written
					// without checking for missing points.
					Polygon tops = new Polygon();
					tops.addPoint(plotX,plotY+singleSeries.points[0].y);
					
					if(!boundsSet){
						singleSeries.points[0].left = plotX-markerHalfSize;
						singleSeries.points[0].top = plotY+singleSeries.points[0].y-markerHalfSize;
						singleSeries.points[0].right = plotX+markerHalfSize;
						singleSeries.points[0].bottom = plotY+singleSeries.points[0].y+markerHalfSize;	    	
					}
						
					for(int seg = 1; seg < total; seg++){
						int actualIndex;
						int originX;
						if(!byIndex){
							actualIndex = seg;
							originX = plotX + xPositions[actualIndex];
						}
						else{
							actualIndex = xPositions[seg];
							originX = plotX + seg;
						}
								
						int newY = plotY + singleSeries.points[actualIndex].y;
						tops.addPoint(originX,newY);
							
						if(!boundsSet){
							singleSeries.points[actualIndex].left = originX-markerHalfSize;
							singleSeries.points[actualIndex].top = newY-markerHalfSize;
							singleSeries.points[actualIndex].right = originX+markerHalfSize;
							singleSeries.points[actualIndex].bottom = newY+markerHalfSize;
						}
					}
						
					// Close the polygon along the bottom of the plot
					if(0 == 0){
						tops.addPoint(plotX+plotWidth, plotY+innerHeight);
						tops.addPoint(plotX, plotY+innerHeight);
					}
					else if(maxValue == Math.abs(minValue)){
						tops.addPoint(plotX+plotWidth, plotY+innerHeight/2);
						tops.addPoint(plotX, plotY+innerHeight/2);
					}
					else{
						tops.addPoint(plotX+plotWidth, plotY);
						tops.addPoint(plotX, plotY);
					}
					g.fillPolygon(tops);
				}
				if(showValues){
					int textX = 0;
					int textWidth = 0;
					int yp = 0;
					String text = "";
				        	 
					g.setColor(textColor);
					for(int row = 0; row < pointCount; row++){
						int newx = plotX + indexToPixel(row);
						int newy = plotY + singleSeries.points[row].y;
						text = singleSeries.points[row].text;
						textWidth = ChartUtil.stringWidth(text,paperFont);					   
						textX = newx - textWidth/2;
						yp = newy-3;
						if(yp - fontSize < plotY)
							yp = yp + 6 + fontSize;
						else if(yp > plotY+innerHeight)
							yp = yp - 6 - fontSize;
								       	     		
						if(textX < plotX)
							textX +=textWidth/2;
						else if(textX + textWidth > plotX + innerWidth)
							textX -= textWidth/2;
								
						g.drawString(text,textX,yp);		 			 
					}
				}	 		
			}
		}
		else if(chartType.compareTo(transformText(""))==0){
			// Series 0 is drawn as bars and the other series as lines. Every x is taken one slot
			// to the right, which matches the offset of 1 used for this type's category labels.
			for(int row = 0; row < dataSet.series.size(); row++){
				boolean isFirst = true;
				lineBroken = true;
				DataSeries sd = dataSet.series.elementAt(row);
				currentColor = sd.color;
			    	
				int total = 0;
				if(!byIndex)
					total = pointCount;
				else
					total = innerWidth;
			    	
				for(int col=0; col<total; col++){
					int actualIndex;
					int originX;
					if(!byIndex){
						actualIndex = col;
						originX = plotX + xPositions[actualIndex + 1];
					}
					else{
						actualIndex = xPositions[col];
						originX = plotX + col + 1;
					}
			       		
					if(sd.points[actualIndex] == null) // Skip this point; there is no value
						continue;
					int originY = plotY + sd.points[actualIndex].y;
			     
					if(sd.points[actualIndex].color != null) // A point may have its own color
						g.setColor(sd.points[actualIndex].color);
					else
						g.setColor(currentColor);
			 			
					if(sd.points[actualIndex].missing){
						lineBroken = true;
						continue;
					}
			 			
					if(row==0){ // The first series is drawn as bars
						// The bar runs from the point down to the plot bottom. For example, with
						// point y 150 and innerHeight 250, the bar is 100 pixels tall. Its hit
						// rectangle covers the whole bar, and highlightPoint fills that rectangle.
						int height = innerHeight - originY + plotY;						
						g.fillRect(originX - barWidth/2,originY,barWidth,height);
						if(!boundsSet){
							sd.points[actualIndex].left = originX - barWidth/2;
							sd.points[actualIndex].top = originY;
							sd.points[actualIndex].right = originX - barWidth/2 + barWidth;
							sd.points[actualIndex].bottom = originY + height;
						}
					}
					else{ // The other series are drawn as lines
						if(!pointsOnly){
							if(bridgeGaps){ // Connect across missing points
								if(!isFirst)
									ChartUtil.drawLine(g,prevX,prevY,originX,originY,lineThickness,g.getColor());
								else
									isFirst = false;
							}
							else{
								if(!lineBroken)
									ChartUtil.drawLine(g,prevX,prevY,originX,originY,lineThickness,g.getColor());
								lineBroken = false;
							}
						}
						prevX = originX;
						prevY = originY;
						if(!boundsSet){
							sd.points[actualIndex].left = prevX - markerHalfSize;
							sd.points[actualIndex].top = prevY - markerHalfSize;
							sd.points[actualIndex].right = prevX + markerHalfSize;
							sd.points[actualIndex].bottom = prevY + markerHalfSize;
						}
						// Draw the value of each point
						if(showValues){
							int textX = 0;
							int textWidth = 0;
							int yp = 0;
							String text = "";
							int amount = 3;
				       	     	
							g.setColor(textColor);
							if(pointsOnly)  
								amount = 7;
				       	     	
							text = sd.points[actualIndex].text;
							textWidth = ChartUtil.stringWidth(text,paperFont);
							textX = prevX - textWidth/2;
				       	     	
							yp = prevY - amount;
							if(yp - fontSize < plotY)
								yp = yp + amount*2 + fontSize;
							else if(yp > plotY+innerHeight)
								yp = yp - amount*2 - fontSize;
				       	     	
							if(textX < plotX)
								textX +=textWidth/2;
							else if(textX + textWidth > plotX + innerWidth)
								textX -= textWidth/2;
				       	     		
							g.drawString(text,textX,yp);		 			 
						}
					}
				}
			}	
		}
		
		// canvasWidth and canvasHeight come from Chart. Only the areas above and below the plot
		// are cleared; the sides are left as drawn.
		g.setColor(backgroundColor);  // Clear what was drawn above and below the plot
		g.fillRect(0, 0, canvasWidth+1, plotY); // Top margin outside border
		g.fillRect(0, plotY+innerHeight, canvasWidth+1, canvasHeight-(plotY+innerHeight)); // Bottom margin outside border
		
		g.setColor(textColor);
		
		// The bottom axis is always drawn. The vertical axis goes on the side where the tick
		// labels are.
		if(thickLines){ // Axis lines of double thickness
			g.drawLine(plotX,plotY+innerHeight,plotX+plotWidth,plotY+innerHeight); // Bottom axis
			g.drawLine(plotX,plotY+1+innerHeight,plotX+plotWidth,plotY+1+innerHeight); // Bottom axis (second line)
			if(!axisOnLeft){
				g.drawLine(plotX+plotWidth,plotY,plotX+plotWidth,plotY+innerHeight); // Right axis
				g.drawLine(plotX+1+plotWidth,plotY,plotX+1+plotWidth,plotY+innerHeight+1); // Right axis (second line)
			}
			else{
				g.drawLine(plotX,plotY,plotX,plotY+innerHeight); // Left axis
				g.drawLine(plotX+1,plotY,plotX+1,plotY+innerHeight+1); // Left axis (second line)
			}		
		}
		else{ // Axis lines of single thickness
			g.drawLine(plotX,plotY+innerHeight,plotX+plotWidth,plotY+innerHeight); // Bottom axis
			if(!axisOnLeft){
				g.drawLine(plotX+plotWidth,plotY,plotX+plotWidth,plotY+innerHeight); // Right axis
			}
			else{
				g.drawLine(plotX,plotY,plotX,plotY+innerHeight); // Left axis
			}
		}
		
		// Draw the zero line unless all values lie above it
		if((!(maxValue > 0) || !(minValue >= 0)) && pointCount > 1){
			int zeroY = plotY + zeroLineY;
			if(thickLines){ // Draw a double line for the zero line
				g.drawLine(plotX,zeroY,plotX+plotWidth,zeroY);
				g.drawLine(plotX,zeroY+1,plotX+plotWidth,zeroY+1);
			}
			else{ 
				g.drawLine(plotX,zeroY,plotX+plotWidth,zeroY);
			}
					
			if(sparseLabels){
				for(int x = 0; x < 100; x++){
					if(labelPositions[x][0] == -1)
						break;
					if(thickLines){ 
						g.drawLine(plotX+labelPositions[x][0], zeroY-2, plotX+labelPositions[x][0],zeroY+3);
						g.drawLine(plotX+labelPositions[x][0]+1, zeroY-2, plotX+labelPositions[x][0]+1,zeroY+3);
					}
					else	    	
						g.drawLine(plotX+labelPositions[x][0], zeroY-2, plotX+labelPositions[x][0],zeroY+2);
				}
			}
			else{
				int total;
				if(!byIndex)
					total = pointCount;
				else
					total = innerWidth;
		   			
				for(int x = 0; x < total; x++){
					int position;
					if(!byIndex){
						position = plotX + xPositions[x];
					}
					else{
						position = plotX + x;
					}
					if(drawIndex % labelInterval == 0){
						if(thickLines){
							g.drawLine(position, zeroY-2, position,zeroY+3);
							g.drawLine(position+1, zeroY-2, position+1,zeroY+3);
						}
						else	    	
							g.drawLine(position, zeroY-2, position,zeroY+2);
					}
					drawIndex++;
				}	
			}    
		}
		
		// Y-axis ticks go at every multiple of tickSpacing from the top, on the axis side.
		if(thickLines){ // Tick marks of double thickness
			for(int i = 0; i <= tickCount; i++){
				if(!axisOnLeft) 
					g.drawLine(plotX+plotWidth-2,plotY+tickSpacing*i,plotX+plotWidth+3,plotY+tickSpacing*i);
				else 
					g.drawLine(plotX-2,plotY+tickSpacing*i,plotX+3,plotY+tickSpacing*i);
				if(!axisOnLeft) 
					g.drawLine(plotX+plotWidth-2,plotY+1+tickSpacing*i,plotX+plotWidth+3,plotY+1+tickSpacing*i);
				else 
					g.drawLine(plotX-2,plotY+1+tickSpacing*i,plotX+3,plotY+1+tickSpacing*i);
			}
			
			for(int x = 0; x < pointCount ; x++){
				if(labelInterval == 1 || x % labelInterval == 0 ){
					g.drawLine(plotX+categorySpacing*x, plotY+innerHeight-2, plotX+categorySpacing*x, plotY+innerHeight+3);
					g.drawLine(plotX+1+categorySpacing*x, plotY+innerHeight-2, plotX+1+categorySpacing*x, plotY+innerHeight+3);
				}
			}
			
			// Tick marks on the X-axis
			if(pointCount > 1){
				if(sparseLabels){
					for(int x = 0; x < 100; x++){
						if(labelPositions[x][0] == -1)
							break;
						g.drawLine(plotX+labelPositions[x][0], plotY+innerHeight-2, plotX+labelPositions[x][0], plotY+innerHeight+3);	
						g.drawLine(plotX+labelPositions[x][0]+1, plotY+innerHeight-2, plotX+labelPositions[x][0]+1, plotY+innerHeight+3);
					}
				}
				else{
					int total;
	   			
					if(!byIndex)
						total = pointCount;
					else
						total = innerWidth;
	   			
					int tickIndex = 0;
					for(int x = 0; x < total; x++){
						int position;
						if(!byIndex)
							position = plotX + xPositions[x];
						else{
							position = plotX + x;
						}
						if(tickIndex % labelInterval == 0){
							g.drawLine(position,plotY+innerHeight-2,position,plotY+innerHeight+3);
							g.drawLine(position+1,plotY+innerHeight-2,position+1,plotY+innerHeight+3);
						}
						tickIndex++;
					}
				}
			}
		}
		else{
			// Tick marks of single thickness
			for(int i=0; i <= tickCount; i++){ 
				if(!axisOnLeft)
					g.drawLine(plotX+plotWidth-2,plotY+tickSpacing*i,plotX+plotWidth+2,plotY+tickSpacing*i);
				else
					g.drawLine(plotX-2,plotY+tickSpacing*i,plotX+2,plotY+tickSpacing*i);
			}
			// Tick marks on the X-axis
			if(pointCount > 1){	
				if(sparseLabels){
					for(int x = 0; x < 100; x++){
						if(labelPositions[x][0] == -1)
							break;
						g.drawLine(plotX+labelPositions[x][0], plotY+innerHeight-2, plotX+labelPositions[x][0], plotY+innerHeight+2);
					}
				}
				else{
					int total;
		   			
					if(!byIndex)
						total = pointCount;
					else
						total = innerWidth;
			   			
					int tickIndex = 0;
					for(int x = 0; x < total; x++){
						int position;
						if(!byIndex)
							position = plotX + xPositions[x];
						else{
							position = plotX + x;
						}
						if(tickIndex % labelInterval == 0)
							g.drawLine(position,plotY+innerHeight-2,position,plotY+innerHeight+2);
						tickIndex++;
					}
				}
			}
		}
		
		// On the right the labels start 5 pixels past the plot. On the left they end 5 pixels
		// before it. The +4 moves the baseline down so the text sits about level with its tick.
		if(!hideTickLabels){
			if(!axisOnLeft){
				for(int i = 0; i <= tickCount; i++) 
					g.drawString(tickLabels[i], plotX+plotWidth+5, plotY+tickSpacing*i+4);
			}
			else{
				for(int i = 0; i <= tickCount; i++) 
					g.drawString(tickLabels[i], plotX-5-ChartUtil.stringWidth(tickLabels[i], paperFont), plotY+tickSpacing*i+4);
			}		
		}
    		
		// Draw the category labels along the X-Axis
		String s = "";
		int off = 0;
		// The offset shifts this type's labels one slot right, matching where its data is drawn.
		if(chartType.compareTo(transformText(""))==0) off = 1;
		 
		if(pointCount > 1){
			if(sparseLabels){
				for(int l = 0; l < 100; l++){
					if(labelPositions[l][0] == -1)
						break;
					if(chartType.compareTo(transformText(""))==0)
						s = singleSeries.points[labelPositions[l][1]].label;
					else
						s = dataSet.labels[labelPositions[l][1]];
	        	 	
					drawLabel(s,plotX+labelPositions[l][0],plotY+innerHeight,paperFont,g);		 	
				}
			}
			else{
				int total;
				if(!byIndex)
					total = pointCount;
				else
					total = innerWidth;
				int labelIndex = 0;
				for(int row = 0; row < total; row++){
					int actualIndex;
					int x;
					if(!byIndex){
						actualIndex = row;
						x = plotX + xPositions[actualIndex+off];
					}
					else{
						actualIndex = xPositions[row];
						x = plotX+row+off;
					}
					if(chartType.compareTo(transformText(""))==0)
						s = singleSeries.points[actualIndex].label;
					else
						s = dataSet.labels[actualIndex];
					if(labelIndex % labelInterval == 0)
						drawLabel(s,x,plotY+innerHeight,paperFont,g);
					labelIndex++;
				}
			}	
		}

		// Draw marker rectangles
		if(showMarkers){
			if(chartType.compareTo(transformText(""))==0){ 
				g.setColor(lineColor);
				for(int i = 0; i < pointCount; i++){ 					
					DataPoint dp = singleSeries.points[i];
					if(!dp.missing && (dp.value <= legalMax && dp.value >= legalMin || !rangeLimited) && dp.left != 0){
						if(dp.color != null){
							g.setColor(dp.color);
							g.fillRect(dp.left,dp.top,markerHalfSize*2,markerHalfSize*2);
							g.setColor(lineColor);
						}
						else{								
							g.fillRect(dp.left,dp.top,markerHalfSize*2,markerHalfSize*2);
						}
					}		
				}
			}
			else{
				for(int row = 0; row < dataSet.series.size(); row++){
					DataSeries sd = dataSet.series.elementAt(row);
					g.setColor(sd.color);
					for(int col = 0; col < dataSet.columnCount; col++){
						DataPoint dp = sd.points[col];
						if(dp != null && !dp.missing && (dp.value <= legalMax && dp.value >= legalMin || !rangeLimited)
								&& dp.left != 0){
							if(dp.color != null){
								g.setColor(dp.color);
								g.fillRect(dp.left,dp.top,markerHalfSize*2,markerHalfSize*2);
								g.setColor(sd.color);
							}
							else
								g.fillRect(dp.left,dp.top,markerHalfSize*2,markerHalfSize*2);
						}
					}
				}
			}
		}
		
		// Draw axis titles
		drawAxisTitles(g);
		ChartUtil.drawLegendAndTitles(g,this);
			
		// Later paints skip the rectangle updates and reuse the stored rectangles.
		boundsSet = true; 
	}
	
	/**
	 * Matches by object identity, so dp must be the same DataPoint instance, such as the one
	 * returned by findPointAt. It fills that point's stored rectangle in selectionColor: the whole
	 * bar for series 0 of the bar-and-line type, otherwise a marker-sized square.
	 */
	public void highlightPoint(Graphics g, DataPoint dp){
		g.setColor(selectionColor);
		if(chartType.compareTo(transformText(""))==0){
			for(int i = 0; i < pointCount; i++){
				if(dp == singleSeries.points[i]){
					g.fillRect( singleSeries.points[i].left, singleSeries.points[i].top, markerHalfSize*2, markerHalfSize*2);
					return;
				}	
			}
		}
		else if(chartType.compareTo(transformText(""))==0){
			for(int i = 0; i < dataSet.series.size(); i++){
				DataSeries sd = dataSet.series.elementAt(i);
				for(int j = 0; j < dataSet.columnCount; j++){
					if(dp != sd.points[j])
						continue;
					if(i!=0)
						g.fillRect( sd.points[j].left, sd.points[j].top, markerHalfSize*2, markerHalfSize*2);
					else // The first series is drawn as bars; highlight the whole bar
						g.fillRect( sd.points[j].left, sd.points[j].top, sd.points[j].right - sd.points[j].left, sd.points[j].bottom - sd.points[j].top);
			
					break;
				}
			}
		}
		else{
			for(int i = 0; i < dataSet.series.size(); i++){
				DataSeries sd = dataSet.series.elementAt(i);
				for(int j = 0; j < dataSet.columnCount; j++){
					if(dp != sd.points[j])
						continue;
					g.fillRect( sd.points[j].left, sd.points[j].top, markerHalfSize*2, markerHalfSize*2);
					break;
				}
			}
		}
	}
	
	/**
	 * Searches from the last series to the first and tests the first pointCount points of each
	 * against the stored hit rectangles. The first hit ends the search: it returns the point, or
	 * null when rangeLimited is set and the value is outside legalMin..legalMax, without looking
	 * at earlier series.
	 */
	public DataPoint findPointAt(int x, int y){
		for(int i = seriesCount-1; i>=0; i--){ // Search from the last data series to the first, so that points drawn on top are found first
			DataSeries sd = dataSet.series.elementAt(i);
			for(int j = 0; j < pointCount; j++){
				if(sd.points[j] == null)
					continue;
				if(x >= sd.points[j].left && x <= sd.points[j].right && y >= sd.points[j].top && y <= sd.points[j].bottom)
				{
					if(sd.points[j].value <= legalMax && sd.points[j].value >= legalMin || !rangeLimited) 
						return sd.points[j];
					else
						return null; // The value lies outside the allowed range
				}
			}
		}
		return null;	
	}

	/**
	 * Titles use a bold font 2 points larger than the labels. The X title is centered over
	 * innerWidth, placed below the rotated labels when they are rotated, otherwise near the chart
	 * bottom. The Y title is drawn vertically at the chart edge on the axis side.
	 */
	public void drawAxisTitles(Graphics g){
		
		Font titleFont = new Font(fontName,Font.BOLD, fontSize+2);
		g.setFont(titleFont);
		
		g.setColor(textColor);
		
		if(xAxisTitle!=null){
			if(rotateLabels){ // Below the rotated category labels
				g.drawString(xAxisTitle, plotX + ChartUtil.centerOffset(xAxisTitle,titleFont,innerWidth), plotY + innerHeight + rotatedLabelSpace + (fontSize+17));
			}
			else{
				g.drawString(xAxisTitle, plotX + ChartUtil.centerOffset(xAxisTitle,titleFont,innerWidth), chartHeight + plotY-(fontSize+2));
			}
		}
		
		if(yAxisTitle!=null){
			if(!axisOnLeft){
				ChartUtil.drawVerticalString(chartWidth - (fontSize + 2)/2,plotY,g,yAxisTitle,fontSize+2,innerHeight);
			}
			else{
				ChartUtil.drawVerticalString(((fontSize + 2)/2),plotY,g,yAxisTitle,fontSize+2,innerHeight);
			}
		}
	}

	/**
	 * Maps a pixel offset to the nearest point index. For example, 1000 points on 250 pixels map
	 * pixel 100 to round(3.996*100) = 400.
	 */
	public int pixelToIndex(int pixel){
		return (int)Math.round(((double)(pointCount-1) / innerWidth) * pixel);
	}
	
	/**
	 * Inverse of pixelToIndex. For example, 5 points on 400 pixels map index 2 to round(2*100) =
	 * 200.
	 */
	public int indexToPixel(int index){
		return (int)Math.round(index * ((double)innerWidth / (pointCount-1)));
	}
	
	/**
	 * Returns pixel when xPositions already maps that pixel to index, otherwise -1.
	 */
	public int indexOfPosition(int pixel, int index){
		int val = -1;
		if(xPositions[pixel] == index)
			val = pixel;
		return val;
	}
	
	/**
	 * Flat labels are centered on x and drawn 17 pixels below y. When staggered, every second
	 * label drops a further 6 + fontSize pixels. Rotated labels are drawn as an image from
	 * ChartUtil, shifted left by half the font size.
	 */
	public void drawLabel(String s, int x, int y, Font font, Graphics g){
		if(s == null)
			return;
		if( !rotateLabels ){
			if (!staggerLabels) 
				g.drawString(s,x-ChartUtil.halfWidth(s,font),y+17);
			else if(alternateLabel)
				g.drawString(s,x-ChartUtil.halfWidth(s,font),y+17);
			else
				g.drawString(s,x-ChartUtil.halfWidth(s,font),y+17+6+fontSize); 	 			
			if(alternateLabel) 
				alternateLabel = false;
			else
				alternateLabel = true;
		}
		else{
			labelImage = ChartUtil.rotatedStringImage(s,font,true,textColor,backgroundColor);
			if(labelImage != null)
				g.drawImage(labelImage,x-fontSize/2,y+10,null);
			labelImage = null;
		}
	}
	
	/**
	 * Changes lineColor, which colors the single-series line and its markers, not selectionColor.
	 */
	public void setHighlightColor(Color color){
		lineColor = color;
	}
	
	/**
	 * XORs each character with one of five fixed values chosen by its position mod 5. Applying the
	 * function twice with the same values returns the original string.
	 */
	private static String transformText(String s){
		char []log = s.toCharArray();
		int m = log.length;
		for (int x=0;x  < m;x++){
			int next;
			switch (x%5){
			case 0:
				next = 18;
				break;
			case 1:
				next = 15;
				break;
			case 2:
				next = 66;
				break;
			case 3:
				next = 87;
				break;
			default:
				next = 21;
				break;				
			}
			log[x] = (char)(log[x] ^ next);
		}
		return new String(log);
	}
}
