package de.syvalio.post.gui;

import de.syvalio.Translator;
import de.syvalio.post.PostData;
import de.syvalio.post.util.Formats;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Modal dialog editing a case: name, start date and climate file; subclasses add rows.
 * OK applies the fields to the case, Cancel changes nothing.
 */
public class InputDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /** A line that starts with a number holds a climate row. */
  private static final Pattern ROW_START = Pattern.compile("^\\s*[-+]?(\\d|\\.\\d).*");

  /**
   * Accepts "3", "3.", ".5" and "-2.5E-1"; rejects "NaN" and "Infinity", which Double.parseDouble
   * would take, and "1,5".
   */
  private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

  /**
   * Runs of blanks, tabs and ';' count as one separator, so "1; 20 ;0.8" gives three fields.
   */
  private static final Pattern SEPARATORS = Pattern.compile("[\\s;]+");

  /** The case's data, null for the plain dialog. */
  protected final PostData data;

  protected final JTextField nameField = new JTextField(20);

  /** Start date as yyyy-MM-dd, empty for none. */
  protected final JTextField startDateField = new JTextField(10);

  private final JLabel climateLabel = new JLabel();

  private final JPanel rows = new JPanel(new GridBagLayout());

  /**
   * Shared by all rows; addRow moves gridy down one, so a subclass's rows come below the climate
   * row.
   */
  private final GridBagConstraints c = new GridBagConstraints();

  /** Rows of the climate file loaded in this dialog, null when none was loaded. */
  private List<ClimateDataType> climate;

  /** The case that showDialog edits. */
  private CaseType caseType;

  /**
   * Reset by each showDialog and set only when OK applies.
   */
  private boolean applied;

  /**
   * The plain dialog for no data.
   */
  public InputDialog() {
    this(null);
  }

  /**
   * @param data the case's data, may be null
   */
  protected InputDialog(final PostData data) {
    super((Frame) null, true);
    this.data = data;
    setTitle(Translator.translate("case.edit"));
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    // Rows start at the top, and addRow advances gridy.
    c.gridy = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(4, 4, 4, 4);
    rows.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    getContentPane().add(rows, BorderLayout.CENTER);

    addRow(Translator.translate("case.name"), nameField);
    startDateField.setToolTipText(Translator.translate("case.startdate.tooltip"));
    addRow(Translator.translate("case.startdate"), startDateField);
    final JButton load = new JButton(Translator.translate("case.climate.load"));
    load.addActionListener(e -> chooseClimateFile());
    final JComponent climateRow = Box.createHorizontalBox();
    climateRow.add(load);
    climateRow.add(Box.createHorizontalStrut(8));
    climateRow.add(climateLabel);
    addRow(Translator.translate("case.climate"), climateRow);

    final JComponent buttons = Box.createHorizontalBox();
    buttons.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    buttons.add(Box.createHorizontalGlue());
    final JButton ok = new JButton(Translator.translate("ok"));
    ok.addActionListener(e -> ok());
    buttons.add(ok);
    buttons.add(Box.createHorizontalStrut(4));
    final JButton cancel = new JButton(Translator.translate("cancel"));
    cancel.addActionListener(e -> dispose());
    buttons.add(cancel);
    getRootPane().setDefaultButton(ok);
    getContentPane().add(buttons, BorderLayout.SOUTH);
  }

  /**
   * Adds a row of a label and a field.
   *
   * @param label the translated label
   */
  protected void addRow(final String label, final JComponent field) {
    c.gridx = 0;
    c.weightx = 0;
    rows.add(new JLabel(label), c);
    c.gridx = 1;
    c.weightx = 1;
    rows.add(field, c);
    c.gridy++;
  }

  /**
   * Loads the case, shows the dialog and waits until it is closed.
   *
   * @return true when OK applied the fields to caseType, false on Cancel
   */
  public boolean showDialog(final CaseType caseType) {
    // Reset so that a file loaded in an earlier showing isn't applied again.
    applied = false;
    climate = null;
    load(caseType);
    pack();
    setLocationRelativeTo(null);
    // Stored for ok(), which applies the fields to this case.
    this.caseType = caseType;
    // Modal, so this blocks until OK or Cancel disposes the dialog.
    setVisible(true);
    return applied;
  }

  /**
   * Fills the fields from the case.
   */
  protected void load(final CaseType caseType) {
    nameField.setText(caseType.getName() == null ? "" : caseType.getName());
    startDateField.setText(caseType.getStartDate() == null ? "" : caseType.getStartDate());
    // Counts the rows of record; a file loaded but not yet applied isn't counted.
    final int n = data != null ? data.getClimateData().size() : caseType.getData().observableItems().size();
    climateLabel.setText(n + " " + Translator.translate("case.climate.rows"));
  }

  /**
   * Checks the subclass's fields before OK applies them.
   *
   * @return true when the input may be applied
   */
  protected boolean isInputValid() {
    return true;
  }

  /**
   * Writes name, start date and the loaded climate rows to the case.
   */
  protected void apply(final CaseType caseType) {
    // The name is stored trimmed, and the start date is normalised by startDate.
    caseType.setName(nameField.getText().trim());
    caseType.setStartDate(startDate());
    // Without a loaded file the case keeps its climate.
    if (climate != null) {
      if (data != null) {
        // Goes through the data, which also starts its calculation.
        data.setClimateData(climate);
      } else {
        caseType.getData().observableItems().setAll(climate);
      }
    }
  }

  /**
   * Reads a climate file into this dialog; OK applies its rows.
   */
  protected void loadClimateFile(final File file) throws IOException {
    // climate changes only when the whole file reads, so a failing file keeps the earlier load.
    climate = readClimate(file);
    climateLabel.setText(climate.size() + " " + Translator.translate("case.climate.rows") + " (" + file.getName() + ")");
    pack();
  }

  private void chooseClimateFile() {
    final JFileChooser chooser = new JFileChooser();
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    try {
      loadClimateFile(chooser.getSelectedFile());
    } catch (final IOException e) {
      JOptionPane.showMessageDialog(this, Translator.translate("case.climate.error") + "\n" + e.getMessage(),
          Translator.translate("error"), JOptionPane.ERROR_MESSAGE);
    }
  }

  private void ok() {
    try {
      // Checked first, so a bad date shows an error and the dialog stays open with nothing
      // applied.
      startDate();
    } catch (final IllegalArgumentException e) {
      JOptionPane.showMessageDialog(this, Translator.translate("case.startdate.invalid"),
          Translator.translate("error"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (!isInputValid()) {
      return;
    }
    apply(caseType);
    applied = true;
    dispose();
  }

  /**
   * @return the start date field as yyyy-MM-dd, null when empty
   * @throws IllegalArgumentException when the text is no such date
   */
  private String startDate() {
    final String text = startDateField.getText().trim();
    if (text.isEmpty()) {
      return null;
    }
    final DateFormat format = Formats.getDateFormat();
    // Not lenient, so "2021-02-30" fails instead of rolling over into March.
    format.setLenient(false);
    try {
      // Parsing and formatting again normalises the text, so "2021-3-5" becomes "2021-03-05".
      return format.format(format.parse(text));
    } catch (final ParseException e) {
      throw new IllegalArgumentException(text, e);
    }
  }

  /**
   * Reads a climate text file: one row "time te rh" per line (hours, °C, RH 0..1), separated by
   * blanks, tabs or ';', with a decimal point. Lines that don't start with a number are skipped.
   *
   * @return the rows in file order
   * @throws IOException when the file can't be read or a row is malformed (the message names the line)
   */
  public static List<ClimateDataType> readClimate(final File file) throws IOException {
    final List<ClimateDataType> result = new ArrayList<>();
    // numbers are ASCII; Latin-1 reads header lines of any encoding without failing
    try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.ISO_8859_1)) {
      // Counts every line, skipped ones too, so the error names the line of the file, counted from
      // 1.
      int lineNo = 0;
      String line;
      while ((line = reader.readLine()) != null) {
        lineNo++;
        // Header lines, text lines and blank lines are skipped.
        if (!ROW_START.matcher(line).matches()) {
          continue;
        }
        // Trimmed first, so leading blanks give no empty first field; a trailing ';' adds no
        // field.
        final String[] fields = SEPARATORS.split(line.trim());
        final double[] v = new double[3];
        for (int i = 0; i < 3; i++) {
          // A row needs exactly three fields, so "1,5 20 0.8" stops the whole read here.
          if (fields.length != 3 || !NUMBER.matcher(fields[i]).matches()) {
            throw new IOException(Translator.translate("case.climate.malformed") + " " + lineNo + ": " + line);
          }
          v[i] = Double.parseDouble(fields[i]);
        }
        result.add(new ClimateDataType(v[0], v[1], v[2]));
      }
    }
    // Empty when no line holds a row.
    return result;
  }
}
