package de.syvalio.post.gui;

import de.syvalio.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.ConfigListener;
import de.syvalio.post.PostData;
import de.syvalio.post.PostProject;
import de.syvalio.post.gui.listener.CaseSelectionListener;
import de.syvalio.post.types.WUFIPostType;
import de.syvalio.post.util.IniFile;
import de.syvalio.post.util.help.JavaHelp;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ComponentType;
import de.syvalio.types.wufi1d.PostProjectType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main window: a tree of project, component and cases beside the results of the selected cases,
 * with the menus File, Case, View and Help. The public methods do the work of the menu actions
 * without asking the user.
 *
 * @param <T> the program's data type
 */
public abstract class Main<T extends PostData> extends JFrame implements ActionListener, CaseSelectionListener {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(Main.class);

  private static final String FILE_NEW = "menus.file.new";
  private static final String FILE_OPEN = "menus.file.open";
  private static final String FILE_IMPORT = "menus.file.import";
  private static final String FILE_SAVE = "menus.file.save";
  private static final String FILE_SAVE_AS = "menus.file.saveas";
  private static final String FILE_EXIT = "menus.file.exit";
  private static final String CASE_NEW = "menus.case.new";
  private static final String CASE_EDIT = "menus.case.edit";
  private static final String CASE_DELETE = "menus.case.delete";
  private static final String VIEW_OPTIONS = "menus.view.options";
  private static final String HELP_HELP = "menus.help.help";
  private static final String HELP_ABOUT = "menus.help.about";

  /** Memory display refresh in ms. */
  private static final int STATUS_PERIOD = 2000;

  private final PostProject<T> postProject;

  private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

  private final DefaultMutableTreeNode componentNode = new DefaultMutableTreeNode();

  private final DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);

  private final JTree tree = new JTree(treeModel);

  private final JPanel resultsArea = new JPanel(new BorderLayout());

  private final JLabel statusBar = new JLabel();

  /**
   * A Swing timer, so it fires on the event thread every 2000 ms; dispose stops it.
   */
  private final Timer statusTimer = new Timer(STATUS_PERIOD, e -> updateStatusBar());

  /**
   * configChanged touches Swing, so it always runs on the event thread. It is kept as a field so
   * dispose removes the same listener.
   */
  private final ConfigListener configListener = () -> SwingUtilities.invokeLater(this::configChanged);

  private final JMenuItem editItem;

  private final JMenuItem deleteItem;

  /** The case whose pane is shown, null for none. */
  private T shown;

  /** The other selected cases, added to the shown one. */
  private final List<T> compared = new ArrayList<>();

  /**
   * Null for an untitled project, in which case Save asks for a file.
   */
  private File projectFile;

  public Main(final IniFile ini) {
    // first, so that the program's project class (and its object factory) is set up
    postProject = createPostProject(ini);

    // The hooks called from here on run before the subclass's own fields are initialized.
    JavaHelp.init(getHelpFileName());
    final List<Image> icons = getIcons();
    if (icons != null && !icons.isEmpty()) {
      setIconImages(icons);
    }

    final JMenuBar menuBar = new JMenuBar();
    final JMenu file = menu(menuBar, "menus.file");
    item(file, FILE_NEW);
    item(file, FILE_OPEN);
    item(file, FILE_IMPORT);
    file.addSeparator();
    item(file, FILE_SAVE);
    item(file, FILE_SAVE_AS);
    file.addSeparator();
    item(file, FILE_EXIT);
    final JMenu cases = menu(menuBar, "menus.case");
    item(cases, CASE_NEW);
    // Kept so they can be enabled only while a case is shown.
    editItem = item(cases, CASE_EDIT);
    deleteItem = item(cases, CASE_DELETE);
    item(menu(menuBar, "menus.view"), VIEW_OPTIONS);
    final JMenu help = menu(menuBar, "menus.help");
    item(help, HELP_HELP);
    item(help, HELP_ABOUT);
    setJMenuBar(menuBar);

    // Every case node goes under the component node.
    rootNode.add(componentNode);
    tree.setCellRenderer(new CaseRenderer());
    // Every selection change, by the user or by code, goes through casesSelected.
    tree.addTreeSelectionListener(e -> casesSelected(selectedCases()));
    final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), resultsArea);
    split.setDividerLocation(220);
    getContentPane().add(split, BorderLayout.CENTER);

    statusBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    getContentPane().add(statusBar, BorderLayout.SOUTH);
    getConfig().addConfigListener(configListener);
    // Called once now for the setting at start.
    configChanged();
    statusTimer.start();

    // Closing goes through exit, which may ask to save and can be cancelled.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent e) {
        exit();
      }
    });
    setSize(1000, 700);
    setLocationRelativeTo(null);
    updateLabels();
    updateCaseItems();
  }

  private JMenu menu(final JMenuBar bar, final String key) {
    final JMenu menu = new JMenu(Translator.translate(key));
    bar.add(menu);
    return menu;
  }

  private JMenuItem item(final JMenu menu, final String key) {
    final JMenuItem item = new JMenuItem(Translator.translate(key));
    // The translation key doubles as the action command that actionPerformed switches on, so the
    // keys must stay constants.
    item.setActionCommand(key);
    item.addActionListener(this);
    menu.add(item);
    return item;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    switch (e.getActionCommand()) {
      case FILE_NEW:
        if (askSaveChanges()) {
          newProject();
        }
        break;
      case FILE_OPEN:
        if (askSaveChanges()) {
          final File f = chooseFile(projectFilter(), false);
          if (f != null) {
            open(f);
          }
        }
        break;
      case FILE_IMPORT:
        // Importing only adds cases, so it doesn't ask about unsaved changes.
        importAction();
        break;
      case FILE_SAVE:
        save();
        break;
      case FILE_SAVE_AS:
        saveAs();
        break;
      case FILE_EXIT:
        exit();
        break;
      case CASE_NEW:
        newCase();
        break;
      case CASE_EDIT:
        if (shown != null) {
          editCase(shown);
        }
        break;
      case CASE_DELETE:
        // selectedData returns a new list, so deleteCase clearing the selection doesn't affect
        // this loop.
        for (final T d : selectedData()) {
          deleteCase(d);
        }
        break;
      case VIEW_OPTIONS:
        showModal(createOptionsDialog());
        break;
      case HELP_HELP:
        JavaHelp.setCurrentID(HELP_HELP, true);
        break;
      case HELP_ABOUT:
        showModal(createAboutDialog());
        break;
      default:
        logger.warn("unknown action {}", e.getActionCommand());
    }
  }

  // ---- work of the actions, without dialogs ----

  /**
   * @return the open project
   */
  public PostProject<T> getPostProject() {
    return postProject;
  }

  /**
   * @return the results pane shown, null for none
   */
  public ResultsPane getShownResultsPane() {
    return shown == null ? null : postProject.getResultsPane(shown);
  }

  /**
   * Replaces the project by an empty one.
   */
  public void newProject() {
    // The selection is cleared first, so added series leave the shown case before the cases go.
    clearSelection();
    postProject.deleteAll();
    // deleteAll set the changed flag, but an empty project counts as saved.
    postProject.resetHasProjectChanged();
    projectFile = null;
    rebuildTree();
  }

  /**
   * Replaces the project by the one in file; a file that can't be read leaves the project as it was.
   *
   * @throws IOException when the file can't be read
   */
  public void openProject(final File file) throws IOException {
    // Read and converted before anything is touched, so an exception here leaves the project as it
    // was.
    final PostProjectType project = createPostProjectType(read(file, PostProjectType.class, projectTypeClasses()));
    // The project is updated before its cases are loaded.
    updateProject(project);
    clearSelection();
    postProject.fromPostProjectType(project);
    projectFile = file;
    rebuildTree();
  }

  /**
   * Writes the project to file, which becomes the project's file.
   *
   * @throws IOException when the file can't be written
   */
  public void saveProject(final File file) throws IOException {
    final PostProjectType project = createPostProjectType(
        postProject.toPostProjectType(createProjectType(), createComponentType()));
    try {
      final Marshaller marshaller = JAXBContext.newInstance(projectTypeClasses()).createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      marshaller.marshal(project, file);
    } catch (final JAXBException e) {
      throw new IOException(file + ": " + e, e);
    }
    // Reset only after the file is written, so a failed write keeps the project marked changed.
    postProject.resetHasProjectChanged();
    projectFile = file;
    updateLabels();
  }

  /**
   * Adds the cases of all components of a file written by another program to the project.
   *
   * @throws IOException when the file can't be read
   */
  public void importFile(final File file) throws IOException {
    // The whole file is read first, so a file that can't be read adds no case. Each added case
    // marks the project changed.
    final WUFIPostType post = read(file, WUFIPostType.class, postTypeClasses());
    for (final ComponentType component : post.getComponent()) {
      for (final CaseType caseType : component.getCase()) {
        addCase(createCaseType(caseType));
      }
    }
  }

  /**
   * Adds a case to the project and the tree.
   *
   * @return its data
   */
  public T addCase(final CaseType caseType) {
    final T d = postProject.add(caseType);
    // allowsChildren is false, so case nodes are leaves.
    final DefaultMutableTreeNode node = new DefaultMutableTreeNode(d, false);
    d.setTreeNode(node);
    // insertNodeInto notifies the tree, which componentNode.add alone would not.
    treeModel.insertNodeInto(node, componentNode, componentNode.getChildCount());
    tree.expandPath(new TreePath(componentNode.getPath()));
    return d;
  }

  /**
   * Opens the input dialog of the case and shows the change in the tree.
   *
   * @return true when the dialog was applied
   */
  public boolean editCase(final T d) {
    final boolean applied = postProject.edit(d);
    if (applied && d.getTreeNode() != null) {
      treeModel.nodeChanged(d.getTreeNode());
    }
    return applied;
  }

  /**
   * Stops the case's calculation and removes it from the project and the tree.
   */
  public void deleteCase(final T d) {
    // Clearing the selection first takes the case's series out of the shown pane, and the case is
    // no longer shown or compared.
    clearSelection();
    postProject.delete(d);
    // A node without a parent was never inserted or is already gone.
    if (d.getTreeNode() != null && d.getTreeNode().getParent() != null) {
      treeModel.removeNodeFromParent(d.getTreeNode());
    }
  }

  /**
   * Creates a case, adds it, selects it and opens its input dialog.
   *
   * @return its data
   */
  public T newCase() {
    final CaseType caseType = createCaseType();
    if (caseType.getName() == null) {
      // Gives "Case 3" when two cases exist, with the word translated; a name may repeat after a
      // deletion.
      caseType.setName(Translator.translate("case") + " " + (postProject.getData().size() + 1));
    }
    final T d = addCase(caseType);
    // Selecting the case shows it through the selection listener before the dialog opens.
    tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) d.getTreeNode()).getPath()));
    // Cancel keeps the new case with its defaults.
    editCase(d);
    return d;
  }

  /**
   * Shows the first case's results pane with the other cases' series added to it.
   */
  @Override
  public void casesSelected(final List<CaseType> cases) {
    final List<T> selected = new ArrayList<>();
    for (final CaseType caseType : cases) {
      final T d = postProject.getData(caseType);
      // Unknown cases and duplicates are dropped, and the first one left is shown.
      if (d != null && !selected.contains(d)) {
        selected.add(d);
      }
    }
    final T first = selected.isEmpty() ? null : selected.get(0);
    final List<T> others = selected.size() > 1 ? selected.subList(1, selected.size()) : Collections.emptyList();
    // When the shown case changes, all its added cases are removed; otherwise only those no longer
    // selected. For example, A,B,C then A,C removes B from A and keeps C.
    for (final T d : new ArrayList<>(compared)) {
      if (first != shown || !others.contains(d)) {
        shown.removeData(d);
        compared.remove(d);
      }
    }
    shown = first;
    // Only newly selected cases are added, so compared never holds a case twice or the shown case.
    for (final T d : others) {
      if (!compared.contains(d)) {
        first.addData(d);
        compared.add(d);
      }
    }
    // Rebuilt on every change; an empty selection leaves the area blank.
    resultsArea.removeAll();
    final ResultsPane pane = getShownResultsPane();
    if (pane != null) {
      resultsArea.add(pane, BorderLayout.CENTER);
    }
    resultsArea.revalidate();
    resultsArea.repaint();
    updateCaseItems();
  }

  /**
   * Opens the project file, telling the user when that fails.
   */
  public void open(final File file) {
    try {
      openProject(file);
    } catch (final IOException e) {
      logger.error(e.getMessage(), e);
      showError("error.open", e);
    }
  }

  @Override
  public void dispose() {
    // The timer and config listener go first, so neither calls into a disposed frame.
    statusTimer.stop();
    getConfig().removeConfigListener(configListener);
    clearSelection();
    // Aborts every case's calculation.
    postProject.deleteAll();
    super.dispose();
  }

  // ---- dialogs ----

  private void importAction() {
    final File f = chooseFile(new FileNameExtensionFilter("XML", "xml"), false);
    if (f == null) {
      return;
    }
    try {
      importFile(f);
    } catch (final IOException e) {
      logger.error(e.getMessage(), e);
      showError("error.import", e);
    }
  }

  private boolean save() {
    if (projectFile == null) {
      return saveAs();
    }
    return save(projectFile);
  }

  private boolean saveAs() {
    File f = chooseFile(projectFilter(), true);
    if (f == null) {
      return false;
    }
    final String extension = getConfig().getProjectFileExtension();
    // The extension is appended with its leading dot when the name lacks it.
    if (!f.getName().endsWith(extension)) {
      f = new File(f.getPath() + extension);
    }
    return save(f);
  }

  private boolean save(final File f) {
    try {
      saveProject(f);
      return true;
    } catch (final IOException e) {
      logger.error(e.getMessage(), e);
      showError("error.save", e);
      return false;
    }
  }

  /**
   * Asks to save a changed project.
   *
   * @return true when the caller may go on, false when the user cancelled
   */
  private boolean askSaveChanges() {
    if (!postProject.hasProjectChanged()) {
      return true;
    }
    final int answer = JOptionPane.showConfirmDialog(this, Translator.translate("project.changed"),
        Translator.translate("menus.file.save"), JOptionPane.YES_NO_CANCEL_OPTION);
    // Yes goes on only when the save worked, so a cancelled Save As stops the caller.
    if (answer == JOptionPane.YES_OPTION) {
      return save();
    }
    // Cancel and closing the dialog both return false.
    return answer == JOptionPane.NO_OPTION;
  }

  private void exit() {
    if (askSaveChanges()) {
      // Disposed before exiting, so every case's calculation is aborted.
      dispose();
      System.exit(0);
    }
  }

  private File chooseFile(final FileNameExtensionFilter filter, final boolean save) {
    // Starts in the project file's folder; null gives the chooser's default folder.
    final JFileChooser chooser = new JFileChooser(projectFile == null ? null : projectFile.getParentFile());
    chooser.setFileFilter(filter);
    final int answer = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
    return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
  }

  private FileNameExtensionFilter projectFilter() {
    final String extension = getConfig().getProjectFileExtension();
    // The configured extension starts with a dot, which the filter must not get: ".ext" gives
    // "ext".
    return new FileNameExtensionFilter(defaultVersion().getName() + " (*" + extension + ")", extension.substring(1));
  }

  private void showModal(final JDialog dialog) {
    dialog.setModal(true);
    dialog.pack();
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
    // setVisible blocks while the modal dialog is open, and the dialog is disposed once it closes.
    dialog.dispose();
  }

  private void showError(final String key, final Exception e) {
    JOptionPane.showMessageDialog(this, Translator.translate(key) + "\n" + e.getMessage(),
        Translator.translate("error"), JOptionPane.ERROR_MESSAGE);
  }

  // ---- helpers ----

  /**
   * Reads a JAXB file whose root is of the given type.
   *
   * @throws IOException when the file can't be read or holds another root
   */
  private static <R> R read(final File file, final Class<R> type, final Class<?>[] classes) throws IOException {
    try {
      final Object o = JAXBContext.newInstance(classes).createUnmarshaller().unmarshal(file);
      // A root without @XmlRootElement comes wrapped in a JAXBElement; a root of another type
      // fails the cast and becomes an IOException.
      return type.cast(o instanceof JAXBElement ? ((JAXBElement<?>) o).getValue() : o);
    } catch (final JAXBException | ClassCastException e) {
      throw new IOException(file + ": " + e, e);
    }
  }

  private void clearSelection() {
    // Clearing the tree fires the listener only when something was selected, so the direct call
    // covers an empty selection.
    tree.clearSelection();
    casesSelected(Collections.emptyList());
  }

  private List<CaseType> selectedCases() {
    final List<CaseType> cases = new ArrayList<>();
    final TreePath[] paths = tree.getSelectionPaths();
    if (paths != null) {
      for (final TreePath path : paths) {
        final Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        // Root and component nodes hold strings and are skipped.
        if (o instanceof PostData) {
          cases.add(((PostData) o).getCaseType());
        }
      }
    }
    return cases;
  }

  private List<T> selectedData() {
    final List<T> selected = new ArrayList<>();
    // The shown case comes first, then the compared ones, and Delete removes them all.
    if (shown != null) {
      selected.add(shown);
    }
    selected.addAll(compared);
    return selected;
  }

  private void rebuildTree() {
    // Nodes are added without events, so the model is reloaded afterwards.
    componentNode.removeAllChildren();
    for (final T d : postProject.getData()) {
      final DefaultMutableTreeNode node = new DefaultMutableTreeNode(d, false);
      d.setTreeNode(node);
      componentNode.add(node);
    }
    treeModel.reload();
    tree.expandPath(new TreePath(componentNode.getPath()));
    updateLabels();
  }

  /**
   * Title, project and component names.
   */
  private void updateLabels() {
    final DefaultVersion version = defaultVersion();
    final String title = version.getName() + " " + version.getVersion();
    setTitle(projectFile == null ? title : title + " - " + projectFile.getName());
    rootNode.setUserObject(projectFile == null ? Translator.translate("project.untitled") : projectFile.getName());
    final String component = postProject.getComponentName();
    componentNode.setUserObject(component == null ? Translator.translate("component") : component);
    // The user objects were changed outside the model, so nodeChanged repaints them.
    treeModel.nodeChanged(rootNode);
    treeModel.nodeChanged(componentNode);
  }

  private void updateCaseItems() {
    editItem.setEnabled(shown != null);
    // Edit works on the shown case only; Delete works on the shown and the compared ones.
    deleteItem.setEnabled(shown != null);
  }

  /**
   * Shows the memory status bar while the configuration asks for it.
   */
  private void configChanged() {
    statusBar.setVisible(getConfig().showSystemInformation());
    updateStatusBar();
  }

  private void updateStatusBar() {
    if (!statusBar.isVisible()) {
      return;
    }
    final Runtime rt = Runtime.getRuntime();
    // Shifting by 20 turns bytes into MB: 536870912 >> 20 = 512. Used memory is allocated heap
    // minus free heap.
    final long used = (rt.totalMemory() - rt.freeMemory()) >> 20;
    statusBar.setText(Translator.translate("memory") + ": " + used + " MB / " + (rt.maxMemory() >> 20) + " MB");
  }

  /**
   * Shows cases by name with the project's case icon.
   */
  private final class CaseRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTreeCellRendererComponent(final JTree t, final Object value, final boolean sel,
        final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
      // Calling super first sets the selection colours and default icon; case nodes then get their
      // name and icon.
      super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
      final Object o = ((DefaultMutableTreeNode) value).getUserObject();
      if (o instanceof PostData) {
        setText(((PostData) o).getCaseType().getName());
        // Without a case icon the default icon stays.
        if (postProject.getCaseIcon() != null) {
          setIcon(postProject.getCaseIcon());
        }
      }
      return this;
    }
  }

  // ---- hooks of the program ----

  /** @return a new case of the program's type */
  protected abstract CaseType createCaseType();

  /** @return the program's case built from another program's case */
  protected abstract CaseType createCaseType(CaseType caseType);

  /** @return a new component */
  protected abstract ComponentType createComponentType();

  /** @return a new project of the program's type */
  protected abstract PostProjectType createProjectType();

  /** @return the project holding the cases; called first by the constructor */
  protected abstract PostProject<T> createPostProject(IniFile ini);

  /** @return the help set's resource name without ".hs" */
  protected abstract String getHelpFileName();

  /** @return the window icons */
  protected abstract List<Image> getIcons();

  /** @return the program's configuration */
  protected abstract Config getConfig();

  /** @return the options dialog, shown modal */
  protected abstract JDialog createOptionsDialog();

  /** @return the about dialog, shown modal */
  protected abstract JDialog createAboutDialog();

  /** @return the program's name and version */
  protected abstract DefaultVersion defaultVersion();

  /** @return the program's project built from a project read or to be written */
  protected abstract PostProjectType createPostProjectType(PostProjectType postProjectType);

  /** Updates a project read from a file before its cases are loaded. */
  protected abstract void updateProject(PostProjectType postProjectType);

  /** @return the JAXB classes of the project file */
  protected abstract Class<?>[] projectTypeClasses();

  /** @return the JAXB classes of the import file */
  protected abstract Class<?>[] postTypeClasses();
}
