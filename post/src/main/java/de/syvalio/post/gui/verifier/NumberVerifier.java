package de.syvalio.post.gui.verifier;

import java.awt.Color;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Accepts a number between two bounds in a text field and marks the field while its text is not
 * such a number. Register it as the field's input verifier; it follows the field's document itself.
 */
public class NumberVerifier extends InputVerifier implements DocumentListener {

  private static final Color WRONG = new Color(255, 200, 200);

  private final JTextField field;

  private final double min;

  private final double max;

  private final NumberFormat format = NumberFormat.getNumberInstance();

  private final Color background;

  private Number value;

  /**
   * @param field the text field
   * @param min the smallest number accepted
   * @param max the largest number accepted
   */
  public NumberVerifier(JTextField field, double min, double max) {
    this.field = field;
    this.min = min;
    this.max = max;
    // The background is taken before any marking, so a refused field can get back its own colour.
    this.background = field.getBackground();
    // The value starts at min, so getValue never returns null, even when the first text is
    // refused.
    this.value = min;
    // Without grouping, "1,000" stops at the comma and is refused. The decimal separator follows
    // the default locale.
    format.setGroupingUsed(false);
    format.setMaximumFractionDigits(6);
    // The initial text can set the value, but it does not mark the field.
    parse(field.getText());
    // After this, every edit checks the text again, so the mark follows typing at once.
    field.getDocument().addDocumentListener(this);
  }

  /**
   * @return the format to write and read the numbers
   */
  public NumberFormat getFormat() {
    return format;
  }

  /**
   * @return the last number the field held that was accepted
   */
  public Number getValue() {
    return value;
  }

  /**
   * Refuses empty, non-numeric and out-of-range text and marks the field while it is refused.
   */
  @Override
  public boolean verify(JComponent input) {
    boolean valid = parse(((JTextComponent) input).getText());
    input.setBackground(valid ? background : WRONG);
    return valid;
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    verify(field);
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    verify(field);
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    verify(field);
  }

  /**
   * @return whether the text is a number within the bounds, which then becomes the value
   */
  private boolean parse(String text) {
    String t = text == null ? "" : text.trim();
    ParsePosition pos = new ParsePosition(0);
    Number n = format.parse(t, pos);
    // A partial parse is refused. For example, "12abc" stops at index 2, which is not the length
    // 5.
    if (t.isEmpty() || n == null || pos.getIndex() != t.length() || n.doubleValue() < min || n.doubleValue() > max) {
      return false;
    }
    // This is always stored as a Double, even when the format parsed a Long.
    value = n.doubleValue();
    return true;
  }
}
