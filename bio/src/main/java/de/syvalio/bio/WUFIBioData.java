/*
 * Extends the shared post-processing and core result interfaces with spore data. It adds listener
 * registration for water content, critical water content and growth updates, and a getIsoData
 * value for a substrate class and temperature. It also covers the mould growth and mould index
 * chart datasets, which setDataset takes and the getters expose.
 */
package de.syvalio.bio;

import de.syvalio.bio.gui.SporeDialog;
import de.syvalio.bio.types.BioCaseType;
import de.syvalio.bio.wufi1d.CoreData;
import de.syvalio.post.PostData;
import de.syvalio.post.gui.model.ResultsXYDataset;

public interface WUFIBioData extends PostData, CoreData {

  @Override
  BioCaseType getCaseType();

  void addSporeDataListener(SporeDataListener listener);

  void removeSporeDataListener(SporeDataListener listener);

  void removeSporeDataListeners();

  /**
   * @param substrateClass
   * @param temperature
   */
  double getIsoData(SporeDialog.SubstrateClass substrateClass, double temperature);

  /**
   * @param mouldGrowth
   * @param mouldIndex
   */
  void setDataset(ResultsXYDataset mouldGrowth, ResultsXYDataset mouldIndex);

  ResultsXYDataset getMouldGrowth();

  ResultsXYDataset getMouldIndex();

}
