/*
 * Adds a mould growth rate unit, keyed mould.growth.rate and shown in mm, to the shared unit
 * descriptions.
 */
package de.syvalio.bio.gui;

import de.syvalio.unit.DefaultUnitDescription;
import de.syvalio.unit.IUnitDescription;
import de.syvalio.unit.UnitDescription;

public class BioUnitDescription extends UnitDescription {
  public static final IUnitDescription MOULD_GROWTH = new DefaultUnitDescription("mould.growth.rate", "mm"); //$NON-NLS-1$ //$NON-NLS-2$
}
