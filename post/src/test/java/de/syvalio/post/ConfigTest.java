/*
 * Tests Config through TestConfig, which keeps its file at post-test/config.xml in the user's home
 * folder. The file is deleted before each test, so each test starts without a stored
 * configuration. The German default locale set for the whole class checks that numbers are still
 * stored in US format. The tests read stored values back with a fresh instance, bind a chart
 * property to usedAxes, and check that switching auto-save on writes the postponed changes in one
 * store.
 */
package de.syvalio.post;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.SimpleIntegerProperty;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigTest {

  /** The smallest configuration: post has no program of its own. */
  static final class TestConfig extends Config {
    @Override
    protected String getConfigSubDir() {
      return "post-test";
    }

    @Override
    protected String getConfigRoot() {
      return "posttest";
    }

    @Override
    protected String getConfigFileName() {
      return "config.xml";
    }

    @Override
    public String getLockFileName() {
      return "PostTest";
    }

    @Override
    public String getProjectFileExtension() {
      return ".ptest";
    }

    @Override
    public String getProjectFileXMLExtension() {
      return ".ptest.xml";
    }

    @Override
    public String getProjectLogFileName() {
      return "ptest.log";
    }

    /**
     * Formats with USFormat, so 0.75 is written as "0.75" and not as the German "0,75", then
     * writes the file at once.
     */
    void setRatio(final Number n) throws IOException {
      p.setProperty("Ratio", USFormat.format(n));
      storeConfig();
    }

    String getRatio() {
      return p.getProperty("Ratio");
    }
  }

  private static Locale locale;

  /**
   * Must match getConfigSubDir and getConfigFileName, because the tests check and delete this very
   * file.
   */
  private static final File FILE = new File(System.getProperty("user.home"), "post-test/config.xml");

  @BeforeAll
  static void germanLocale() {
    locale = Locale.getDefault();
    // Under a German default a locale-dependent format would write "0,75", which the first test
    // would catch.
    Locale.setDefault(Locale.GERMANY);
  }

  @AfterAll
  static void restoreLocale() {
    Locale.setDefault(locale);
  }

  @BeforeEach
  void deleteFile() throws IOException {
    Files.deleteIfExists(FILE.toPath());
  }

  @Test
  void storedValuesAreReadBack() throws IOException, ParseException {
    final TestConfig config = new TestConfig();
    config.setRatio(0.75);
    config.setInitialAxis(2);
    config.setShowSystemInformation(true);
    assertTrue(FILE.isFile());

    // A second instance reads the file afresh, so the asserts see what was stored and not what the
    // first instance holds.
    final TestConfig read = new TestConfig();
    assertEquals("0.75", read.getRatio(), "numbers are stored in US format");
    assertEquals(0.75, Config.USFormat.parse(read.getRatio()).doubleValue());
    assertEquals(2, read.getInitialAxis());
    assertEquals(2, read.usedAxes().get(), "usedAxes starts at the stored axis");
    assertTrue(read.showSystemInformation());
  }

  @Test
  void changedAxisReachesUsedAxes() {
    final TestConfig config = new TestConfig();
    // The property takes the current value and then changes only through the binding, so the
    // assert shows that setInitialAxis reaches usedAxes.
    final SimpleIntegerProperty chartAxis = new SimpleIntegerProperty(config.getUsedAxis());
    chartAxis.bind(config.usedAxes());
    config.setInitialAxis(1);
    assertEquals(1, chartAxis.get());
    assertEquals(1, config.getUsedAxis());
  }

  @Test
  void autoSaveOffThenOnWritesOnce() {
    final TestConfig config = new TestConfig();
    final AtomicInteger stored = new AtomicInteger();
    // Counts the stores, so the test can see how often the file is written.
    config.addConfigListener(stored::incrementAndGet);

    config.setAutoSave(false);
    config.setShowSystemInformation(true);
    config.setInitialAxis(2);
    assertFalse(FILE.exists(), "nothing is written while auto-save is off");
    assertEquals(0, stored.get());

    // The two changes made while auto-save was off go out in a single store, not one store per
    // change.
    config.setAutoSave(true);
    assertEquals(1, stored.get(), "turning auto-save on stores once");
    final TestConfig read = new TestConfig();
    assertTrue(read.showSystemInformation());
    assertEquals(2, read.getInitialAxis());
  }
}
