/*
 * Tests that a NumberVerifier bound to a text field between 0 and 1 accepts only text that parses
 * to a number in that range. Refused text changes the field background, and the last accepted
 * value is kept. Because the verifier is also the field's document listener, setText alone updates
 * the value.
 */
package de.syvalio.post.gui.verifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class NumberVerifierTest {

  @Test
  void refusesEmptyWrongAndOutOfRangeTextAndKeepsLastValidValue() {
    JTextField field = new JTextField();
    Color background = field.getBackground();
    NumberVerifier verifier = new NumberVerifier(field, 0, 1);
    field.getDocument().addDocumentListener(verifier);

    // The text is built with the verifier's own format, so the decimal separator always matches
    // what the verifier parses.
    field.setText(verifier.getFormat().format(0.25));
    assertTrue(verifier.verify(field));
    assertEquals(0.25, verifier.getValue().doubleValue());
    assertEquals(background, field.getBackground());

    // The inputs are empty, blank, non-numeric, above 1, below 0, and a valid number with trailing
    // text. The last one must be refused as a whole rather than read as a prefix.
    for (String wrong : new String[] {"", "  ", "abc", verifier.getFormat().format(1.5), "-1",
        verifier.getFormat().format(0.5) + "x"}) {
      field.setText(wrong);
      assertFalse(verifier.verify(field), wrong);
      assertNotEquals(background, field.getBackground(), wrong);
    }
    // Refused text never overwrites the stored value.
    assertEquals(0.25, verifier.getValue().doubleValue());

    // typing alone updates the value through the document listener
    field.setText(verifier.getFormat().format(1));
    assertEquals(1.0, verifier.getValue().doubleValue());
    // Valid text again restores the original background.
    assertEquals(background, field.getBackground());
  }
}
