/*
 * Main window of WUFIBio, filling in the hooks of the shared post-processing Main so that it works
 * with bio types. New case, component and project types come from the shared
 * PostProject.OBJECTFACTORY, while existing case and project types are wrapped in BioCaseType and
 * BioProjectType. The constructor passes the ini file to the base, and createPostProject hands it
 * to each new WUFIBioProject. Settings, options, about, help, version and icons come from their
 * bio counterparts, and the class lists name the bio project and post types for the base.
 */
package de.syvalio.bio.gui;

import de.syvalio.bio.BioConfig;
import de.syvalio.bio.WUFIBioData;
import de.syvalio.bio.WUFIBioProject;
import de.syvalio.bio.gui.res.ResBundle;
import de.syvalio.bio.types.BioCaseType;
import de.syvalio.bio.types.BioPostType;
import de.syvalio.bio.types.BioProjectType;
import de.syvalio.post.PostProject;
import de.syvalio.post.gui.DefaultVersion;
import de.syvalio.post.gui.ImageLoader;
import de.syvalio.post.gui.listener.CaseSelectionListener;
import de.syvalio.post.util.IniFile;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ComponentType;
import de.syvalio.types.wufi1d.PostProjectType;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;

public class Main extends de.syvalio.post.gui.Main<WUFIBioData> implements ActionListener, CaseSelectionListener {

  private static final long serialVersionUID = 4361337308105266445L;

  @Override
  protected CaseType createCaseType() {
    return WUFIBioProject.OBJECTFACTORY.createCaseType();
  }

  @Override
  protected CaseType createCaseType(final CaseType caseType) {
    return new BioCaseType(caseType);
  }

  @Override
  protected ComponentType createComponentType() {
    return WUFIBioProject.OBJECTFACTORY.createComponentType();
  }

  @Override
  protected PostProjectType createProjectType() {
    return WUFIBioProject.OBJECTFACTORY.createProjectType();
  }

  @Override
  protected PostProject<WUFIBioData> createPostProject(final IniFile ini) {
    return new WUFIBioProject(ini);
  }

  @Override
  protected String getHelpFileName() {
    return "help/WUFIBioHelp";
  }

  @Override
  protected List<Image> getIcons() {
    // Icons are looked up in the package of ResBundle.
    return ImageLoader.getIcons(ResBundle.class.getPackage());
  }

  public Main(final IniFile ini) {
    super(ini);
  }

  @Override
  protected BioConfig getConfig() {
    return BioConfig.getInstance();
  }

  @Override
  protected JDialog createOptionsDialog() {
    return new Options();
  }

  @Override
  protected JDialog createAboutDialog() {
    return new About();
  }

  @Override
  protected DefaultVersion defaultVersion() {
    return Version.getInstance();
  }

  @Override
  protected PostProjectType createPostProjectType(PostProjectType postProjectType) {
    return new BioProjectType(postProjectType);
  }

  @Override
  protected void updateProject(PostProjectType postProjectType) {
    // nothing to do
  }

  @Override
  protected Class<?>[] projectTypeClasses() {
    return new Class<?>[]{BioProjectType.class, BioCaseType.class};
  }

  @Override
  protected Class<?>[] postTypeClasses() {
    return new Class<?>[]{BioPostType.class};
  }

}
