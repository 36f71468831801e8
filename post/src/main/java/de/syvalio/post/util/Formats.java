package de.syvalio.post.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Formats shared by the framework.
 */
public final class Formats {

  private Formats() {
    // hide constructor
  }

  /**
   * @return a new format for dates as "yyyy-MM-dd"
   */
  public static DateFormat getDateFormat() {
    // A new instance on each call, because SimpleDateFormat must not be shared between threads.
    return new SimpleDateFormat("yyyy-MM-dd");
  }
}
