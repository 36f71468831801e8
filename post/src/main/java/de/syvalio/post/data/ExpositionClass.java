package de.syvalio.post.data;

import de.syvalio.Translator;

/**
 * Limits of the mould index for the signal light: up to l1 green, up to l2 yellow, above red.
 */
public interface ExpositionClass {

  /**
   * @return the translated name of the concept
   */
  static String translation() {
    return Translator.translate("exposition.class");
  }

  /**
   * An index equal to l1 is still green; Double.MAX_VALUE here means no limits.
   */
  double l1();

  double l2();
}
