package de.syvalio.post;

import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.util.List;

import javax.swing.tree.MutableTreeNode;

/**
 * The data and calculation of one case, as the framework sees it.
 */
public interface PostData {

  /**
   * @return the case of record
   */
  CaseType getCaseType();

  /**
   * Stops a running calculation.
   */
  void abortCalculation();

  /**
   * Shows the results of another case beside these.
   */
  void addData(PostData data);

  /**
   * Removes the results of another case added with {@link #addData(PostData)}.
   */
  void removeData(PostData data);

  /**
   * Removes all added cases and stops the calculation.
   */
  void removeAllData();

  /**
   * Called by PostProject.delete after removeAllData, just before the data leaves the project.
   */
  void removeListeners();

  void removeUpdateListeners();

  /**
   * @return true when the case differs from the one last saved
   */
  boolean hasProjectChanged();

  /**
   * Marks the current case as saved.
   */
  void resetHasProjectChanged();

  /**
   * Main sets this whenever it builds a tree node for the case, so it is null before then.
   */
  MutableTreeNode getTreeNode();

  void setTreeNode(MutableTreeNode treeNode);

  /**
   * @return true when the case has climate rows
   */
  boolean isClimateAssigned();

  /**
   * Replaces the climate rows, which starts the calculation.
   */
  void setClimateData(List<ClimateDataType> data);

  /**
   * PostProject.add hands a copy of this list back to setClimateData once the results pane
   * listens.
   */
  List<ClimateDataType> getClimateData();
}
