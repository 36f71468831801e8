package de.syvalio.post.gui;

import static de.syvalio.Translator.translate;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * An action for menus named by a translation key.
 */
public abstract class MenuAction extends AbstractAction {

  private static final long serialVersionUID = -5164284530567712287L;

  /**
   * @param key the translation key of the name
   * @param icon the icon, may be null
   */
  public MenuAction(String key, Icon icon) {
    super(translate(key), icon);
  }

  public void setAccelerator(KeyStroke keyStroke) {
    // Menu items built from this action show this key stroke and react to it.
    putValue(ACCELERATOR_KEY, keyStroke);
  }
}
