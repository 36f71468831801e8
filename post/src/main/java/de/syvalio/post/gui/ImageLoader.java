package de.syvalio.post.gui;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the window icons of a program.
 */
public final class ImageLoader {

  private static final Logger logger = LoggerFactory.getLogger(ImageLoader.class);

  private static final int[] SIZES = {16, 24, 32, 48, 64, 128, 256};

  private ImageLoader() {
    // hide constructor
  }

  /**
   * @param p the package whose folder holds the icons
   * @return the images of the files icon_&lt;size&gt;.png (16 to 256) that exist in that folder
   */
  public static List<Image> getIcons(final Package p) {
    // Resource path of the package: de.syvalio.post gives de/syvalio/post/icon_16.png.
    final String folder = p.getName().replace('.', '/');
    final List<Image> icons = new ArrayList<>();
    for (final int size : SIZES) {
      // Goes through this class's loader, so the icons must be visible to it; names there take no
      // leading slash.
      final URL url = ImageLoader.class.getClassLoader().getResource(folder + "/icon_" + size + ".png");
      if (url == null) {
        continue;
      }
      try {
        final Image image = ImageIO.read(url);
        // ImageIO.read returns null for a format it has no reader for, and that size is skipped.
        if (image != null) {
          icons.add(image);
        }
      } catch (final IOException e) {
        // A bad file costs only its own size, and the list may end up empty.
        logger.warn("cannot read icon {}: {}", url, e.getMessage());
      }
    }
    return icons;
  }
}
