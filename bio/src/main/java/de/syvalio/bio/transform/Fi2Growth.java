package de.syvalio.bio.transform;

/**
 * Growth rate in mm/day as a function of the humidity excess over the isopleth, interpolated
 * linearly through (0, 0) and the rows {dphi, rate} of a table; beyond the last row the last rate
 * holds. An empty table gives 0.
 */
public class Fi2Growth {

  private Double[][] table;

  /**
   * @param table rows of {dphi, rate}, dphi ascending
   */
  public Fi2Growth(final Double[][] table) {
    setCoefficients(table);
  }

  /**
   * @param table rows of {dphi, rate}, dphi ascending
   */
  public void setCoefficients(final Double[][] table) {
    // Stored as is, not copied; a null table throws in val.
    this.table = table;
  }

  /**
   * @param dphi the humidity excess (fraction)
   * @return the growth rate in mm/day
   */
  public double val(final double dphi) {
    double x0 = 0.0;
    double y0 = 0.0;
    for (final Double[] row : table) {
      final double x1 = row[0];
      final double y1 = row[1];
      // With rows {0.05, 1} and {0.1, 3}, dphi 0.075 gives 1 + 2 * 0.5 = 2. A negative dphi
      // extends the first segment below 0, so the rate turns negative.
      if (dphi <= x1) {
        if (x1 == x0) {
          return y1;
        }
        return y0 + (y1 - y0) * (dphi - x0) / (x1 - x0);
      }
      x0 = x1;
      y0 = y1;
    }
    return y0;
  }
}
