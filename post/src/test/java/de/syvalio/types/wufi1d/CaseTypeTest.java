/*
 * Checks that the CaseType copy constructor copies its climate rows deeply. A copy equals the
 * original and has the same hash code until the original has a row edited or a row added. Neither
 * change reaches the copy.
 */
package de.syvalio.types.wufi1d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class CaseTypeTest {

  @Test
  void copyDiffersAfterClimateRowIsEdited() {
    final CaseType original = new CaseType();
    original.setName("Case");
    original.setColor(Color.RED);
    original.setStartDate("2020-01-01");
    original.getData().observableItems().add(new ClimateDataType(0, 20, 0.5));
    original.getData().observableItems().add(new ClimateDataType(1, 21, 0.6));

    final CaseType copy = new CaseType(original);
    assertEquals(original, copy);
    assertEquals(original.hashCode(), copy.hashCode());

    // Row 1 of the original is changed in place. The copy still reads 0.6, so rows are copied
    // rather than shared.
    original.getData().observableItems().get(1).setRh(0.9);
    assertNotEquals(original, copy, "an edited row makes the case differ from its copy");
    assertEquals(0.6, copy.getData().observableItems().get(1).getRh());

    // A second copy taken after the edit tests that its list is separate from the original's when
    // a third row is appended.
    final CaseType second = new CaseType(original);
    original.getData().observableItems().add(new ClimateDataType(2, 22, 0.7));
    assertEquals(2, second.getData().observableItems().size(), "the copy has its own list");
    assertNotEquals(original, second);
  }
}
