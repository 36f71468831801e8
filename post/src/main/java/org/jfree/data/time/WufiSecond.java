package org.jfree.data.time;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A second with its own declared constructors, so that a period axis can create it by reflection.
 */
public class WufiSecond extends Second {

  private static final long serialVersionUID = 3471398265214853711L;

  /**
   * Constructors are not inherited, so both signatures must be declared here for a reflective
   * lookup to find them.
   */
  public WufiSecond(Date time) {
    super(time);
  }

  public WufiSecond(Date time, TimeZone zone, Locale locale) {
    super(time, zone, locale);
  }
}
