package de.syvalio.post.gui.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.data.Range;

/**
 * A number axis whose range can be adjusted from outside; as a time axis it steps in readable
 * hours (days, weeks, months, years).
 */
public abstract class AbstractNumberAxis extends NumberAxis {

  private static final long serialVersionUID = 6139858183051575409L;

  /**
   * The steps are hours: 24 is a day, 168 a week, 730 about a month and 8760 a year.
   */
  private static final double[] HOUR_STEPS = {1, 2, 3, 6, 12, 24, 48, 72, 168, 336, 730, 1460, 2190, 4380, 8760,
      17520, 43800, 87600, 175200, 438000, 876000};

  /**
   * The standard tick units are a {@link TickUnits} list (1, 2.5 and 5 times the powers of ten from
   * 1e-7 to 1e9), which callers may copy and thin out.
   */
  protected AbstractNumberAxis() {
    super();
    // Up to eight fraction digits, so even the 1e-7 ticks get a label.
    NumberFormat format = new DecimalFormat("#,##0.########");
    TickUnits units = new TickUnits();
    // This gives 17 powers times 3 factors, which is 51 units.
    for (int k = -7; k <= 9; k++) {
      double p = Math.pow(10, k);
      units.add(new NumberTickUnit(p, format));
      units.add(new NumberTickUnit(2.5 * p, format));
      units.add(new NumberTickUnit(5 * p, format));
    }
    setStandardTickUnits(units);
  }

  @Override
  public void autoAdjustRange() {
    // This is public here so the range can be adjusted from outside; it only delegates.
    super.autoAdjustRange();
  }

  /**
   * Lets the axis choose its ticks among readable hour steps and starts with the step that gives
   * about ten ticks over the range.
   *
   * @param range the hours shown
   */
  public void adjustDomainTickUnits(Range range) {
    // Labels are whole hours without grouping.
    NumberFormat format = new DecimalFormat("0");
    TickUnits units = new TickUnits();
    for (double step : HOUR_STEPS) {
      units.add(new NumberTickUnit(step, format));
    }
    setStandardTickUnits(units);
    // With no range or an empty one, the current tick unit stays.
    if (range != null && range.getLength() > 0) {
      // This takes the smallest step of at least a tenth of the range. For example, 1000 h gives
      // 100, so the unit is 168. Auto selection stays on and no event is sent.
      setTickUnit((NumberTickUnit) units.getCeilingTickUnit(range.getLength() / 10), false, false);
    }
  }
}
