/*
 * Tests InputDialog.readClimate on small ISO-8859-1 files in a JUnit temporary folder. Header text
 * and blank lines are skipped, and values may be split by blanks, tabs or semicolons. A row with
 * too few numbers, or one with a decimal comma, fails with an IOException naming its line.
 */
package de.syvalio.post.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.types.wufi1d.ClimateDataType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InputDialogTest {

  @TempDir
  Path dir;

  private File write(final String name, final String text) throws IOException {
    return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.ISO_8859_1)).toFile();
  }

  @Test
  void climateFileSkipsTextLinesAndRefusesMalformedRows() throws IOException {
    // Rows 1 and 2 show the accepted forms: ";" with a tab and blanks as separator, a leading dot
    // in ".8", and the exponent in "1e1", which reads as 10.0.
    final List<ClimateDataType> rows = InputDialog.readClimate(write("ok.txt",
        "Zeit [h]\tTemperatur [°C]\trF [-]\n\n0 20.5 0.5\n1;\t-3.25 ; .8\n2\t1e1\t0.9\n"));
    assertEquals(3, rows.size());
    assertEquals(1.0, rows.get(1).getTime());
    assertEquals(-3.25, rows.get(1).getTe());
    assertEquals(0.8, rows.get(1).getRh());
    assertEquals(10.0, rows.get(2).getTe());

    final IOException tooFew = assertThrows(IOException.class,
        () -> InputDialog.readClimate(write("few.txt", "time te rh\n0 20 0.5\n1 20\n")));
    assertTrue(tooFew.getMessage().contains(" 3: "), tooFew.getMessage());
    final IOException comma = assertThrows(IOException.class,
        () -> InputDialog.readClimate(write("comma.txt", "0 20,5 0.5\n")));
    assertTrue(comma.getMessage().contains(" 1: "), comma.getMessage());
  }
}
