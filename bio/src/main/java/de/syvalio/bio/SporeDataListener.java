package de.syvalio.bio;

import java.util.List;

/**
 * Receives per-time-step result lists from a WUFIBioData; caller identifies which data set
 * changed.
 */
public interface SporeDataListener {

  /**
   * @param caller
   * @param timeStep
   * @param eta
   */
  void criticalWaterContentChanged(final WUFIBioData caller, final int timeStep, final List<Double> eta);

  /**
   * @param caller
   * @param timeStep
   * @param meanGrowth
   */
  void growthChanged(final WUFIBioData caller, final int timeStep, final List<Double> meanGrowth);

  /**
   * @param caller
   * @param timeStep
   * @param ue
   */
  void waterContentChanged(final WUFIBioData caller, final int timeStep, final List<Double> ue);
}
