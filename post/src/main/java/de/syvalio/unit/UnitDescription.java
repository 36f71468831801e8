package de.syvalio.unit;

import de.syvalio.Translator;

/**
 * The units of the framework and how they are shown; programs add their own in subclasses.
 */
public class UnitDescription {

  /**
   * For dimensionless values, shown as "[-]".
   */
  public static final IUnitDescription NONE = new DefaultUnitDescription("none", "-");

  public static final IUnitDescription HOUR = new DefaultUnitDescription("time", "h");

  public static final IUnitDescription WATER_CONTENT = new DefaultUnitDescription("water.content", "kg/m³");

  public static final IUnitDescription MILLI_METER_PER_YEAR = new DefaultUnitDescription("mould.growth.rate", "mm/a");

  /**
   * Protected so subclasses can add their units; no instance is ever needed.
   */
  protected UnitDescription() {
    // constants only
  }

  /**
   * @return the symbol, e.g. "h"
   */
  public static String symbol(final IUnitDescription u) {
    return u.getSymbol();
  }

  /**
   * @return the translated name of the quantity
   */
  public static String name(final IUnitDescription u) {
    return Translator.translate(u.getKey());
  }

  /**
   * @return the symbol in brackets, e.g. "[h]"
   */
  public static String unit(final IUnitDescription u) {
    // For example, NONE gives "[-]".
    return "[" + symbol(u) + "]";
  }

  /**
   * @return name and unit, e.g. "Time [h]"
   */
  public static String full(final IUnitDescription u) {
    return name(u) + " " + unit(u);
  }
}
