package org.jfree.chart.renderer.xy;

/**
 * Draws each series as a line and marks every n-th item with the series shape, e.g. each year
 * with n = 8760 hours.
 */
public class WUFIXYItemRenderer extends XYLineAndShapeRenderer {

  private static final long serialVersionUID = -1735541652790424434L;

  private int highlight;

  public WUFIXYItemRenderer() {
    // Lines on, shapes off, so by default only items picked by the highlight rule get a shape.
    super(true, false);
  }

  /**
   * @param n mark the items n, 2n, 3n, ...; 0 marks none
   */
  public void setHighlight(int n) {
    this.highlight = n;
    fireChangeEvent();
  }

  @Override
  public boolean getItemShapeVisible(int series, int item) {
    // Item 0 is never marked: with n = 8760 marks fall on 8760, 17520, ...; all others follow the
    // superclass flags.
    if (highlight > 0 && item > 0 && item % highlight == 0) {
      return true;
    }
    return super.getItemShapeVisible(series, item);
  }
}
