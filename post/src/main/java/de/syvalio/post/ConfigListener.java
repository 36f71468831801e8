package de.syvalio.post;

/**
 * Told when the configuration has been stored.
 */
public interface ConfigListener {

  /**
   * Called after each stored change of the configuration.
   */
  void configChanged();
}
