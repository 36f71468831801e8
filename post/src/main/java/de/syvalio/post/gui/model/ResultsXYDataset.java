package de.syvalio.post.gui.model;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.xy.AbstractXYDataset;

/**
 * Series of results over the hours of a case. Series of other cases can be added; they follow the
 * own series. The x value is the time in hours, or in calendar milliseconds when a start time is
 * set.
 */
public class ResultsXYDataset extends AbstractXYDataset {

  private static final long serialVersionUID = 2407196352585618311L;

  /**
   * The y values of the own series, one list per series.
   */
  public final List<List<Double>> data = new ArrayList<>();

  /**
   * The time in hours of each item; several datasets may share one list.
   */
  public List<Double> time = new ArrayList<>();

  /**
   * Guards the reading of the values.
   */
  protected final Object dataSetLock = new Object();

  private final String caption;

  private final Color[] colors;

  private final String[] names;

  private final List<ResultsXYDataset> datasets = new ArrayList<>();

  /**
   * One shared instance, so removeDataset unregisters exactly what addDataset registered. Changes
   * of added datasets are fired again as changes of this one.
   */
  private final DatasetChangeListener forward = event -> fireDatasetChanged();

  private long startTime;

  private JFreeChart chart;

  private boolean firing;

  /**
   * @param seriesCount the number of own series
   * @param caption the caption of the values, e.g. name and unit
   * @param startTime the calendar start in milliseconds, or 0 for hours
   * @param colors the colour of each series
   * @param names the name of each series
   */
  public ResultsXYDataset(int seriesCount, String caption, long startTime, Color[] colors, String[] names) {
    this.caption = caption;
    this.startTime = startTime;
    // copyOf cuts or pads to seriesCount, and missing colours or names become null.
    this.colors = Arrays.copyOf(colors, seriesCount);
    this.names = Arrays.copyOf(names, seriesCount);
    for (int i = 0; i < seriesCount; i++) {
      data.add(new ArrayList<>());
    }
  }

  /**
   * @return the caption of the values, e.g. name and unit
   */
  public String getCaption() {
    return caption;
  }

  /**
   * Tells the listeners that the data changed; public so that the writers of {@link #data} can
   * call it.
   */
  @Override
  public void fireDatasetChanged() {
    // a dataset added to one that is added to it would bounce the event back and forth
    if (firing) {
      return;
    }
    // The flag is reset in finally, so an exception from a listener does not block later events.
    firing = true;
    try {
      super.fireDatasetChanged();
    } finally {
      firing = false;
    }
  }

  /**
   * Shows the own series of another dataset after the series held so far.
   */
  public void addDataset(ResultsXYDataset dataset) {
    synchronized (dataSetLock) {
      datasets.add(dataset);
    }
    dataset.addChangeListener(forward);
    updateChart();
  }

  public void removeDataset(ResultsXYDataset dataset) {
    synchronized (dataSetLock) {
      datasets.remove(dataset);
    }
    dataset.removeChangeListener(forward);
    // Removing shifts the indices of later series, so the renderer colours are set again.
    updateChart();
  }

  /**
   * @return the dataset that holds the series, this one or an added one
   */
  public ResultsXYDataset getDataset4Series(int series) {
    synchronized (dataSetLock) {
      // Own series come first, then those of each added dataset in the order of adding. With 2 own
      // series and an added dataset with 3, series 4 is index 2 of the added one.
      int n = data.size();
      if (series < n) {
        return this;
      }
      for (ResultsXYDataset d : datasets) {
        n += d.data.size();
        if (series < n) {
          return d;
        }
      }
      throw new IndexOutOfBoundsException("series " + series);
    }
  }

  /**
   * @return the index of the series among the own series of {@link #getDataset4Series(int)}
   */
  public int getIndexOfSeries(int series) {
    synchronized (dataSetLock) {
      int index = series;
      if (index < data.size()) {
        return index;
      }
      index -= data.size();
      for (ResultsXYDataset d : datasets) {
        if (index < d.data.size()) {
          return index;
        }
        index -= d.data.size();
      }
      throw new IndexOutOfBoundsException("series " + series);
    }
  }

  /**
   * @param startTime the calendar start in milliseconds, or 0 for hours as x values
   */
  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  /**
   * @return the hours between two items
   */
  public double getStepSize() {
    List<Double> t = time;
    // With fewer than two times the step is one hour. Otherwise the first gap stands for all
    // items.
    if (t.size() < 2) {
      return 1;
    }
    return t.get(1) - t.get(0);
  }

  /**
   * The chart whose renderer gets the colours of the series.
   */
  public void setChart(JFreeChart chart) {
    this.chart = chart;
    updateChart();
  }

  /**
   * @param legend the new name of the own series
   */
  public void setLegend(String legend) {
    Arrays.fill(names, legend);
    updateChart();
  }

  /**
   * @param color the new colour of the own series
   */
  public void setColor(Color color) {
    Arrays.fill(colors, color);
    updateChart();
  }

  /**
   * @return the colour of the series, taken from the dataset that holds it
   */
  public Color getSeriesColor(int series) {
    return getDataset4Series(series).colors[getIndexOfSeries(series)];
  }

  /**
   * Removes all values of the own series.
   *
   * @param time the new time list, or null to keep it
   */
  public void clear(List<Double> time) {
    synchronized (dataSetLock) {
      for (List<Double> s : data) {
        s.clear();
      }
      // A new list is assigned, not filled, so datasets that shared the old list keep it.
      if (time != null) {
        this.time = time;
      }
    }
    fireDatasetChanged();
  }

  @Override
  public int getSeriesCount() {
    synchronized (dataSetLock) {
      int n = data.size();
      for (ResultsXYDataset d : datasets) {
        n += d.data.size();
      }
      return n;
    }
  }

  @Override
  public Comparable<?> getSeriesKey(int series) {
    return getDataset4Series(series).names[getIndexOfSeries(series)];
  }

  @Override
  public int getItemCount(int series) {
    synchronized (dataSetLock) {
      ResultsXYDataset d = getDataset4Series(series);
      // The count is capped by the owner's time list, so values written ahead of their times are
      // not shown.
      return Math.min(d.data.get(getIndexOfSeries(series)).size(), d.time.size());
    }
  }

  @Override
  public double getXValue(int series, int item) {
    double hours = getDataset4Series(series).time.get(item);
    // Hours become milliseconds after the start, so 1.5 h adds 5,400,000 ms. A start of 0 or below
    // keeps hours.
    return startTime > 0 ? startTime + hours * 3600000.0 : hours;
  }

  @Override
  public Number getX(int series, int item) {
    return getXValue(series, item);
  }

  @Override
  public double getYValue(int series, int item) {
    synchronized (dataSetLock) {
      return getDataset4Series(series).data.get(getIndexOfSeries(series)).get(item);
    }
  }

  @Override
  public Number getY(int series, int item) {
    return getYValue(series, item);
  }

  /**
   * Gives the renderer of the chart the colours of all series and redraws.
   */
  private void updateChart() {
    JFreeChart c = chart;
    if (c != null) {
      XYItemRenderer renderer = c.getXYPlot().getRenderer();
      // Paints are set by the global series index, matching getSeriesColor across own and added
      // series.
      for (int i = 0; i < getSeriesCount(); i++) {
        renderer.setSeriesPaint(i, getSeriesColor(i));
      }
    }
    fireDatasetChanged();
  }
}
