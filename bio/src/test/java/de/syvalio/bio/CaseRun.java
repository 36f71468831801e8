/*
 * Wraps one case of a project for tests and records what its BioData reports. It registers itself
 * as spore data listener and update listener, counts calculation starts and ends, keeps the latest
 * copy of each of the three result series, and lets a test run code after each calculation step.
 * add builds a case type and adds it on the Swing thread; run applies an edit there and waits on a
 * latch that calcFinished releases. Fields that the callbacks write are volatile or atomic because
 * the callbacks run on other threads than the test.
 */
package de.syvalio.bio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.bio.gui.SporeDialog.SubstrateClass;
import de.syvalio.bio.types.BioCaseType;
import de.syvalio.post.data.SignalModel;
import de.syvalio.post.wufi1d.UpdateListener;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

/** A case added to a WUFIBioProject, with what its BioData reports to listeners. */
public final class CaseRun implements SporeDataListener, UpdateListener {

  public final BioData data;
  /**
   * calcStarted increments started and calcFinished increments ended; ended also counts aborted
   * runs.
   */
  public final AtomicInteger started = new AtomicInteger(), ended = new AtomicInteger();
  /** Runs on the calculation's thread after each step. */
  public volatile Runnable step = () -> { };
  /**
   * Each callback replaces a list with a new copy instead of changing it, so a reader always sees
   * a whole series; the lists stay empty until the first result arrives.
   */
  public volatile List<Double> waterContent = List.of(), critical = List.of(), growth = List.of();
  /**
   * Replaced at the start of each run, so only a calculation that completes after that run's latch
   * is created can release its wait.
   */
  private volatile CountDownLatch finished = new CountDownLatch(1);

  private CaseRun(final BioData data) {
    this.data = data;
    data.addSporeDataListener(this);
    data.addUpdateListener(this);
  }

  /** Adds the case on the Swing thread, as the main window does. */
  public static CaseRun add(final WUFIBioProject project, final SubstrateClass sc, final double initialRH)
      throws Exception {
    final BioCaseType ct = new BioCaseType();
    ct.setName("case");
    ct.substrateClassProperty().setValue(sc);
    ct.setInitialPhi(initialRH);
    ct.setSignalModel(SignalModel.INTERIOR);
    // A one-element array, because the lambda passed to invokeAndWait cannot assign a local
    // variable.
    final BioData[] d = new BioData[1];
    // The listeners are registered only after add returns, in the constructor.
    SwingUtilities.invokeAndWait(() -> d[0] = (BioData) project.add(ct));
    return new CaseRun(d[0]);
  }

  /** Constant hourly climate rows. */
  public static List<ClimateDataType> climate(final int hours, final double te, final double rh) {
    // Row h has time h for h from 0 to hours − 1, all with the same temperature and RH.
    return IntStream.range(0, hours).mapToObj(h -> new ClimateDataType(h, te, rh)).collect(Collectors.toList());
  }

  /** Runs the edit on the Swing thread (as the case dialog does) and waits for the calculation it starts. */
  public CaseRun run(final Consumer<BioData> edit) throws Exception {
    // The new latch must exist before the edit, because the edit itself starts the calculation.
    finished = new CountDownLatch(1);
    SwingUtilities.invokeAndWait(() -> edit.accept(data));
    // Fails the test if no unaborted calculation finishes within 30 s.
    assertTrue(finished.await(30, TimeUnit.SECONDS), "calculation finished");
    // An empty task queued after the calculation's result tasks, so when it has run those results
    // have been delivered.
    SwingUtilities.invokeAndWait(() -> { }); // results reach the listeners on the Swing thread
    return this;
  }

  public static double last(final List<Double> l) {
    // Throws on an empty list, so it is meant to be called only after a run has produced results.
    return l.get(l.size() - 1);
  }

  @Override public void calcStarted() { started.incrementAndGet(); }
  @Override public void calcFinished(final boolean aborted) {
    ended.incrementAndGet();
    // An aborted run does not release the latch, so run keeps waiting for a calculation that
    // completes.
    if (!aborted) finished.countDown();
  }
  @Override public void stepInitiated(final double t, final DoubleBuffer te, final DoubleBuffer fi) { }
  @Override public void stepPerformed(final double t, final DoubleBuffer te, final DoubleBuffer fi, final DoubleBuffer w,
      final int it, final double rf, final double rt, final int flag) { step.run(); }
  @Override public void getBoundaryConditions(final DoubleBuffer bc) { }
  /**
   * Copied, so later changes to the caller's list do not show in the recorded series.
   */
  @Override public void criticalWaterContentChanged(final WUFIBioData c, final int t, final List<Double> l) { critical = new ArrayList<>(l); }
  @Override public void growthChanged(final WUFIBioData c, final int t, final List<Double> l) { growth = new ArrayList<>(l); }
  @Override public void waterContentChanged(final WUFIBioData c, final int t, final List<Double> l) { waterContent = new ArrayList<>(l); }
}
