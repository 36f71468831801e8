package de.syvalio.post;

import de.syvalio.post.gui.InputDialog;
import de.syvalio.post.gui.ResultsPane;
import de.syvalio.post.util.Formats;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ComponentType;
import de.syvalio.types.wufi1d.ObjectFactory;
import de.syvalio.types.wufi1d.PostProjectType;

import java.awt.Color;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The cases of one project, each with its data and its results pane.
 *
 * @param <T> the program's data type
 */
public abstract class PostProject<T extends PostData> {

  private static final Logger logger = LoggerFactory.getLogger(PostProject.class);

  /** Factory of the JAXB types; a program installs its own. */
  public static ObjectFactory OBJECTFACTORY = new ObjectFactory();

  /** Colours given in turn to cases that have none. */
  private static final Color[] COLORS = {
      Color.BLUE, Color.RED, new Color(0, 150, 0), Color.MAGENTA, Color.ORANGE, Color.CYAN.darker(), Color.GRAY};

  /**
   * Keeps the order of adding, which getData, toPostProjectType and the tree all follow.
   */
  private final List<T> data = new ArrayList<>();

  /**
   * Keyed by identity, so two data that are equal still get a pane each.
   */
  private final Map<T, ResultsPane> panes = new IdentityHashMap<>();

  private String componentName;

  /** Cases were added or deleted since the last reset. */
  private boolean changed;

  private ImageIcon icon;

  /**
   * Counts only the cases that came without a colour, so the eighth such case gets blue again.
   */
  private int colorIndex;

  /**
   * Adds a case: creates its data, then its results pane.
   *
   * @param caseType the case; the data may wrap it, {@code data.getCaseType()} is the case of record
   * @return the new data
   */
  public T add(final CaseType caseType) {
    // The colour is set before createData, because the pane takes it from the case of record.
    if (caseType.getColor() == null) {
      caseType.setColor(COLORS[colorIndex++ % COLORS.length]);
    }
    // The pane is built from d.getCaseType() rather than caseType, because the data may wrap the
    // case.
    final T d = createData(caseType);
    final CaseType ct = d.getCaseType();
    panes.put(d, createResultsPane(d, ct.getName(), startTime(ct), ct.getColor()));
    if (d.isClimateAssigned()) {
      // the pane takes the climate from its change: hand it over again now that the pane listens
      d.setClimateData(new ArrayList<>(d.getClimateData()));
    }
    // The data is listed only after its pane exists, so every listed case has a results pane.
    data.add(d);
    changed = true;
    return d;
  }

  /**
   * Opens the input dialog of the case.
   *
   * @return true when the user applied the dialog
   */
  public boolean edit(final T d) {
    return createInputDialog(d).showDialog(d.getCaseType());
  }

  /**
   * Stops the case's calculation and removes it.
   */
  public void delete(final T d) {
    // The calculation is stopped before the added cases and listeners are removed.
    d.abortCalculation();
    d.removeAllData();
    d.removeListeners();
    d.removeUpdateListeners();
    data.remove(d);
    panes.remove(d);
    changed = true;
  }

  /**
   * Deletes all cases.
   */
  public void deleteAll() {
    // Loops over a copy, because delete removes from data while the loop runs.
    for (final T d : new ArrayList<>(data)) {
      delete(d);
    }
  }

  /**
   * @return the cases' data in the order added
   */
  public List<T> getData() {
    return Collections.unmodifiableList(data);
  }

  /**
   * @return the data whose case of record is caseType, or null
   */
  public T getData(final CaseType caseType) {
    for (final T d : data) {
      // Compares by identity, so an equal case that is another object finds nothing.
      if (d.getCaseType() == caseType) {
        return d;
      }
    }
    return null;
  }

  /**
   * @return the results pane of the data, or null
   */
  public ResultsPane getResultsPane(final T d) {
    return panes.get(d);
  }

  /**
   * @return the icon of a case in the tree, may be null
   */
  public ImageIcon getCaseIcon() {
    // A null icon isn't cached, so getIcon is asked again on every call.
    if (icon == null) {
      icon = getIcon();
    }
    return icon;
  }

  /**
   * @return the name of the project's component, may be null
   */
  public String getComponentName() {
    return componentName;
  }

  /**
   * Fills project with one component holding the cases of record.
   *
   * @return project
   */
  public PostProjectType toPostProjectType(final PostProjectType project, final ComponentType component) {
    component.setName(componentName);
    // Both lists are cleared, so the same project and component objects can be filled again on
    // each save.
    component.getCase().clear();
    for (final T d : data) {
      component.getCase().add(d.getCaseType());
    }
    project.getComponent().clear();
    // However many components were read, only one is written, holding all cases.
    project.getComponent().add(component);
    return project;
  }

  /**
   * Replaces all cases by the cases of all components of project.
   */
  public void fromPostProjectType(final PostProjectType project) {
    deleteAll();
    componentName = null;
    for (final ComponentType component : project.getComponent()) {
      // The first component with a name gives the component name, and later names are dropped.
      if (componentName == null) {
        componentName = component.getName();
      }
      for (final CaseType caseType : component.getCase()) {
        add(caseType);
      }
    }
    // This comes last, because every add set changed.
    resetHasProjectChanged();
  }

  /**
   * @return true when a case was added, deleted or changed since the last reset
   */
  public boolean hasProjectChanged() {
    // Checks its own flag first; the cases report edits made to themselves.
    if (changed) {
      return true;
    }
    for (final T d : data) {
      if (d.hasProjectChanged()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Marks the project as saved.
   */
  public void resetHasProjectChanged() {
    changed = false;
    for (final T d : data) {
      d.resetHasProjectChanged();
    }
  }

  /**
   * Gives 0 for no date or one that doesn't parse, and createResultsPane then charts in hours.
   */
  private static long startTime(final CaseType caseType) {
    final String startDate = caseType.getStartDate();
    if (startDate == null || startDate.isEmpty()) {
      return 0;
    }
    try {
      return Formats.getDateFormat().parse(startDate).getTime();
    } catch (final ParseException e) {
      logger.warn("case {}: bad start date {}", caseType.getName(), startDate);
      return 0;
    }
  }

  /**
   * @return the data of the case
   */
  protected abstract T createData(CaseType caseType);

  /**
   * @return the icon of a case in the tree, or null
   */
  protected abstract ImageIcon getIcon();

  /**
   * @param d           the case's data
   * @param name        the case's name
   * @param time        the start time in ms since 1970, 0 for a chart in hours
   * @param seriesColor the case's colour
   * @return the pane showing the case's results
   */
  protected abstract ResultsPane createResultsPane(T d, String name, long time, Color seriesColor);

  /**
   * @param d the case's data, may be null
   * @return the dialog editing the case
   */
  protected abstract InputDialog createInputDialog(T d);
}
