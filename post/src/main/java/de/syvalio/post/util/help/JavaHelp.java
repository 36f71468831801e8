package de.syvalio.post.util.help;

import java.net.URL;

import javax.help.BadIDException;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.AbstractButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's help set; every method does nothing while no help set is loaded.
 */
public final class JavaHelp {

  private static final Logger logger = LoggerFactory.getLogger(JavaHelp.class);

  /**
   * These are shared by the whole program, and a later init replaces them.
   */
  private static HelpSet helpSet;

  private static HelpBroker broker;

  private JavaHelp() {
    // hide constructor
  }

  /**
   * Loads the help set &lt;helpFileName&gt;.hs from the class path.
   *
   * @param helpFileName resource name without ".hs", e.g. "help/MyHelp"
   */
  public static void init(final String helpFileName) {
    // Found through the class loader, so the name is relative to the class path root and has no
    // leading slash.
    final URL url = JavaHelp.class.getClassLoader().getResource(helpFileName + ".hs");
    if (url == null) {
      logger.warn("help set {}.hs not found", helpFileName);
      return;
    }
    try {
      // The same class loader lets the help set find its own files on the class path.
      helpSet = new HelpSet(JavaHelp.class.getClassLoader(), url);
      broker = helpSet.createHelpBroker();
    } catch (final HelpSetException e) {
      // If loading fails, any earlier help set stays. Without one, every method keeps doing
      // nothing.
      logger.warn("cannot load help set {}: {}", url, e.getMessage());
    }
  }

  /**
   * Makes the button show the help topic id.
   */
  public static void enableHelpButton(final AbstractButton button, final String id) {
    if (broker == null) {
      return;
    }
    try {
      broker.enableHelpOnButton(button, id, helpSet);
    } catch (final BadIDException e) {
      // The button is left without help.
      logger.warn("unknown help id {}", id);
    }
  }

  /**
   * Selects the help topic id and shows the help window when show is true.
   */
  public static void setCurrentID(final String id, final boolean show) {
    if (broker == null) {
      return;
    }
    try {
      broker.setCurrentID(id);
    } catch (final BadIDException e) {
      logger.warn("unknown help id {}", id);
    }
    // The window is shown even when the id was refused.
    if (show) {
      broker.setDisplayed(true);
    }
  }
}
