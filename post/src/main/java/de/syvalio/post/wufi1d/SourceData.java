package de.syvalio.post.wufi1d;

/**
 * A moisture or heat source inside the grid.
 */
public interface SourceData {

  double getValue();

  int getModel();

  int getType();

  int getBid();

  double getXpos();

  double getWidth();
}
