package de.syvalio.post.gui;

import de.syvalio.post.gui.model.ResultsXYDataset;
import de.syvalio.post.gui.util.AbstractNumberAxis;

import java.awt.event.MouseEvent;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.WUFIXYItemRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;

/**
 * Creates the result charts.
 */
public final class ChartUtil {

  private ChartUtil() {
    // hide constructor
  }

  /**
   * Creates an XY line chart without legend in a panel whose popup menu has the usual entries.
   *
   * @param title the title, empty for none
   * @param xCaption the label of the domain axis
   * @param yCaption the label of the range axis
   * @param domainAxis the domain axis, null for a number axis in hours
   * @param rangeAxis the range axis, null for a number axis
   * @param dataset the data; a {@link ResultsXYDataset} gives the series colours
   * @param xRange the initial domain range, may be null
   * @param yRange the initial range, also used while there is no data, may be null
   * @param tooltips show tooltips of the items
   * @param zoom allow zooming with the mouse
   * @return the panel holding the chart
   */
  public static ChartPanel createChart(String title, String xCaption, String yCaption, ValueAxis domainAxis,
      ValueAxis rangeAxis, XYDataset dataset, Range xRange, Range yRange, boolean tooltips, boolean zoom) {
    // Each call builds new axes when none are given, so charts never share one.
    ValueAxis xAxis = domainAxis != null ? domainAxis : new AbstractNumberAxis() {
      private static final long serialVersionUID = 1L;
    };
    ValueAxis yAxis = rangeAxis != null ? rangeAxis : new AbstractNumberAxis() {
      private static final long serialVersionUID = 1L;
    };
    xAxis.setLabel(xCaption);
    yAxis.setLabel(yCaption);
    // Applied only when a range is given; otherwise the axis keeps its auto range.
    setRange(xAxis, xRange);
    setRange(yAxis, yRange);
    WUFIXYItemRenderer renderer = new WUFIXYItemRenderer();
    if (tooltips) {
      renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator());
    }
    XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
    // An empty title becomes null, so the chart has no title rather than a blank one; the legend
    // is off.
    JFreeChart chart = new JFreeChart(title == null || title.isEmpty() ? null : title, JFreeChart.DEFAULT_TITLE_FONT,
        plot, false);
    // the theme clears the series paints, so the colours are set afterwards
    ChartUtilities.applyCurrentTheme(chart);
    // Only the series present now get a colour here.
    if (dataset instanceof ResultsXYDataset) {
      ResultsXYDataset ds = (ResultsXYDataset) dataset;
      // Series i is painted with colour i of the dataset.
      for (int i = 0; i < ds.getSeriesCount(); i++) {
        renderer.setSeriesPaint(i, ds.getSeriesColor(i));
      }
    }
    // The properties, save and print entries are always in the popup; zoom and tooltips follow the
    // arguments.
    ChartPanel panel = new ChartPanel(chart, true, true, true, zoom, tooltips) {
      private static final long serialVersionUID = 1L;

      // a tooltip text set on the panel comes before the one of the item under the pointer
      @Override
      public String getToolTipText(MouseEvent e) {
        // getToolTipText() without an event gives the text set with setToolTipText.
        return getToolTipText() != null ? getToolTipText() : super.getToolTipText(e);
      }
    };
    // draw at the real size on large screens instead of scaling a small picture
    panel.setMaximumDrawWidth(4096);
    panel.setMaximumDrawHeight(4096);
    return panel;
  }

  private static void setRange(ValueAxis axis, Range range) {
    if (range != null) {
      // The default auto range is what the axis falls back to while the dataset is empty.
      axis.setRange(range);
      axis.setDefaultAutoRange(range);
    }
  }
}
