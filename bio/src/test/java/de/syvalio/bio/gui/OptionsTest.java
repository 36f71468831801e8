/*
 * Tests the Options dialog against the BioConfig singleton and the XML properties file that it
 * stores in the user's home directory. Components are found by walking the component tree depth
 * first (all) and testing each one by type and a predicate (find). Every Swing call runs through
 * edt. defaults resets the config before and after each test, because the singleton and its file
 * last longer than the test and other test classes read them.
 */
package de.syvalio.bio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.bio.BioConfig;
import de.syvalio.bio.gui.SporeDialog.SubstrateClass;
import de.syvalio.post.data.SignalModel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OptionsTest {

  /**
   * The stored settings file that read() loads to check what OK wrote.
   */
  private static final File FILE = new File(System.getProperty("user.home"), "WUFI/WUFIBio/wufibio.xml");

  /** The program's defaults, before and after each test, so that other tests see them. */
  @BeforeEach
  @AfterEach
  void defaults() {
    // Sets the same values the test expects as defaults, before and after each test.
    final BioConfig cfg = BioConfig.getInstance();
    cfg.setInitialRH(0.5);
    cfg.setSubstrateClass(SubstrateClass.CLASS_I);
    cfg.setSignalModel(SignalModel.INTERIOR);
    cfg.setInitialAxis(0);
    cfg.setShowSystemInformation(false);
  }

  @Test
  void okStoresTheSettingsAndRefusesAnInvalidInitialRH() throws Exception {
    edt(() -> {
      final Options options = new Options();
      // The initial RH field is found as the only enabled text field. The value is formatted in
      // the default locale so that the dialog parses the same decimal separator.
      find(options, JTextField.class, JTextField::isEnabled).setText(NumberFormat.getNumberInstance().format(0.8));
      // The combo boxes are told apart by the type of their first item.
      find(options, JComboBox.class, c -> c.getItemAt(0) instanceof SubstrateClass).setSelectedItem(SubstrateClass.CLASS_III);
      find(options, JComboBox.class, c -> c.getItemAt(0) instanceof SignalModel).setSelectedItem(SignalModel.OTHER);
      // The String combo is the time axis choice, and index 2 must be stored as InitialAxis 2.
      find(options, JComboBox.class, c -> c.getItemAt(0) instanceof String).setSelectedIndex(2);
      find(options, JCheckBox.class, c -> true).setSelected(true);
      // OK is the button with the action command "ok"; it applies the settings and writes the
      // file.
      ok(options);
      return null;
    });
    final BioConfig cfg = BioConfig.getInstance();
    assertEquals(0.8, cfg.getInitialRHValue().doubleValue());
    assertEquals(SubstrateClass.CLASS_III, cfg.getSubstrateClass());
    assertEquals(SignalModel.OTHER, cfg.getSignalModel());
    assertEquals(2, cfg.getInitialAxis());
    assertTrue(cfg.showSystemInformation());
    Properties stored = read();
    assertEquals("0.8", stored.getProperty("InitialRH"));
    // The substrate class is stored by its id, 3 for CLASS_III, not by its name.
    assertEquals("3", stored.getProperty("SubstrateClass"));
    assertEquals("1", stored.getProperty("SignalModel"));
    assertEquals("2", stored.getProperty("InitialAxis"));
    assertEquals("true", stored.getProperty("ShowSystemInformation"));

    edt(() -> {
      final Options options = new Options();
      // 1.5 lies outside the range 0 to 1 that the RH must keep.
      find(options, JTextField.class, JTextField::isEnabled).setText(NumberFormat.getNumberInstance().format(1.5));
      ok(options);
      return null;
    });
    // After OK with a refused value, both the config and the file still hold 0.8.
    assertEquals(0.8, cfg.getInitialRHValue().doubleValue(), "an initial RH above 1 is refused");
    assertEquals("0.8", read().getProperty("InitialRH"));
  }

  private static void ok(final Options options) {
    find(options, JButton.class, b -> "ok".equals(b.getActionCommand())).doClick();
  }

  private static Properties read() throws Exception {
    final Properties p = new Properties();
    try (InputStream in = new FileInputStream(FILE)) {
      // The file is in the XML format of Properties, so loadFromXML reads it.
      p.loadFromXML(in);
    }
    return p;
  }

  @SuppressWarnings("unchecked")
  static <C extends Component> C find(final Container root, final Class<? super C> type, final Predicate<C> test) {
    // The cast is unchecked; if no component matches, an AssertionError names the type that was
    // searched.
    return (C) all(root).filter(type::isInstance).map(c -> (C) c).filter(test).findFirst()
        .orElseThrow(() -> new AssertionError("no " + type.getSimpleName()));
  }

  static Stream<Component> all(final Component c) {
    // Recursive pre-order walk: each component comes before all of its children, and a component
    // that is not a Container yields only itself.
    final Stream<Component> children = c instanceof Container
        ? Stream.of(((Container) c).getComponents()).flatMap(OptionsTest::all) : Stream.empty();
    return Stream.concat(Stream.of(c), children);
  }

  static <V> V edt(final Callable<V> task) throws Exception {
    final FutureTask<V> future = new FutureTask<>(task);
    // invokeLater with a 30 s get, unlike invokeAndWait, turns a stuck Swing thread into a
    // TimeoutException. An exception thrown by the task comes back wrapped in an
    // ExecutionException.
    SwingUtilities.invokeLater(future);
    return future.get(30, TimeUnit.SECONDS);
  }
}
