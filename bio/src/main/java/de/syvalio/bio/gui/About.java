/*
 * About dialog that passes the bio Version to the shared About base and uses res/background.png,
 * loaded relative to the gui Main class, as its icon, or null if the image is missing.
 */
package de.syvalio.bio.gui;

import java.net.URL;

import javax.swing.ImageIcon;

public class About extends de.syvalio.post.gui.About {

  private static final long serialVersionUID = -9095220606657347832L;

  /* (non-Javadoc)
   * @see de.syvalio.post.gui.About#getIcon()
   */
  @Override
  protected ImageIcon getIcon() {
    ImageIcon icon = null;
    final String imgName = "res/background.png";
    final URL imgURL = Main.class.getResource(imgName);
    if (imgURL != null) {
      icon = new ImageIcon(imgURL);
    }
    return icon;
  }

  public About() {
    super(Version.getInstance());
  }
}
