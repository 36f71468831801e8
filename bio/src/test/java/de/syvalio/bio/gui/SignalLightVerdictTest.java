package de.syvalio.bio.gui;

import static de.syvalio.bio.CaseRun.climate;
import static de.syvalio.bio.gui.SporeDialog.SubstrateClass.CLASS_I;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.Translator;
import de.syvalio.bio.CaseRun;
import de.syvalio.bio.WUFIBioProject;
import de.syvalio.bio.gui.translation.GuiBundle;
import de.syvalio.post.data.SignalLight;
import de.syvalio.post.data.SignalModel;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.Test;

class SignalLightVerdictTest {

  /**
   * Drawn into an ARGB buffer so two lamps compare by their pixels, not as objects.
   */
  private static int[] pixels(final Image img) {
    final BufferedImage b = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    b.createGraphics().drawImage(img, 0, 0, null);
    return b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
  }

  /** The pane's first (water content) chart, whose background image is the lamp. */
  private static ChartPanel top(final WUFIBioProject project, final CaseRun r) {
    return (ChartPanel) ((JSplitPane) project.getResultsPane(r.data).getComponent(0)).getTopComponent();
  }

  private static Image lamp(final WUFIBioProject project, final CaseRun r) {
    return top(project, r).getChart().getBackgroundImage();
  }

  @Test
  void lampShowsVerdictOfEvaluationWindow() throws Exception {
    Translator.registerBundle(GuiBundle.class); // as the start does
    final WUFIBioProject project = new WUFIBioProject(null);
    try {
      final CaseRun wet = CaseRun.add(project, CLASS_I, 0.5).run(d -> d.setClimateData(climate(14 * 24, 25, 0.95)));
      final CaseRun dry = CaseRun.add(project, CLASS_I, 0.5).run(d -> d.setClimateData(climate(14 * 24, 20, 0.5)));
      final SignalLight light = new SignalLight();
      final SignalModel model = wet.data.getCaseType().getSignalModel();
      // two weeks of about 50 mm growth, taken to a year: index far above l2 -> red; no growth -> green
      assertArrayEquals(pixels(light.getImage(1, model.l2() + 1, model)), pixels(lamp(project, wet)));
      // No growth gives index 0, the green lamp.
      assertArrayEquals(pixels(light.getImage(1, 0, model)), pixels(lamp(project, dry)));

      // the pointer held over the lamp: the panel's tooltip tells the verdict's mould index
      final ChartPanel panel = top(project, dry);
      // At (5, 5) the pointer is over the lamp in the chart's corner.
      final MouseEvent move = new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false);
      final JFrame frame = new JFrame(); // in a window, as in the main window, the panel has graphics to draw on
      SwingUtilities.invokeAndWait(() -> {
        frame.add(project.getResultsPane(dry.data));
        frame.pack();
        panel.dispatchEvent(move);
      });
      frame.dispose();
      // String.valueOf turns a missing tooltip into "null", so the check fails instead of
      // throwing; the same %.2f format gives the decimal separator of the default locale.
      assertTrue(String.valueOf(panel.getToolTipText(move)).contains("Mould index: " + String.format("%.2f", 0.0)));
    } finally {
      // In finally, so the cases leave the project even when an assertion fails.
      project.deleteAll();
    }
  }
}
