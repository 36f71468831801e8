package de.syvalio.post.data;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * A traffic light for the mould index: red on top, yellow in the middle, green at the bottom. All
 * images have the same size.
 */
public class SignalLight {

  private static final int WIDTH = 16;

  private static final int LAMP = 10;

  private static final int GAP = 3;

  /**
   * Three lamps with a gap above, between and below them: 3 * 10 + 4 * 3 = 42 pixels.
   */
  private static final int HEIGHT = 3 * LAMP + 4 * GAP;

  /**
   * Indexed by RED, YELLOW and GREEN, that is from top to bottom.
   */
  private static final Color[] LIT = {new Color(230, 0, 0), new Color(255, 210, 0), new Color(0, 200, 0)};

  private static final Color[] DARK = {new Color(90, 30, 30), new Color(90, 80, 30), new Color(30, 80, 30)};

  private static final int RED = 0;

  private static final int YELLOW = 1;

  private static final int GREEN = 2;

  /**
   * Drawn once per instance, so getImage hands out the same images every time.
   */
  private final Image none = draw(-1);

  private final Image[] lit = {draw(RED), draw(YELLOW), draw(GREEN)};

  /**
   * @return the light with all lamps dark
   */
  public Image none() {
    return none;
  }

  /**
   * @param dt the hours the index was gathered over
   * @param index the mould index
   * @param model the limits, may be null
   * @return green up to the first limit, yellow up to the second, red above; all dark without a
   *         model, without time or when the model has no limits
   */
  public Image getImage(double dt, double index, ExpositionClass model) {
    // NONE has l1 = Double.MAX_VALUE, so every index would be green; all lamps stay dark instead.
    if (model == null || dt <= 0 || model.l1() == Double.MAX_VALUE) {
      return none;
    }
    // A NaN index fails both tests and shows red.
    if (index <= model.l1()) {
      return lit[GREEN];
    }
    if (index <= model.l2()) {
      return lit[YELLOW];
    }
    return lit[RED];
  }

  /**
   * @param lamp the lamp that is lit, -1 for none
   */
  private static Image draw(int lamp) {
    BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.DARK_GRAY);
    g.fillRoundRect(0, 0, WIDTH, HEIGHT, 6, 6);
    // Lamps are centred: (16 - 10) / 2 = 3, and their tops are at 3, 16 and 29.
    int x = (WIDTH - LAMP) / 2;
    for (int i = 0; i < 3; i++) {
      // draw(-1) matches no lamp, so all three are dark.
      g.setColor(i == lamp ? LIT[i] : DARK[i]);
      g.fillOval(x, GAP + i * (LAMP + GAP), LAMP, LAMP);
    }
    g.dispose();
    return img;
  }
}
