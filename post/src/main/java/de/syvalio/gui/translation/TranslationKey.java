package de.syvalio.gui.translation;

import de.syvalio.Translator;

/**
 * A key that is translated when it is shown.
 */
public class TranslationKey {

  private final String key;

  public TranslationKey(final String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  /**
   * @return the text of the key in the current bundle
   */
  public String translate() {
    // Looked up on every call, so the text follows a bundle registered after this key was made.
    return Translator.translate(key);
  }
}
