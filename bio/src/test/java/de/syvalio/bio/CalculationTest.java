/*
 * Runs the mould calculation end to end through a project without an ini file, so the built-in
 * tables apply. Each test adds a case through CaseRun, changes its climate, substrate class or
 * initial RH on the Swing thread, and checks the series the case reports to its listeners.
 * CaseRun.run returns only after the calculation started by the edit has finished and its results
 * have reached the listeners, so the assertions read settled lists. The last two tests check
 * threading: deleting a case while a step is running, and changing climate and substrate class
 * from two threads at once.
 */
package de.syvalio.bio;

import static de.syvalio.bio.CaseRun.climate;
import static de.syvalio.bio.CaseRun.last;
import static de.syvalio.bio.gui.SporeDialog.SubstrateClass.CLASS_I;
import static de.syvalio.bio.gui.SporeDialog.SubstrateClass.CLASS_III;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CalculationTest {

  /**
   * Fourteen days of hourly rows: each series gets 14 × 24 = 336 entries, and the growth bound
   * below is 5 mm/day × 14 = 70 mm.
   */
  private static final int DAYS = 14;

  private final WUFIBioProject project = new WUFIBioProject(null);

  /**
   * Removes every case after each test so that no calculation outlives its test.
   */
  @AfterEach
  void deleteCases() {
    project.deleteAll();
  }

  @Test
  void wetClimateGrowsMouldDryClimateDoesNot() throws Exception {
    final CaseRun wet = CaseRun.add(project, CLASS_I, 0.5).run(d -> d.setClimateData(climate(DAYS * 24, 25, 0.95)));
    final CaseRun dry = CaseRun.add(project, CLASS_I, 0.5).run(d -> d.setClimateData(climate(DAYS * 24, 20, 0.5)));
    for (final CaseRun r : new CaseRun[] {wet, dry}) {
      // Each result series has exactly one value per climate row.
      assertEquals(DAYS * 24, r.waterContent.size());
      assertEquals(DAYS * 24, r.critical.size());
      assertEquals(DAYS * 24, r.growth.size());
    }
    // critical = storage function at the class I isopleth: 25 °C -> RH 0.7621 -> 184 + 46 * 0.2424 kg/m³
    assertEquals(195.15, wet.critical.get(0), 0.05);
    assertTrue(last(wet.waterContent) > last(wet.critical), "wet spore above its critical water content");
    // growth in mm: rate [mm/day] times days, the rate at most 5 mm/day
    assertTrue(last(wet.growth) > 10 && last(wet.growth) <= 5.0 * DAYS, "wet growth " + last(wet.growth));
    assertTrue(last(dry.waterContent) < last(dry.critical), "dry spore below its critical water content");
    // An exact 0.0, not just a small value: a spore that stays below its critical water content
    // gets no growth.
    assertEquals(0.0, last(dry.growth));
  }

  @Test
  void changedSubstrateClassOrInitialRhRecalculates() throws Exception {
    final CaseRun r = CaseRun.add(project, CLASS_I, 0.5).run(d -> d.setClimateData(climate(DAYS * 24, 25, 0.95)));
    final double critical = r.critical.get(0), growth = last(r.growth), wc = r.waterContent.get(0);
    // started counts calcStarted callbacks, so a higher count proves that the edit started a new
    // run and that the results did not come from the old run.
    int runs = r.started.get();

    // class III has the higher isopleths: higher critical water content, less growth
    r.run(d -> d.getCaseType().substrateClassProperty().setValue(CLASS_III));
    assertTrue(r.started.get() > runs, "recalculated after the substrate class changed");
    assertTrue(r.critical.get(0) > critical);
    assertTrue(last(r.growth) < growth);

    final double growthIII = last(r.growth);
    runs = r.started.get();
    // From 0.5 to 0.8: a wetter spore at the start must reach growth sooner.
    r.run(d -> d.getCaseType().setInitialPhi(0.8));
    assertTrue(r.started.get() > runs, "recalculated after the initial RH changed");
    assertTrue(r.waterContent.get(0) > wc, "wetter start");
    assertTrue(last(r.growth) > growthIII, "earlier growth");
  }

  @Test
  void longerClimateReplacesTheWholeCriticalWaterContentSeries() throws Exception {
    final CaseRun r = CaseRun.add(project, CLASS_I, 0.5).run(d -> d.setClimateData(climate(DAYS * 24, 20, 0.95)));
    final double old = r.critical.get(0);
    // Twice as many rows at 10 °C instead of 20 °C, so both the length and the critical value
    // change.
    r.run(d -> d.setClimateData(climate(2 * DAYS * 24, 10, 0.95)));
    // The results pane's first component is a split pane whose top chart plots the critical water
    // content; series 0 must now have 672 items, not the 336 of the first climate.
    final XYDataset series = ((ChartPanel) ((JSplitPane) project.getResultsPane(r.data).getComponent(0))
        .getTopComponent()).getChart().getXYPlot().getDataset();
    assertEquals(2 * DAYS * 24, series.getItemCount(0));
    // With delta 1, the old and new first values must differ by more than 1.
    assertNotEquals(old, r.critical.get(0), 1);
    for (int i = 0; i < series.getItemCount(0); i++) {
      // The climate is constant, so every row must equal the new value; a row left over from the
      // old series would fail here.
      assertEquals(r.critical.get(0), series.getYValue(0, i), "row " + i);
    }
  }

  @Test
  void deletedCaseHasLeftItsStepBeforeItsKernelIsFreed() throws Exception {
    final CaseRun r = CaseRun.add(project, CLASS_I, 0.5);
    final CountDownLatch inStep = new CountDownLatch(1);
    // The step hook runs on the calculation thread, so the latch tells the test that a calculation
    // is inside a step.
    r.step = () -> {
      inStep.countDown();
      // a step of 30 ms that an interrupt does not cut short
      for (final long end = System.nanoTime() + 30_000_000; System.nanoTime() < end; ) { }
    };
    SwingUtilities.invokeAndWait(() -> r.data.setClimateData(climate(DAYS * 24, 25, 0.95)));
    assertTrue(inStep.await(30, TimeUnit.SECONDS));
    // Taken while the step is still busy, so ended cannot yet count this run.
    final int ended = r.ended.get();
    SwingUtilities.invokeAndWait(() -> project.delete(r.data));
    // Passes only if calcFinished of the running calculation was delivered before delete returned
    // on the Swing thread.
    assertEquals(ended + 1, r.ended.get(), "the run had ended when delete returned");
  }

  @Test
  void climateAndSubstrateClassSetOnTwoThreadsAtOnce() throws Exception {
    final CaseRun r = CaseRun.add(project, CLASS_I, 0.5);
    // The preemptive timeout fails the test after 30 s instead of hanging if the two threads block
    // each other.
    assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
      final Thread climate = new Thread(() -> IntStream.range(0, 50)
          .forEach(i -> r.data.setClimateData(climate(DAYS * 24, 20 + i % 5, 0.9))));
      climate.start();
      for (int i = 0; i < 50; i++) {
        r.data.getCaseType().substrateClassProperty().setValue(i % 2 == 0 ? CLASS_III : CLASS_I);
      }
      climate.join();
    }, "no deadlock");
  }
}
