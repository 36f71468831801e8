package de.syvalio.unit;

/**
 * A physical unit: the translation key of the quantity and the unit symbol.
 */
public interface IUnitDescription {

  /**
   * @return the translation key of the quantity
   */
  String getKey();

  /**
   * @return the unit symbol, e.g. "h"
   */
  String getSymbol();
}
