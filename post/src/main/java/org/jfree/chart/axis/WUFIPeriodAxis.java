package org.jfree.chart.axis;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.ValueAxisPlot;
import org.jfree.data.Range;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Year;

/**
 * A calendar axis with two label bands: the period of the subclass and below it the year. Ranges
 * are held to whole hours, the step of the results.
 */
public abstract class WUFIPeriodAxis extends PeriodAxis {

  private static final long serialVersionUID = -6290839342171771040L;

  /**
   * @param label the axis label
   * @param periodClass the period of the upper label band and of the major ticks
   * @param periodFormat the format of the upper label band
   */
  protected WUFIPeriodAxis(String label, Class<?> periodClass, DateFormat periodFormat) {
    super(label);
    // Auto ranges are rounded to whole hours.
    setAutoRangeTimePeriodClass(Hour.class);
    setMajorTickTimePeriodClass(periodClass);
    // Both formats take the axis time zone as it is now, so labels fall on the tick positions. A
    // zone set later does not reach them.
    periodFormat.setTimeZone(getTimeZone());
    DateFormat yearFormat = new SimpleDateFormat("yyyy", getLocale());
    yearFormat.setTimeZone(getTimeZone());
    setLabelInfo(new PeriodAxisLabelInfo[] {
        new PeriodAxisLabelInfo(periodClass, periodFormat),
        new PeriodAxisLabelInfo(Year.class, yearFormat)});
  }

  /**
   * Spans the data of the plot and the default auto range: several plots share this axis, but
   * it sees the data of one of them only, so the owner keeps the whole time span as default range.
   */
  @Override
  protected void autoAdjustRange() {
    Plot plot = getPlot();
    // For any other kind of plot, the range stays as it is.
    if (plot instanceof ValueAxisPlot) {
      Range data = ((ValueAxisPlot) plot).getDataRange(this);
      // Range.combine takes the other range when one is null. Auto range stays on and no event is
      // sent.
      setRange(Range.combine(data, getDefaultAutoRange()), false, false);
    }
  }
}
