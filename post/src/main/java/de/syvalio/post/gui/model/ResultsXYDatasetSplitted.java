package de.syvalio.post.gui.model;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

/**
 * Results seen through a window: item i is the value at {@link #startIndex} + i minus the value at
 * {@link #startIndex}, so every series starts at 0 at the window start. The window ends at the end
 * index, which is held to the last item.
 */
public class ResultsXYDatasetSplitted extends ResultsXYDataset {

  private static final long serialVersionUID = -4637405521936016475L;

  /**
   * The index of the first item of the window.
   */
  public int startIndex;

  /**
   * The value subtracted from the items; subclasses that derive their values cache it here.
   */
  public double startValue;

  /**
   * True whenever the data or the window changed since the values were derived last.
   */
  public boolean changed = true;

  private int endIndex = Integer.MAX_VALUE;

  /**
   * @param seriesCount the number of own series
   * @param caption the caption of the values
   * @param startTime the calendar start in milliseconds, or 0 for hours
   * @param names the name of each series
   * @param colors the colour of each series
   * @param time the time in hours of each item
   */
  public ResultsXYDatasetSplitted(int seriesCount, String caption, long startTime, String[] names, Color[] colors,
      List<Double> time) {
    // The names and colours go to the superclass in its own order, which differs from this
    // constructor's parameters.
    super(seriesCount, caption, startTime, colors, names);
    // The given list replaces the time list from the superclass and is stored as is, so later
    // changes to it show in the chart.
    this.time = time;
  }

  /**
   * A dataset in hours with unnamed series.
   */
  public ResultsXYDatasetSplitted(int seriesCount, String caption, Color[] colors) {
    // Time 0 means the x values are hours. Each series gets an empty name.
    this(seriesCount, caption, 0, colors, Collections.nCopies(seriesCount, "").toArray(new String[0]));
  }

  public ResultsXYDatasetSplitted(int seriesCount, String caption, long startTime, Color[] colors, String[] names) {
    super(seriesCount, caption, startTime, colors, names);
  }

  public int getStartIndex() {
    return startIndex;
  }

  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
    changed = true;
  }

  /**
   * @return the end of the window, at most the last item; -1 when there is no item
   */
  public int getEndIndex() {
    // Only the first series sets the length. With no series the size is 0, which gives -1.
    int size = data.isEmpty() ? 0 : data.get(0).size();
    // For example, with 100 items and no end set, Integer.MAX_VALUE is held to 99.
    return Math.min(endIndex, size - 1);
  }

  public void setEndIndex(int endIndex) {
    this.endIndex = endIndex;
    changed = true;
  }

  @Override
  public void fireDatasetChanged() {
    // The flag is set before listeners are told, so they derive the values again.
    changed = true;
    super.fireDatasetChanged();
  }

  @Override
  public int getItemCount(int series) {
    synchronized (dataSetLock) {
      ResultsXYDataset d = getDataset4Series(series);
      // Data and time both bound the count, so every item has an x and a y. For example, 100
      // values from start 30 give 70 items, and start 120 gives 0 rather than a negative count.
      int n = Math.min(d.data.get(getIndexOfSeries(series)).size(), d.time.size());
      return Math.max(n - start(d), 0);
    }
  }

  @Override
  public double getXValue(int series, int item) {
    // The item is shifted by the window start of the dataset that holds the series, the same shift
    // getYValue uses.
    return super.getXValue(series, item + start(getDataset4Series(series)));
  }

  /**
   * @return the value at the window start + item minus the value at the window start, 0 outside the
   *         data
   */
  @Override
  public double getYValue(int series, int item) {
    synchronized (dataSetLock) {
      ResultsXYDataset d = getDataset4Series(series);
      List<Double> values = d.data.get(getIndexOfSeries(series));
      int start = start(d);
      int index = start + item;
      // A start at or past the end also ends here, so values.get(start) below is only reached
      // inside the list.
      if (item < 0 || index >= values.size()) {
        return 0;
      }
      // For example, with values 5, 7, 12 and start 1, item 1 gives 12 - 7 = 5.
      return values.get(index) - values.get(start);
    }
  }

  /**
   * @return the window start of the dataset that holds a series
   */
  private static int start(ResultsXYDataset d) {
    // Datasets without a window start at item 0.
    return d instanceof ResultsXYDatasetSplitted ? ((ResultsXYDatasetSplitted) d).startIndex : 0;
  }
}
