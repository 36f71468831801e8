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
   * @param criticalWaterContent
   */
  void criticalWaterContentChanged(final WUFIBioData caller, final int timeStep, final List<Double> criticalWaterContent);

  /**
   * @param caller
   * @param timeStep
   * @param meanGrowth
   */
  void growthChanged(final WUFIBioData caller, final int timeStep, final List<Double> meanGrowth);

  /**
   * @param caller
   * @param timeStep
   * @param waterContent
   */
  void waterContentChanged(final WUFIBioData caller, final int timeStep, final List<Double> waterContent);
}
