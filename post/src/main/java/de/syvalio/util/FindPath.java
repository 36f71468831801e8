package de.syvalio.util;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the folder the program was loaded from.
 */
public final class FindPath {

  private static final Logger logger = LoggerFactory.getLogger(FindPath.class);

  private FindPath() {
    // hide constructor
  }

  /**
   * @return the folder of the jar (or of the class folder) holding this class, ending in a separator;
   *     null when it cannot be found
   */
  public static String findPath() {
    final CodeSource source = FindPath.class.getProtectionDomain().getCodeSource();
    // Without a code source there is no folder to find.
    if (source == null || source.getLocation() == null) {
      return null;
    }
    try {
      File f = new File(source.getLocation().toURI());
      // From a jar, the location is the jar file, so its folder is used. From a class folder, the
      // location is the folder itself.
      if (f.isFile()) {
        f = f.getParentFile();
      }
      return f == null ? null : f.getAbsolutePath() + File.separator;
    } catch (final URISyntaxException | IllegalArgumentException e) {
      logger.warn("program folder not found: {}", e.getMessage());
      return null;
    }
  }
}
