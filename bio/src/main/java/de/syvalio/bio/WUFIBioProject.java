/*
 * Creates the bio-specific parts of a post-processing project. Each case becomes a BioData built
 * with the project's ini file, each result gets a BioResultsPane, and a case with data gets a
 * SporeDialog as its input dialog. The static block installs the bio ObjectFactory in PostProject
 * when this class initialises.
 */
package de.syvalio.bio;

import de.syvalio.bio.gui.BioResultsPane;
import de.syvalio.bio.gui.SporeDialog;
import de.syvalio.bio.types.ObjectFactory;
import de.syvalio.post.PostProject;
import de.syvalio.post.gui.InputDialog;
import de.syvalio.post.gui.ResultsPane;
import de.syvalio.post.util.IniFile;
import de.syvalio.types.wufi1d.CaseType;

import java.awt.Color;
import java.net.URL;

import javax.swing.ImageIcon;

public class WUFIBioProject extends PostProject<WUFIBioData> {

  private final IniFile ini;

  static {
    PostProject.OBJECTFACTORY = new ObjectFactory();
  }

  public WUFIBioProject(final IniFile ini) {
    super();
    this.ini = ini;
  }

  @Override
  protected WUFIBioData createData(CaseType caseType) {
    return new BioData(this.ini, caseType);
  }

  /* (non-Javadoc)
   * @see de.syvalio.post.PostProject#getIcon()
   */
  @Override
  protected ImageIcon getIcon() {
    ImageIcon icon = null;
    final URL imgURL = getClass().getResource("gui/res/icon_16.png");
    if (imgURL != null) {
      icon = new ImageIcon(imgURL);
    }
    return icon;
  }

  @Override
  protected ResultsPane createResultsPane(WUFIBioData d, String name, long time, Color seriesColor) {
    // The pane is wired up through BioData-specific calls, so any other data type is rejected
    // here.
    if (!(d instanceof BioData)) throw new IllegalStateException("data must be a BioData");
    final BioData wbData = (BioData) d;
    final BioResultsPane resultsPane = new BioResultsPane(wbData.getCaseType(), time, seriesColor);
    // The pane listens to spore and update events, and its growth and index datasets are passed to
    // the data through setDataset, which ties this pane's charts to this case.
    wbData.addSporeDataListener(resultsPane);
    wbData.addUpdateListener(resultsPane);
    wbData.setDataset(resultsPane.getDatasetGrowth(), resultsPane.getDatasetIndex());
    return resultsPane;
  }

  @Override
  protected InputDialog createInputDialog(WUFIBioData d) {
    InputDialog inputDialog;
    // Without data, a plain InputDialog is returned instead of a SporeDialog.
    if (d != null) {
      inputDialog = new SporeDialog(d);
    } else {
      inputDialog = new InputDialog();
    }
    return inputDialog;
  }
}
