/*
 * Sets up a WUFIPeriodAxis whose upper band and major ticks are quarters, labelled through
 * QuarterFormat, with the year in the lower band.
 */
package org.jfree.chart.axis;

import de.syvalio.Translator;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jfree.data.time.Quarter;

/**
 * A calendar axis labelled by quarter (e.g. "Q1") and year.
 */
public class WUFIQuarterPeriodAxis extends WUFIPeriodAxis {

  private static final long serialVersionUID = -4482616000683893126L;

  public WUFIQuarterPeriodAxis(String label) {
    super(label, Quarter.class, new QuarterFormat());
  }

  @Override
  public void autoAdjustRange() {
    super.autoAdjustRange();
  }

  /**
   * Formats a date as its quarter only, e.g. "Q3".
   */
  private static class QuarterFormat extends DateFormat {

    private static final long serialVersionUID = 7315006243614563019L;

    /**
     * The calendar must exist before WUFIPeriodAxis calls setTimeZone, because DateFormat passes
     * the time zone on to it.
     */
    QuarterFormat() {
      setCalendar(Calendar.getInstance(Locale.getDefault()));
      setNumberFormat(NumberFormat.getIntegerInstance());
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
      calendar.setTime(date);
      // Calendar months count from 0, so integer division by 3 maps January to March to 1, and
      // August (7) to 7 / 3 + 1 = 3.
      int quarter = calendar.get(Calendar.MONTH) / 3 + 1;
      return toAppendTo.append(Translator.translate("quarter.abbreviation")).append(quarter);
    }

    @Override
    public Date parse(String source, ParsePosition pos) {
      // Parsing is not supported: every call yields null.
      return null;
    }
  }
}
