/*
 * Holds a fixed key and symbol. UnitDescription builds its constants from it, translating the key
 * for the name and showing the symbol unchanged.
 */
package de.syvalio.unit;

/**
 * A unit given by its key and symbol.
 */
public class DefaultUnitDescription implements IUnitDescription {

  private final String key;

  private final String symbol;

  public DefaultUnitDescription(final String key, final String symbol) {
    this.key = key;
    this.symbol = symbol;
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public String getSymbol() {
    return symbol;
  }
}
