package de.syvalio.post.gui.listener;

import de.syvalio.types.wufi1d.CaseType;

import java.util.List;

/**
 * Told which cases the user selected.
 */
public interface CaseSelectionListener {

  /**
   * @param cases the selected cases in selection order, the first one is shown; empty for none
   */
  void casesSelected(List<CaseType> cases);
}
