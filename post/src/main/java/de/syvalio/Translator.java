package de.syvalio;

import java.util.ResourceBundle;

/**
 * Looks up the texts the user sees in the registered resource bundle.
 */
public final class Translator {

  private static volatile ResourceBundle bundle;

  private Translator() {
    // hide constructor
  }

  /**
   * Registers the bundle class; it is loaded for the current default locale.
   *
   * @param bundleClass a {@link ResourceBundle} class
   */
  public static void registerBundle(final Class<?> bundleClass) {
    bundle = ResourceBundle.getBundle(bundleClass.getName());
  }

  /**
   * @param key the dotted key
   * @return the text of the key, or the key itself when no bundle is registered or the bundle lacks it
   */
  public static String translate(final String key) {
    // Reads the field once, so the check and the lookup use the same bundle even if registerBundle
    // runs in between.
    final ResourceBundle b = bundle;
    if (b == null || key == null || !b.containsKey(key)) {
      return key;
    }
    return b.getString(key);
  }
}
