/*
 * Drives the real main window that the program's main method opens, shared by all tests of the
 * class. start waits until the window is showing, each test begins with a new project, and close
 * disposes the window at the end. Every call on the window goes through OptionsTest.edt so it runs
 * on the Swing thread. Results come from a calculation that runs asynchronously, so await polls a
 * condition on the Swing thread every 50 ms for up to 30 s. The tests cover saving and reopening,
 * importing an XML file, the clipboard export of the shown series, and two compared cases sharing
 * the growth and index charts.
 */
package de.syvalio.bio.gui;

import static de.syvalio.bio.gui.OptionsTest.all;
import static de.syvalio.bio.gui.OptionsTest.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.syvalio.Translator;
import de.syvalio.bio.WUFIBio;
import de.syvalio.bio.WUFIBioData;
import de.syvalio.bio.gui.SporeDialog.SubstrateClass;
import de.syvalio.bio.types.BioCaseType;
import de.syvalio.post.data.SignalModel;
import de.syvalio.post.gui.model.ResultsXYDatasetSplitted;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.unit.UnitDescription;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window as the program starts it. */
class MainWindowTest {

  private static Main main;

  @TempDir
  Path dir;

  @BeforeAll
  static void start() throws Exception {
    // Frames that existed before, so only the window opened by this start is taken.
    final List<Frame> before = Arrays.asList(Frame.getFrames());
    WUFIBio.main(new String[0]);
    // The map step assigns main as a side effect once a new, visible Main frame is found.
    await(() -> Arrays.stream(Frame.getFrames())
        .filter(f -> !before.contains(f) && f.isShowing() && f instanceof Main).findFirst()
        .map(f -> main = (Main) f).isPresent(), "a visible main window");
  }

  @AfterAll
  static void close() throws Exception {
    edt(() -> {
      main.dispose();
      return null;
    });
  }

  @BeforeEach
  void newProject() throws Exception {
    edt(() -> {
      // A new project for each test, so that cases from earlier tests do not change counts or
      // series.
      main.newProject();
      return null;
    });
  }

  @Test
  void programStartsToItsMainWindow() {
    assertTrue(main.isShowing());
    assertTrue(main.getTitle().startsWith(Version.getInstance().getName()));
    assertEquals(4, main.getJMenuBar().getMenuCount());
  }

  @Test
  void savedProjectIsOpenedWithItsCases() throws Exception {
    final File file = dir.resolve("p.wbio").toFile();
    edt(() -> {
      final BioCaseType ct = (BioCaseType) main.createCaseType();
      ct.setName("Wall");
      ct.setInitialPhi(0.65);
      // The class is set by its id; reading it back as CLASS_III checks that the id maps back to
      // the enum after saving and opening.
      ct.setSubstrateClass(SubstrateClass.CLASS_III.id());
      ct.setSignalModel(SignalModel.OTHER);
      ct.setStartDate("2021-03-01");
      ct.getData().observableItems().setAll(climate(3));
      main.addCase(ct);
      // Saving, clearing and opening in one Swing task, so no other event runs between these
      // steps.
      main.saveProject(file);
      main.newProject();
      main.openProject(file);
      return null;
    });
    final List<WUFIBioData> data = main.getPostProject().getData();
    assertEquals(1, data.size());
    final BioCaseType ct = data.get(0).getCaseType();
    assertEquals("Wall", ct.getName());
    assertEquals(0.65, ct.getInitialPhi());
    assertEquals(SubstrateClass.CLASS_III, ct.substrateClassProperty().getValue());
    assertEquals(SignalModel.OTHER, ct.getSignalModel());
    assertEquals("2021-03-01", ct.getStartDate());
    assertEquals(climate(3), ct.getData().observableItems());
    // Opening a file must not mark the project as changed.
    assertFalse(main.getPostProject().hasProjectChanged(), "nothing to save right after opening");
  }

  @Test
  void openedCaseShowsTheResultsOfItsClimate() throws Exception {
    final File file = dir.resolve("p.wbio").toFile();
    edt(() -> {
      addCase("A").getCaseType().getData().observableItems().setAll(climate(24));
      main.saveProject(file);
      main.openProject(file);
      // Selecting the reopened case makes its results pane the one shown.
      main.casesSelected(List.of(main.getPostProject().getData().get(0).getCaseType()));
      return null;
    });
    final BioResultsPane pane = (BioResultsPane) main.getShownResultsPane();
    // Waits until every series of every result in the pane has 24 items, that is, until the
    // reopened case has been calculated over its whole climate.
    await(() -> pane.currentResult().stream().allMatch(r -> IntStream.range(0, r.getDataset().getSeriesCount())
        .allMatch(i -> r.getDataset().getItemCount(i) == 24)), "every series of the pane has 24 hours");
  }

  @Test
  void importedFileBecomesCases() throws Exception {
    // Case A brings two climate rows as attributes. Case B has no climate, but an InitialRH and a
    // SubstrateClassId element, whose id 2 must come back as CLASS_II.
    final File file = Files.writeString(dir.resolve("in.xml"), "<WUFI-Bio><Component><Name>Roof</Name>"
        + "<Case><Name>A</Name><Climate><Row time='0' te='20' rh='0.8'/><Row time='1' te='21' rh='0.9'/></Climate></Case>"
        + "<Case><Name>B</Name><InitialRH>0.7</InitialRH><SubstrateClassId>2</SubstrateClassId></Case>"
        + "</Component></WUFI-Bio>", StandardCharsets.UTF_8).toFile();
    edt(() -> {
      main.importFile(file);
      return null;
    });
    final List<WUFIBioData> data = main.getPostProject().getData();
    assertEquals(List.of("A", "B"), data.stream().map(d -> d.getCaseType().getName()).collect(Collectors.toList()));
    assertEquals(List.of(new ClimateDataType(0, 20, 0.8), new ClimateDataType(1, 21, 0.9)),
        data.get(0).getClimateData());
    assertEquals(0.7, data.get(1).getCaseType().getInitialPhi(), "initial RH of the old element");
    assertEquals(SubstrateClass.CLASS_II, data.get(1).getCaseType().substrateClassProperty().getValue());
  }

  @Test
  void exportWritesTheShownSeries() throws Exception {
    // 48 hourly rows of 20 °C at RH 0.9.
    final int n = 48;
    edt(() -> {
      final WUFIBioData d = addCase("A");
      main.casesSelected(List.of(d.getCaseType()));
      // as the case dialog hands over a loaded climate file
      d.setClimateData(climate(n));
      return null;
    });
    final BioResultsPane pane = (BioResultsPane) main.getShownResultsPane();
    // The copy is made only after the growth series covers all 48 hours, so the export is
    // complete.
    await(() -> pane.getDatasetGrowth().getItemCount(0) == n, "growth of 48 hours");
    final String text = edt(() -> {
      // Copies and reads the clipboard back in the same Swing task.
      pane.copyToClipboard(pane.currentResult());
      return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    });
    // \R splits at any kind of line break.
    final String[] lines = text.split("\\R");
    final String[] header = lines[0].split("\t");
    assertEquals(UnitDescription.full(UnitDescription.HOUR), header[0]);
    // The legend is the case name followed by its substrate class text in brackets, such as "A
    // (I)" when the class shows as I.
    final String legend = "A (" + main.getPostProject().getData().get(0).getCaseType().substrateClassProperty().getValue() + ")";
    // Each header after the first is cut after its ": " prefix. The remaining names are the
    // critical and spore water contents, followed by two columns with the case legend.
    assertEquals(List.of(Translator.translate("water.content.critical"), Translator.translate("water.content.spore"), legend, legend),
        Arrays.stream(header).skip(1).map(s -> s.substring(s.indexOf(": ") + 2)).collect(Collectors.toList()));
    // One header line and one line per hour: 48 + 1 = 49.
    assertEquals(n + 1, lines.length, "one row per hour");
    final NumberFormat nf = NumberFormat.getNumberInstance();
    for (int i = 1; i <= n; i++) {
      // Limit −1 keeps empty trailing fields, so every row counts 5 cells even where a value is
      // missing.
      final String[] row = lines[i].split("\t", -1);
      assertEquals(5, row.length, lines[i]);
      assertEquals(i - 1, nf.parse(row[0]).intValue());
    }
    // Column 2 is the spore water content; its last row must be higher than its first.
    assertTrue(nf.parse(lines[n].split("\t")[2]).doubleValue() > nf.parse(lines[1].split("\t")[2]).doubleValue(),
        "the water content rises in the humid climate");
  }

  @Test
  void comparedCasesShareTheChart() throws Exception {
    final List<CaseType> cases = edt(() -> List.of(addCase("A").getCaseType(), addCase("B").getCaseType()));
    edt(() -> {
      main.casesSelected(cases);
      return null;
    });
    assertEquals(List.of("A", "B"), mouldSeries(), "growth and index chart show both cases");
    edt(() -> {
      main.casesSelected(cases.subList(0, 1));
      return null;
    });
    assertEquals(List.of("A"), mouldSeries());
  }

  /** The cases of the series of the shown growth and index charts, when both show the same. */
  private static List<String> mouldSeries() throws Exception {
    return edt(() -> {
      // Takes each chart whose dataset is a ResultsXYDatasetSplitted and keeps the first word of
      // each series key, which is the case name.
      final List<List<String>> charts = all(main.getShownResultsPane()).filter(ChartPanel.class::isInstance)
          .map(c -> ((ChartPanel) c).getChart().getXYPlot().getDataset())
          .filter(ResultsXYDatasetSplitted.class::isInstance)
          .map(ds -> IntStream.range(0, ds.getSeriesCount()).mapToObj(i -> ds.getSeriesKey(i).toString().split(" ")[0])
              .collect(Collectors.toList()))
          .collect(Collectors.toList());
      // Exactly two such charts must exist, and both must list the same cases.
      assertEquals(2, charts.size());
      assertEquals(charts.get(0), charts.get(1));
      return charts.get(0);
    });
  }

  /**
   * Must run on the Swing thread; every caller calls it inside edt.
   */
  private static WUFIBioData addCase(final String name) {
    final CaseType ct = main.createCaseType();
    assertInstanceOf(BioCaseType.class, ct);
    ct.setName(name);
    return main.addCase(ct);
  }

  private static List<ClimateDataType> climate(final int hours) {
    return IntStream.range(0, hours).mapToObj(h -> new ClimateDataType(h, 20, 0.9)).collect(Collectors.toList());
  }

  private static void await(final Callable<Boolean> condition, final String what) throws Exception {
    // Deadline of 30 s; the condition is checked again after each 50 ms sleep.
    final long end = System.currentTimeMillis() + 30_000;
    while (!edt(condition)) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      Thread.sleep(50);
    }
  }
}
