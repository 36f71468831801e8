/*
 * Tests the lookups of SignalModel by number and by id string: 0 gives INTERIOR, 1 gives OTHER and
 * 2 gives NONE. An unknown number and a null, non-numeric or negative string each yield the given
 * fallback. It also checks the limits INTERIOR l1 = 1, OTHER l2 = 5 and NONE l1 =
 * Double.MAX_VALUE.
 */
package de.syvalio.post.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class SignalModelTest {

  @Test
  void lookupsFallBack() {
    assertSame(SignalModel.INTERIOR, SignalModel.of(0, SignalModel.NONE));
    assertSame(SignalModel.OTHER, SignalModel.of(1, SignalModel.NONE));
    assertSame(SignalModel.NONE, SignalModel.of(2, SignalModel.INTERIOR));
    assertSame(SignalModel.OTHER, SignalModel.of(7, SignalModel.OTHER));

    assertSame(SignalModel.NONE, SignalModel.ofIdString("2", SignalModel.INTERIOR));
    assertSame(SignalModel.INTERIOR, SignalModel.ofIdString(null, SignalModel.INTERIOR));
    assertSame(SignalModel.OTHER, SignalModel.ofIdString("x", SignalModel.OTHER));
    assertSame(SignalModel.INTERIOR, SignalModel.ofIdString("-1", SignalModel.INTERIOR));

    assertEquals(1, SignalModel.INTERIOR.l1());
    assertEquals(5, SignalModel.OTHER.l2());
    assertEquals(Double.MAX_VALUE, SignalModel.NONE.l1());
  }
}
