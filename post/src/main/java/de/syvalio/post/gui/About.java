/*
 * Builds a modal dialog without an owner that shows an optional picture on top, the program's name
 * and version in the middle, and an OK button below that disposes it. Subclasses supply the
 * picture by overriding getIcon.
 */
package de.syvalio.post.gui;

import de.syvalio.Translator;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Modal dialog showing the program's picture, name and version.
 */
public class About extends JDialog {

  private static final long serialVersionUID = 1L;

  public About(final DefaultVersion version) {
    // A null owner with modal set to true, so showing the dialog blocks the caller until it is
    // closed.
    super((Frame) null, true);
    setTitle(Translator.translate("about"));
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    // This runs inside the constructor, before a subclass's own field initializers, so an override
    // cannot rely on them.
    final ImageIcon icon = getIcon();
    if (icon != null) {
      getContentPane().add(new JLabel(icon), BorderLayout.NORTH);
    }

    final JComponent text = Box.createVerticalBox();
    text.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    final JLabel name = new JLabel(version.getName(), SwingConstants.CENTER);
    // The name is drawn at one and a half times the label font, so 12 points becomes 18.
    name.setFont(name.getFont().deriveFont(name.getFont().getSize2D() * 1.5f));
    text.add(name);
    text.add(new JLabel(Translator.translate("version") + " " + version.getVersion()));
    getContentPane().add(text, BorderLayout.CENTER);

    final JComponent buttons = Box.createHorizontalBox();
    buttons.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    buttons.add(Box.createHorizontalGlue());
    final JButton ok = new JButton(Translator.translate("ok"));
    ok.addActionListener(e -> dispose());
    buttons.add(ok);
    // Makes Enter press OK.
    getRootPane().setDefaultButton(ok);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Sizes the dialog to its contents, so it must follow every add.
    pack();
  }

  /**
   * Called once by the constructor.
   *
   * @return the picture shown above the name, or null for none
   */
  protected ImageIcon getIcon() {
    return null;
  }
}
