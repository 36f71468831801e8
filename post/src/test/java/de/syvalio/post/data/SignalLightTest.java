/*
 * Tests that SignalLight picks one of three distinct lamp images by comparing a value with the two
 * limits of a SignalModel, and the dark image of none() otherwise. Images are compared pixel by
 * pixel, so the tests do not depend on whether getImage returns the same object twice.
 */
package de.syvalio.post.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SignalLightTest {

  private final SignalLight light = new SignalLight();

  private static int[] pixels(Image img) {
    // Drawing into a fresh TYPE_INT_ARGB buffer gives every image the same pixel layout, so their
    // getRGB arrays can be compared with Arrays.equals.
    BufferedImage b = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    b.createGraphics().drawImage(img, 0, 0, null);
    return b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
  }

  private static boolean same(Image a, Image b) {
    return Arrays.equals(pixels(a), pixels(b));
  }

  @Test
  void lampFollowsLimitsOfModel() {
    // INTERIOR: l1 = 1, l2 = 4
    Image green = light.getImage(8760, 0.5, SignalModel.INTERIOR);
    Image yellow = light.getImage(8760, 2, SignalModel.INTERIOR);
    Image red = light.getImage(8760, 5, SignalModel.INTERIOR);
    // A value equal to a limit still shows the lower lamp: 1 is green and 4 is yellow under
    // INTERIOR. A time of 100 instead of 8760 does not change the colour.
    assertTrue(same(green, light.getImage(100, 1, SignalModel.INTERIOR)));
    assertTrue(same(yellow, light.getImage(100, 4, SignalModel.INTERIOR)));
    assertTrue(same(red, light.getImage(100, 50, SignalModel.INTERIOR)));
    assertFalse(same(green, yellow));
    assertFalse(same(yellow, red));
    assertFalse(same(green, red));
    for (Image img : new Image[] {green, yellow, red}) {
      assertFalse(same(img, light.none()));
      assertEquals(light.none().getWidth(null), img.getWidth(null));
      assertEquals(light.none().getHeight(null), img.getHeight(null));
    }
    // OTHER: l1 = 2, so 1.5 is still green there
    assertTrue(same(green, light.getImage(8760, 1.5, SignalModel.OTHER)));
  }

  @Test
  void darkWithoutModelTimeOrLimits() {
    // The light stays dark for a missing model, for a time of 0, and for NONE, even though 5 lies
    // below NONE's first limit of Double.MAX_VALUE.
    assertTrue(same(light.none(), light.getImage(8760, 5, null)));
    assertTrue(same(light.none(), light.getImage(0, 5, SignalModel.INTERIOR)));
    assertTrue(same(light.none(), light.getImage(8760, 5, SignalModel.NONE)));
  }
}
