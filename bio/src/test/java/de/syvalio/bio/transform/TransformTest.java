package de.syvalio.bio.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The formulas that turn climate into growth and growth into the mould index. */
class TransformTest {

  @Test
  void isoplethGrowthRateAndMouldIndex() {
    // isopleth (c + b exp(-a T)) / 100
    assertEquals((70 + 20 * Math.exp(-2.0)) / 100, new Te2Fi(new Double[] {0.1, 20.0, 70.0}).val(20), 1e-12);

    // rate: linear through (0, 0) and the rows, the last rate beyond them, 0 for an empty table
    final Fi2Growth rate = new Fi2Growth(new Double[][] {{0.06, 1.0}, {0.1, 2.0}});
    assertEquals(0.0, rate.val(0), 1e-12);
    // 0.03 is half of the first row's 0.06, so the rate is half of that row's 1.0.
    assertEquals(0.5, rate.val(0.03), 1e-12);
    assertEquals(1.5, rate.val(0.08), 1e-12);
    assertEquals(2.0, rate.val(0.5), 1e-12);
    assertEquals(0.0, new Fi2Growth(new Double[0][]).val(0.1));

    // index = growth / 50 mm, at most 6; the inverse is unbounded
    final Growth2MI mi = Growth2MI.getInstance();
    assertEquals(2.0, mi.inv_val(100), 1e-12);
    // 1000 / 50 gives 20, which the cap brings down to 6.
    assertEquals(6.0, mi.inv_val(1000), 1e-12);
    assertEquals(100.0, mi.val(2), 1e-12);
    // val multiplies by 50, and Double.MAX_VALUE times 50 overflows to infinity.
    assertEquals(Double.POSITIVE_INFINITY, mi.val(Double.MAX_VALUE));
  }
}
