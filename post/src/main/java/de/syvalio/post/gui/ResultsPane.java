package de.syvalio.post.gui;

import static de.syvalio.Translator.translate;
import static de.syvalio.unit.UnitDescription.HOUR;
import static de.syvalio.unit.UnitDescription.full;

import de.syvalio.post.Config;
import de.syvalio.post.gui.model.ResultsXYDataset;
import de.syvalio.post.gui.model.ResultsXYDatasetSplitted;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.io.Writer;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The results of one case; the panel lays its content out in the centre. Results can be exported
 * as tab-separated text to a file or to the clipboard.
 */
public abstract class ResultsPane extends JPanel {

  private static final long serialVersionUID = 1740385245785081532L;

  private static final Logger logger = LoggerFactory.getLogger(ResultsPane.class);

  protected ResultsPane() {
    super(new BorderLayout());
  }

  /**
   * @return the results shown at the moment
   */
  protected abstract Collection<ExportResult> currentResult();

  /**
   * Writes the results as text to a file the user chooses.
   */
  public void exportAsFile(Collection<ExportResult> results) {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(translate("export"));
    if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    // The writer is closed even when writing fails.
    try (Writer w = Files.newBufferedWriter(chooser.getSelectedFile().toPath(), StandardCharsets.UTF_8)) {
      // the byte order mark lets spreadsheets recognise UTF-8
      w.write('\ufeff');
      w.write(exportText(results));
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
      JOptionPane.showMessageDialog(this, e.getMessage(), translate("export.failed"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Puts the results as text on the clipboard.
   */
  public void copyToClipboard(Collection<ExportResult> results) {
    StringSelection text = new StringSelection(exportText(results));
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
  }

  /**
   * The results as tab-separated text: a header row with the time and the name of each series, then
   * one row per item with the time in hours and the values. A primary result gives all its series, the
   * others only their own. Rows before the window of a split dataset hold 0, rows after its data are
   * empty.
   *
   * @param results the datasets to export
   * @return the text, one line per row
   */
  protected String exportText(Collection<ExportResult> results) {
    // The default locale sets the decimal separator. No grouping keeps the numbers readable as
    // single cells, and 1.23456 prints with three digits as 1.235.
    NumberFormat nf = NumberFormat.getNumberInstance();
    nf.setGroupingUsed(false);
    nf.setMaximumFractionDigits(3);
    nf.setRoundingMode(RoundingMode.HALF_UP);
    List<ResultsXYDataset> datasets = new ArrayList<>();
    List<Integer> series = new ArrayList<>();
    StringBuilder sb = new StringBuilder(full(HOUR));
    int rows = 0;
    for (ExportResult r : results) {
      ResultsXYDataset d = r.getDataset();
      // A primary result also counts the series of its added datasets, so j runs over the global
      // index that getSeriesKey and getItemCount take.
      int count = r.isPrimary() ? d.getSeriesCount() : d.data.size();
      for (int j = 0; j < count; j++) {
        datasets.add(d);
        series.add(j);
        sb.append('\t').append(d.getCaption()).append(": ").append(d.getSeriesKey(j));
        // Rows cover the longest series including its window start. A split series that starts at
        // item 24 with 10 items needs 34 rows.
        rows = Math.max(rows, offset(d, j) + d.getItemCount(j));
      }
    }
    sb.append(Config.NEWLINE);
    // The time column comes from the first exported dataset, and rows past its end get no time.
    // With no datasets, rows stays 0 and only the header line is written.
    List<Double> time = datasets.isEmpty() ? List.of() : datasets.get(0).time;
    for (int i = 0; i < rows; i++) {
      if (i < time.size()) {
        sb.append(nf.format(time.get(i)));
      }
      for (int k = 0; k < datasets.size(); k++) {
        ResultsXYDataset d = datasets.get(k);
        int j = series.get(k);
        // This is the row shifted by the window start of the series. It is negative for rows
        // before the window.
        int item = i - offset(d, j);
        sb.append('\t');
        if (item < 0) {
          sb.append(nf.format(0));
        } else if (item < d.getItemCount(j)) {
          sb.append(nf.format(d.getYValue(j, item)));
        }
      }
      sb.append(Config.NEWLINE);
    }
    return sb.toString();
  }

  /**
   * @return the index of the item 0 of a series in the time list: the window start of a split dataset
   */
  private static int offset(ResultsXYDataset d, int series) {
    // Only split datasets have a window start. All others begin at item 0 of the time list.
    if (!(d instanceof ResultsXYDatasetSplitted)) {
      return 0;
    }
    // The series may belong to an added dataset, so the start of its owner counts, not that of d.
    ResultsXYDataset owner = d.getDataset4Series(series);
    return owner instanceof ResultsXYDatasetSplitted ? ((ResultsXYDatasetSplitted) owner).getStartIndex() : 0;
  }
}
