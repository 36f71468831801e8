package de.syvalio.post;

import de.syvalio.Translator;
import de.syvalio.post.gui.DefaultVersion;
import de.syvalio.post.gui.Main;

import java.io.File;
import java.util.Collection;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts a post-processing program; the constructor alone starts it.
 */
public abstract class DefaultPostProcessor {

  private static final Logger logger = LoggerFactory.getLogger(DefaultPostProcessor.class);

  protected final Config config;

  protected final DefaultVersion version;

  /**
   * Sets the locale, the translations and the look and feel, then builds and shows the main window
   * on the Swing thread.
   *
   * @param args args[0], if given, is a project file to open
   */
  public DefaultPostProcessor(final Config config, final DefaultVersion version, final String[] args) {
    this.config = config;
    this.version = version;
    logger.info("starting {} {}", version.getName(), version.getVersion());

    // getAllowedLocales and translationBundle run inside this constructor, before the subclass's
    // fields are set.
    final Locale locale = Locale.getDefault();
    // Only the language is compared, so de_AT is kept when German is allowed; other languages fall
    // back to English.
    final boolean allowed = getAllowedLocales().stream()
        .anyMatch(l -> l.getLanguage().equals(locale.getLanguage()));
    Locale.setDefault(allowed ? locale : Locale.ENGLISH);
    // Swing components created later take this locale.
    JComponent.setDefaultLocale(Locale.getDefault());
    // Must follow setDefault, since the bundle is loaded for the default locale at this moment.
    Translator.registerBundle(translationBundle());

    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (final Exception e) {
      // Swing keeps its default look and feel.
      logger.warn("cannot set the system look and feel: {}", e.getMessage());
    }

    // The window is built on the event thread; the constructor returns before it is shown.
    SwingUtilities.invokeLater(() -> {
      final Main window = main();
      window.setVisible(true);
      if (args != null && args.length > 0) {
        window.open(new File(args[0]));
      }
    });
  }

  /**
   * @return the ResourceBundle class holding the program's texts
   */
  public abstract Class translationBundle();

  /**
   * @return the program's main window, not yet shown
   */
  public abstract Main main();

  /**
   * @return the locales whose language the program speaks
   */
  protected abstract Collection<Locale> getAllowedLocales();
}
