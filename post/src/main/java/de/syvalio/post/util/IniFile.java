package de.syvalio.post.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A read-only ini file: "[SECTION]" lines and "key=value" lines. Lines are trimmed; blank lines and
 * lines starting with ';' or '#' are skipped, as are lines before the first section.
 */
public class IniFile {

  /**
   * The map goes from section name to key to value. A repeated section header merges into the
   * earlier one, and a repeated key keeps the last value.
   */
  private final Map<String, Map<String, String>> sections = new HashMap<>();

  public IniFile(final String path) throws IOException {
    // The stream is closed even when reading fails.
    try (InputStream in = new FileInputStream(path)) {
      read(in);
    }
  }

  public IniFile(final URL url) throws IOException {
    try (InputStream in = url.openStream()) {
      read(in);
    }
  }

  private void read(final InputStream in) throws IOException {
    // The file is always read as UTF-8, whatever the platform default is.
    final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    Map<String, String> section = null;
    String line;
    while ((line = reader.readLine()) != null) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
        continue;
      }
      if (line.startsWith("[") && line.endsWith("]")) {
        // "[ A ]" gives the section "A". Names are case-sensitive.
        section = sections.computeIfAbsent(line.substring(1, line.length() - 1).trim(), k -> new HashMap<>());
        continue;
      }
      final int eq = line.indexOf('=');
      // eq > 0 skips lines without '=' and lines with an empty key such as "=x". The value starts
      // after the first '=', so "a=b=c" gives "b=c".
      if (section != null && eq > 0) {
        section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
      }
    }
  }

  /**
   * @return the value of the key in the section, or null when either is missing
   */
  public String getKeyValue(final String section, final String key) {
    final Map<String, String> s = sections.get(section);
    return s == null ? null : s.get(key);
  }

  /**
   * @return true when the section or the key is missing or the value is empty
   */
  public boolean isNullOrEmpty(final String section, final String key) {
    final String value = getKeyValue(section, key);
    return value == null || value.isEmpty();
  }

  /**
   * @return the value as an integer, or def when it is missing or not an integer
   */
  public int getKeyIntValue(final String section, final String key, final int def) {
    final String value = getKeyValue(section, key);
    if (value == null) {
      return def;
    }
    try {
      // A value such as "1.5" or one out of int range gives def.
      return Integer.parseInt(value);
    } catch (final NumberFormatException e) {
      return def;
    }
  }
}
