package de.syvalio.post.gui;

import de.syvalio.post.gui.model.ResultsXYDataset;

/**
 * A dataset to export: a primary one with all its series (added cases included), another one with
 * its own series only.
 */
public class ExportResult {

  private final ResultsXYDataset dataset;

  private final boolean primary;

  /**
   * When primary is true, all series are exported including added cases; when false, only the
   * dataset's own series are.
   */
  public ExportResult(ResultsXYDataset dataset, boolean primary) {
    this.dataset = dataset;
    this.primary = primary;
  }

  public ResultsXYDataset getDataset() {
    return dataset;
  }

  public boolean isPrimary() {
    return primary;
  }
}
