/*
 * Writes a small INI file into a temporary directory and checks how IniFile parses it. It covers
 * padded section headers, lines starting with ; or #, blank lines, and a key before any section,
 * which is not stored. It then checks lookups by section and key, the empty-or-missing test,
 * integer reading with a fallback default, and that loading by URL matches loading by path.
 */
package de.syvalio.post.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest {

  @Test
  void readsSectionsKeysAndDefaults(@TempDir final Path dir) throws IOException {
    final Path file = dir.resolve("mould.ini");
    // Lines are joined with a plain newline. Spaces around = are trimmed, so "name = Substrate 0"
    // yields "Substrate 0".
    Files.write(file, String.join("\n",
        "ignored=before any section",
        "; comment",
        "  [ISOPK_0]  ",
        "name = Substrate 0",
        "# a=9",
        "",
        "a=0.5",
        "count=x",
        "[ISOPK_1]",
        "name=",
        "count = 3",
        "b=1=2").getBytes(StandardCharsets.UTF_8));
    final IniFile ini = new IniFile(file.toString());

    assertEquals("Substrate 0", ini.getKeyValue("ISOPK_0", "name"));
    assertEquals("0.5", ini.getKeyValue("ISOPK_0", "a"));
    // Only the first = separates key from value, so "b=1=2" keeps "1=2" as the value.
    assertEquals("1=2", ini.getKeyValue("ISOPK_1", "b"));
    assertNull(ini.getKeyValue("ISOPK_1", "a"), "keys belong to their own section");
    assertNull(ini.getKeyValue("ISOPK_0", "ignored"));

    assertFalse(ini.isNullOrEmpty("ISOPK_0", "name"));
    // "name=" has an empty value, which counts the same as a missing key or section.
    assertTrue(ini.isNullOrEmpty("ISOPK_1", "name"), "empty value");
    assertTrue(ini.isNullOrEmpty("ISOPK_1", "c"), "missing key");
    assertTrue(ini.isNullOrEmpty("MSTG", "count"), "missing section");

    assertEquals(3, ini.getKeyIntValue("ISOPK_1", "count", 0));
    // "count=x" in ISOPK_0 is not an integer, so the given default 7 is returned.
    assertEquals(7, ini.getKeyIntValue("ISOPK_0", "count", 7), "not a number");
    assertEquals(7, ini.getKeyIntValue("MSTG", "count", 7), "missing");

    // The same file is read again through a file URL.
    assertEquals("0.5", new IniFile(file.toUri().toURL()).getKeyValue("ISOPK_0", "a"));
  }
}
