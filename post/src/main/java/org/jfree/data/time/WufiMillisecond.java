package org.jfree.data.time;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A millisecond with its own declared constructors, so that a period axis can create it by
 * reflection.
 */
public class WufiMillisecond extends Millisecond {

  private static final long serialVersionUID = -2905217834417602306L;

  /**
   * Constructors are not inherited in Java, so reflection finds these signatures on this class
   * only because they are declared here.
   */
  public WufiMillisecond(Date time) {
    super(time);
  }

  public WufiMillisecond(Date time, TimeZone zone, Locale locale) {
    super(time, zone, locale);
  }
}
