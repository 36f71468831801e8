/*
 * Tests ResultsPane.exportText under a US default locale, restored after each test, so numbers use
 * a dot. A subclass supplies two results: a two-series dataset marked primary and a split growth
 * dataset with start index 1 and an added case. The export has a header of the time unit and
 * "dataset: series" names, then one tab-separated row per time item.
 */
package de.syvalio.post.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.syvalio.post.gui.model.ResultsXYDataset;
import de.syvalio.post.gui.model.ResultsXYDatasetSplitted;
import de.syvalio.unit.UnitDescription;

import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ResultsPaneTest {

  private Locale locale;

  @BeforeEach
  void usLocale() {
    locale = Locale.getDefault();
    Locale.setDefault(Locale.US);
  }

  @AfterEach
  void restoreLocale() {
    Locale.setDefault(locale);
  }

  /**
   * Builds a one-series split dataset over the given time list. It may hold fewer values than
   * times.
   */
  private static ResultsXYDatasetSplitted split(String name, List<Double> time, Double... values) {
    ResultsXYDatasetSplitted ds = new ResultsXYDatasetSplitted(1, "G", 0, new Color[] {Color.red}, new String[] {name});
    ds.time = time;
    ds.data.get(0).addAll(List.of(values));
    return ds;
  }

  @Test
  void exportTextHasHeaderAndOneRowPerItem() {
    List<Double> time = List.of(0.0, 1.0, 2.0);
    ResultsXYDataset wc = new ResultsXYDataset(2, "W", 0, new Color[] {Color.red, Color.blue}, new String[] {"a", "b"});
    wc.time = time;
    wc.data.get(0).addAll(List.of(1.0, 2.0, 3.0));
    wc.data.get(1).addAll(List.of(0.5, 0.25, 0.125));
    // With start index 1 the growth column reads 0 before and at item 1, and 15.5 - 12 = 3.5 at
    // time 2.
    ResultsXYDatasetSplitted growth = split("g", time, 10.0, 12.0, 15.5);
    growth.setStartIndex(1);
    growth.addDataset(split("other", time, 1.0, 2.0));

    ResultsPane pane = new ResultsPane() {
      private static final long serialVersionUID = 1L;

      @Override
      protected Collection<ExportResult> currentResult() {
        // The growth dataset is not primary here, so its added case stays out of this export.
        return List.of(new ExportResult(wc, true), new ExportResult(growth, false));
      }
    };
    String[] lines = pane.exportText(pane.currentResult()).split("\\R");
    assertArrayEquals(new String[] {
        UnitDescription.full(UnitDescription.HOUR) + "\tW: a\tW: b\tG: g",
        "0\t1\t0.5\t0",
        "1\t2\t0.25\t0",
        "2\t3\t0.125\t3.5"}, lines);

    // a primary dataset brings the series of the added case along; rows past its data stay empty
    lines = pane.exportText(List.of(new ExportResult(growth, true))).split("\\R");
    assertEquals(UnitDescription.full(UnitDescription.HOUR) + "\tG: g\tG: other", lines[0]);
    // The added case starts at index 0, so its column holds 1 - 1 = 0 and 2 - 1 = 1. Its third
    // cell is empty because it has only two values.
    assertArrayEquals(new String[] {"0\t0\t0", "1\t0\t1", "2\t3.5\t"},
        new String[] {lines[1], lines[2], lines[3]});
    // One row per item of the host's time list, plus the header.
    assertEquals(4, lines.length);
  }
}
