package de.syvalio.bio.gui.res;

/**
 * Anchor of the package that holds the program's images.
 */
public final class ResBundle {

  /**
   * Only the class itself is used, to locate its package; it holds no state.
   */
  private ResBundle() {
    // no instances
  }
}
