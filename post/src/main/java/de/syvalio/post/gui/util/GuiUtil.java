package de.syvalio.post.gui.util;

import javax.swing.Icon;

import jiconfont.IconCode;
import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * Helpers for Swing.
 */
public final class GuiUtil {

  private static final float ICON_SIZE = 16f;

  static {
    // The font is registered once, when the class loads, before any icon is built.
    IconFontSwing.register(FontAwesome.getIconFont());
  }

  private GuiUtil() {
    // hide constructor
  }

  /**
   * @param code a FontAwesome icon code
   * @return the icon in menu size
   */
  public static Icon fromIconCode(IconCode code) {
    return IconFontSwing.buildIcon(code, ICON_SIZE);
  }
}
