/*
 * Checks how ini files change the material data, once through the program start and once through
 * projects built directly. The first test passes the ini path in the system property
 * "wufibio.config" and looks for the main window this start opens. It then undoes the global state
 * it changed: the property, the display key of CLASS_I and the window. Enum constants and system
 * properties last for the whole JVM, so other tests would otherwise see them changed. The second
 * test shows that an ini file's values stay with the project built from it.
 */
package de.syvalio.bio;

import static de.syvalio.bio.gui.SporeDialog.SubstrateClass.CLASS_I;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.syvalio.bio.gui.Main;
import de.syvalio.bio.types.BioCaseType;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.post.util.IniFile;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniDataTest {

  @Test
  void iniFileReplacesBuiltInIsoplethAndClassName(@TempDir final Path dir) throws Exception {
    // The ini file gives CLASS_I the name Spruce and the isopleth coefficients a = 0.1, b = 20, c
    // = 70, plus a two-row growth table.
    final Path ini = dir.resolve("mould.ini");
    // without MUE_SKIN and MUE_FRUIT: the built-in tables stay
    Files.writeString(ini, String.join("\n", "[ISOPK_1]", "name=Spruce", "a=0.1", "b=20", "c=70",
        "[MSTG]", "count=2", "x1=0", "y1=0", "x2=1", "y2=900"));
    // Kept so that the finally block can restore the property as it was.
    final String old = System.getProperty("wufibio.config");
    // Frames that existed before the start, so only the window opened by this start is picked up.
    final List<Frame> before = Arrays.asList(Frame.getFrames());
    final Main[] main = new Main[1];
    try {
      System.setProperty("wufibio.config", ini.toString());
      WUFIBio.main(new String[0]);
      // Polls up to 300 times; each invokeAndWait lets the startup work already queued on the
      // Swing thread run first.
      for (int i = 0; i < 300 && main[0] == null; i++) {
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Frame.getFrames())
            .filter(f -> f instanceof Main && !before.contains(f)).findFirst().ifPresent(f -> main[0] = (Main) f));
      }
      assertNotNull(main[0], "main window");
      final BioCaseType ct = new BioCaseType();
      ct.substrateClassProperty().setValue(CLASS_I);
      final WUFIBioData[] d = new WUFIBioData[1];
      SwingUtilities.invokeAndWait(() -> d[0] = main[0].addCase(ct));

      assertEquals("Spruce", CLASS_I.toString());
      // Worked value at 20 °C: (70 + 20 · e^−2) / 100 = (70 + 2.7067) / 100 ≈ 0.72707.
      assertEquals((70 + 20 * Math.exp(-0.1 * 20)) / 100, d[0].getIsoData(CLASS_I, 20), 1e-12);
    } finally {
      if (old == null) {
        System.clearProperty("wufibio.config");
      } else {
        System.setProperty("wufibio.config", old);
      }
      // Restores the display key of the shared CLASS_I constant, so that later tests see its
      // default name again.
      CLASS_I.translatable(new TranslationKey("substrate.class.1"));
      if (main[0] != null) {
        SwingUtilities.invokeAndWait(main[0]::dispose);
      }
    }
  }

  @Test
  void materialsOfOneIniFileStayWithItsProject(@TempDir final Path dir) throws Exception {
    // The ini file sets only rho in the FRUIT section, to 500.
    final Path ini = Files.writeString(dir.resolve("m.ini"), "[FRUIT]\nrho=500\n");
    final WUFIBioProject withIni = new WUFIBioProject(new IniFile(ini.toString()));
    final WUFIBioProject without = new WUFIBioProject(null);
    try {
      final BioData a = CaseRun.add(withIni, CLASS_I, 0.5).data;
      final BioData b = CaseRun.add(without, CLASS_I, 0.5).data;
      assertEquals(500, a.getRho(1));
      // The file's 500 shows only in the project built from it, while the other project keeps the
      // built-in 1150.
      assertEquals(1150, b.getRho(1), "built-in density of the project without an ini file");
    } finally {
      withIni.deleteAll();
      without.deleteAll();
    }
  }
}
