package de.syvalio.post.wufi1d;

import java.nio.DoubleBuffer;

/**
 * Follows a running calculation of the kernel.
 */
public interface UpdateListener {

  void calcStarted();

  /**
   * @param aborted true when the calculation was stopped before its end
   */
  void calcFinished(boolean aborted);

  /**
   * Called before a time step with the fields the step starts from.
   */
  void stepInitiated(double currentTime, DoubleBuffer te, DoubleBuffer fi);

  /**
   * Called after a time step with its results and solver state.
   */
  void stepPerformed(double currentTime, DoubleBuffer te, DoubleBuffer fi, DoubleBuffer w, int iter,
      double resfi, double reste, int flag);

  /**
   * Writes the boundary conditions of the next step into the buffer.
   */
  void getBoundaryConditions(DoubleBuffer bc);
}
