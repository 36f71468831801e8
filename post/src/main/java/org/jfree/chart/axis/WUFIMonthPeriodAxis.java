/*
 * Sets up a WUFIPeriodAxis whose upper band and major ticks are months, shown as short month names
 * of the default locale.
 */
package org.jfree.chart.axis;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jfree.data.time.Month;

/**
 * A calendar axis labelled by month and year.
 */
public class WUFIMonthPeriodAxis extends WUFIPeriodAxis {

  private static final long serialVersionUID = 1893320571349227754L;

  public WUFIMonthPeriodAxis(String label) {
    super(label, Month.class, new SimpleDateFormat("MMM", Locale.getDefault()));
  }

  /**
   * Widens the protected method to public.
   */
  @Override
  public void autoAdjustRange() {
    super.autoAdjustRange();
  }
}
