package de.syvalio.bio;

import de.syvalio.bio.gui.SporeDialog;

/**
 * Adds notifications for the Bio defaults on top of the base config events.
 */
public interface ConfigListener extends de.syvalio.post.ConfigListener {

  /**
   * method called every time the default initial RH has changed.
   *
   * @param initialRH
   */
  void defaultInitialRHChanged(Number initialRH);

  /**
   * method called every time the default substrate class has changed.
   *
   * @param substrateClass
   */
  void defaultSubstrateClassChanged(SporeDialog.SubstrateClass substrateClass);
}
