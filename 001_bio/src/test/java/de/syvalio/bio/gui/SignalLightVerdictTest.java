package de.syvalio.bio.gui;

import static de.syvalio.bio.CaseRun.climate;
import static de.syvalio.bio.gui.SporeDialog.SubstrateClass.CLASS_I;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import de.syvalio.bio.CaseRun;
import de.syvalio.bio.WUFIBioProject;
import de.syvalio.post.data.SignalLight;
import de.syvalio.post.data.SignalModel;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JSplitPane;

import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.Test;

class SignalLightVerdictTest {

  private static int[] pixels(final Image img) {
    final BufferedImage b = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    b.createGraphics().drawImage(img, 0, 0, null);
    return b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
  }

  /** The lamp: background image of the pane's first (water content) chart. */
  private static Image lamp(final WUFIBioProject project, final CaseRun r) {
    final JSplitPane split = (JSplitPane) project.getResultsPane(r.data).getComponent(0);
    return ((ChartPanel) split.getTopComponent()).getChart().getBackgroundImage();
  }

  @Test
  void lampShowsVerdictOfEvaluationWindow() throws Exception {
    final WUFIBioProject project = new WUFIBioProject(null);
    try {
      final CaseRun wet = CaseRun.add(project, CLASS_I, 0.5).run(d -> d.setClimateData(climate(14 * 24, 25, 0.95)));
      final CaseRun dry = CaseRun.add(project, CLASS_I, 0.5).run(d -> d.setClimateData(climate(14 * 24, 20, 0.5)));
      final SignalLight light = new SignalLight();
      final SignalModel model = wet.data.getCaseType().getSignalModel();
      // two weeks of about 50 mm growth, taken to a year: index far above l2 -> red; no growth -> green
      assertArrayEquals(pixels(light.getImage(1, model.l2() + 1, model)), pixels(lamp(project, wet)));
      assertArrayEquals(pixels(light.getImage(1, 0, model)), pixels(lamp(project, dry)));
    } finally {
      project.deleteAll();
    }
  }
}
