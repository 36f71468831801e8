package de.syvalio.bio.transform;

/**
 * Conversion between mould growth in mm and the mould index: index = growth / 50 mm, at most 6.
 */
public final class Growth2MI {

  private static final Growth2MI instance = new Growth2MI();

  private static final double MM_PER_INDEX = 50.0;

  private static final double MAX_INDEX = 6.0;

  private Growth2MI() {
    // singleton
  }

  /**
   * @return the instance
   */
  public static Growth2MI getInstance() {
    return instance;
  }

  /**
   * @param index the mould index
   * @return the growth in mm (unbounded)
   */
  public double val(final double index) {
    // Not capped, so val(inv_val(g)) equals g only up to 300 mm.
    return MM_PER_INDEX * index;
  }

  /**
   * @param growth the growth in mm
   * @return the mould index, at most 6
   */
  public double inv_val(final double growth) {
    // For example, 75 mm gives 1.5, and 400 mm gives 8, capped to 6. Negative growth is not
    // clamped.
    return Math.min(growth / MM_PER_INDEX, MAX_INDEX);
  }
}
