/*
 * Starts the WUFIBio post-processor: the constructor hands the bio configuration, the version and
 * the arguments to DefaultPostProcessor, and main() builds the GUI window. main() takes the ini
 * path from the wufibio.config system property. Failing that, it picks the ini file in the
 * executable's folder whose name best matches the executable's suffix, and failing both it uses
 * mould.ini. It tries that path directly, then relative to FindPath.findPath(), then as a
 * classpath resource. The bio Main window gets the result, which stays null if nothing is found or
 * loading throws.
 */
package de.syvalio.bio;

import de.syvalio.bio.gui.Version;
import de.syvalio.bio.gui.translation.GuiBundle;
import de.syvalio.post.DefaultPostProcessor;
import de.syvalio.post.gui.Main;
import de.syvalio.post.util.IniFile;
import de.syvalio.util.FindPath;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WUFIBio extends DefaultPostProcessor {

  private static final Logger logger = LoggerFactory.getLogger(WUFIBio.class);

  public WUFIBio(String[] args) {
    super(BioConfig.getInstance(), Version.getInstance(), args);
  }

  public static void main(final String[] args) {
    new WUFIBio(args);
  }

  public Class translationBundle() {
    return GuiBundle.class;
  }

  @Override
  public Main main() {
    IniFile ini = null;
    try {
      String userConfig = System.getProperty("wufibio.config");
      if (userConfig == null) {
        userConfig = System.getProperty("wufibio.exefile");
        if (userConfig != null) {
          // pick the ini file whose name shares the longest prefix with the executable's suffix
          final int p = userConfig.lastIndexOf("-");
          // Takes the text between the last hyphen and the final four characters; for example,
          // WUFIBio-Italy.exe gives Italy, and with no hyphen lastIndexOf returns -1, so the whole
          // path minus its last four characters is used.
          final String target = userConfig.substring(p + 1, userConfig.length() - 4);
          File folder = new File(userConfig).getParentFile();
          // A bare file name has no parent, so the folder returned by FindPath is searched
          // instead.
          if (folder == null) {
            folder = new File(FindPath.findPath());
          }
          final File[] listOfFiles = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {
              // Accepts names ending in ini in any letter case.
              return !new File(name).isDirectory() && name.regionMatches(true, name.length() - 3, "ini", 0, 3);
            }
          });
          String best = "mould.ini";
          int nBest = 0;
          // Counts the leading characters that match, ignoring case, between each ini name and the
          // target, and keeps the file with the strictly highest count. For example, target Italy
          // picks italy.ini (5) over it.ini (2), ties keep the earlier file, and mould.ini stays
          // when no name matches at all.
          for (final File listOfFile : listOfFiles) {
            if (listOfFile.isFile()) {
              final String iniName = listOfFile.getName();
              int nc = 0;
              for (int i = 0; i < Math.min(iniName.length(), target.length()); i++) {
                final char c1 = iniName.charAt(i);
                final char c2 = target.charAt(i);
                if (c1 == c2 || Character.toUpperCase(c1) == Character.toUpperCase(c2)
                    || Character.toLowerCase(c1) == Character.toLowerCase(c2)) {
                  nc++;
                  continue;
                }
                break;
              }
              if (nc > nBest) {
                best = listOfFile.getAbsolutePath();
                nBest = nc;
              }
            }
          }
          userConfig = best;
        } else {
          userConfig = "mould.ini";
        }
      }
      File f = new File(userConfig);
      if (f.exists()) {
        ini = new IniFile(userConfig);
      } else {
        String s = FindPath.findPath();
        // The found path is joined directly to the name, so it must already end in a separator for
        // this lookup to succeed.
        if (s != null && new File(s + userConfig).exists()) {
          ini = new IniFile(s + userConfig);
        } else {
          @SuppressWarnings("ConstantConditions")
          final URL url = ClassLoader.getSystemClassLoader().getResource("mould.ini");
          if (url != null) ini = new IniFile(url);
        }
      }
    } catch (final IOException e) {
      logger.error(e.getMessage(), e);
    }
    return new de.syvalio.bio.gui.Main(ini);
  }

  @Override
  protected Collection<Locale> getAllowedLocales() {
    // Limits the selectable UI languages to these five locales.
    return Arrays.asList(Locale.ENGLISH, Locale.GERMAN, Locale.ITALIAN, Locale.JAPANESE, Locale.KOREAN);
  }
}
