/*
 * Tests windowing and series bookkeeping of ResultsXYDataset and ResultsXYDatasetSplitted on small
 * datasets whose time is the item index. A split dataset shows its values from the start index on,
 * less the value there, and its end index follows the last item. A calendar start time turns hours
 * into milliseconds. A dataset added to another puts its series behind the host's own until it is
 * removed.
 */
package de.syvalio.post.gui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ResultsXYDatasetTest {

  private static ResultsXYDatasetSplitted split(String name, double... values) {
    ResultsXYDatasetSplitted ds = new ResultsXYDatasetSplitted(1, "y", 0, new Color[] {Color.red}, new String[] {name});
    ds.time = new ArrayList<>();
    for (int i = 0; i < values.length; i++) {
      ds.time.add((double) i);
      ds.data.get(0).add(values[i]);
    }
    return ds;
  }

  @Test
  void windowStartsAtStartIndexWithValueZeroAndEndIndexIsHeldToLastItem() {
    ResultsXYDatasetSplitted ds = split("a", 1, 2, 4, 7, 11);
    ds.setStartIndex(2);
    // Of 1, 2, 4, 7, 11, the window from index 2 keeps 4, 7 and 11, shown as 0, 3 and 7 at x 2, 3
    // and 4.
    assertEquals(3, ds.getItemCount(0));
    assertEquals(0, ds.getYValue(0, 0));
    assertEquals(3, ds.getYValue(0, 1));
    assertEquals(7, ds.getYValue(0, 2));
    assertEquals(2, ds.getXValue(0, 0));

    assertEquals(4, ds.getEndIndex());
    ds.setEndIndex(3);
    assertEquals(3, ds.getEndIndex());
    // An end index past the data is held to the last item, 4.
    ds.setEndIndex(100);
    assertEquals(4, ds.getEndIndex());

    // Clearing the flag first shows that fireDatasetChanged sets it and moves the end index to the
    // new item 5.
    ds.changed = false;
    ds.data.get(0).add(12.0);
    ds.fireDatasetChanged();
    assertTrue(ds.changed);
    assertEquals(5, ds.getEndIndex());

    ds.changed = false;
    // After clear the end index is -1, the same as for a dataset built without data.
    ds.clear(null);
    assertTrue(ds.changed);
    assertEquals(-1, ds.getEndIndex());
    assertEquals(0, ds.getItemCount(0));
    assertEquals(-1, split("empty").getEndIndex());
  }

  @Test
  void calendarStartTurnsHoursIntoMilliseconds() {
    ResultsXYDataset ds = split("a", 1, 2, 3);
    ds.setStartTime(1000);
    // With a start time, the x of item 2 becomes 1000 + 2 × 3 600 000 ms. A start time of 0 gives
    // plain hours again.
    assertEquals(1000 + 2 * 3600000.0, ds.getXValue(0, 2));
    ds.setStartTime(0);
    assertEquals(2, ds.getXValue(0, 2));
  }

  @Test
  void seriesOfAddedDatasetFollowOwnSeriesUntilRemoved() {
    ResultsXYDataset own = new ResultsXYDataset(2, "y", 0, new Color[] {Color.red, Color.blue}, new String[] {"a", "b"});
    own.time = List.of(0.0, 1.0);
    own.data.get(0).addAll(List.of(1.0, 2.0));
    own.data.get(1).addAll(List.of(3.0, 4.0));
    ResultsXYDatasetSplitted other = split("c", 5, 9, 14);
    other.setStartIndex(1);
    other.setColor(Color.green);

    own.addDataset(other);
    // Series 0 and 1 stay own's, and series 2 maps to series 0 of other, with other's key and
    // colour.
    assertEquals(3, own.getSeriesCount());
    assertSame(own, own.getDataset4Series(1));
    assertEquals(1, own.getIndexOfSeries(1));
    assertSame(other, own.getDataset4Series(2));
    assertEquals(0, own.getIndexOfSeries(2));
    assertEquals("c", own.getSeriesKey(2));
    assertEquals(Color.green, own.getSeriesColor(2));
    // Through a plain ResultsXYDataset the added series shows all three raw values and ignores
    // other's start index.
    assertEquals(3, own.getItemCount(2));
    assertEquals(14, own.getYValue(2, 2));

    ResultsXYDatasetSplitted host = split("h", 0, 1);
    host.addDataset(other);
    // Through a split host the same series is windowed from index 1, so 9 and 14 become 0 and 5.
    assertEquals(2, host.getItemCount(1));
    assertEquals(5, host.getYValue(1, 1));

    // The same dataset can be added to two hosts. Removing it from own drops own's series 2, and
    // host keeps it until its own removal.
    own.removeDataset(other);
    assertEquals(2, own.getSeriesCount());
    assertThrows(IndexOutOfBoundsException.class, () -> own.getDataset4Series(2));
    host.removeDataset(other);
    assertEquals(1, host.getSeriesCount());
  }
}
