package de.syvalio.bio.gui;

import de.syvalio.Translator;
import de.syvalio.bio.WUFIBioData;
import de.syvalio.bio.types.BioCaseType;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.post.data.ExpositionClass;
import de.syvalio.post.data.SignalModel;
import de.syvalio.post.gui.InputDialog;
import de.syvalio.post.gui.verifier.NumberVerifier;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.unit.UnitDescription;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Case dialog of a bio case: the generic case fields plus initial RH, substrate class and signal
 * model.
 */
public class SporeDialog extends InputDialog {

  private static final long serialVersionUID = 1L;

  private final JTextField tfRH = new JTextField(8);

  /**
   * The bounds 0 and 1 keep the initial RH a fraction, matching the unit NONE in its label and the
   * fractions the isopleth works with.
   */
  private final NumberVerifier verifier = new NumberVerifier(tfRH, 0, 1);

  private final JComboBox<SubstrateClass> cbSubstrateClass = new JComboBox<>(SubstrateClass.values());

  private final JComboBox<SignalModel> cbSignalModel = new JComboBox<>(BioSignalModel.getAll());

  /**
   * @param d the data of the case
   */
  public SporeDialog(final WUFIBioData d) {
    super(d);
    tfRH.setInputVerifier(verifier);
    addRow(Translator.translate("initial.rh") + " " + UnitDescription.unit(UnitDescription.NONE), tfRH);
    addRow(Translator.translate("substrate.class"), cbSubstrateClass);
    addRow(ExpositionClass.translation(), cbSignalModel);
  }

  @Override
  protected void load(final CaseType caseType) {
    super.load(caseType);
    if (caseType instanceof BioCaseType) {
      final BioCaseType bioCaseType = (BioCaseType) caseType;
      // Only a BioCaseType fills the extra rows; any other case type leaves them at their
      // defaults.
      tfRH.setText(verifier.getFormat().format(bioCaseType.getInitialPhi()));
      cbSubstrateClass.setSelectedItem(bioCaseType.substrateClassProperty().getValue());
      cbSignalModel.setSelectedItem(bioCaseType.getSignalModel());
    }
  }

  @Override
  protected boolean isInputValid() {
    // The RH check runs first, so the base checks are skipped while the RH text is rejected.
    return verifier.verify(tfRH) && super.isInputValid();
  }

  @Override
  protected void apply(final CaseType caseType) {
    if (caseType instanceof BioCaseType) {
      final BioCaseType bioCaseType = (BioCaseType) caseType;
      // The value is taken from the verifier rather than parsed from the text field here.
      bioCaseType.initialPhiProperty().set(verifier.getValue().doubleValue());
      bioCaseType.substrateClassProperty().setValue((SubstrateClass) cbSubstrateClass.getSelectedItem());
      bioCaseType.signalModelProperty().setValue((SignalModel) cbSignalModel.getSelectedItem());
    }
    // the climate rows go last: handing them over starts the calculation
    super.apply(caseType);
  }

  /**
   * Substrate classes 0 to 3; the ini file may rename them.
   */
  public enum SubstrateClass {
    CLASS_0(0, "substrate.class.0"),
    CLASS_I(1, "substrate.class.1"),
    CLASS_II(2, "substrate.class.2"),
    CLASS_III(3, "substrate.class.3");

    private final int id;

    /**
     * Not final so translatable can swap it; enum constants are shared, so a new key renames the
     * class everywhere at once.
     */
    private TranslationKey key;

    SubstrateClass(final int id, final String key) {
      this.id = id;
      this.key = new TranslationKey(key);
    }

    /**
     * @return the id (0 to 3)
     */
    public int id() {
      return id;
    }

    /**
     * Replaces the key of the display name.
     *
     * @param key the new key
     */
    public void translatable(final TranslationKey key) {
      this.key = key;
    }

    /**
     * @return the display name
     */
    public String translate() {
      return key.translate();
    }

    @Override
    public String toString() {
      // JComboBox shows toString, so the combo lists the translated names.
      return translate();
    }

    /**
     * @param id the id (0 to 3)
     * @return the class with that id
     */
    public static SubstrateClass parse(final int id) {
      for (final SubstrateClass substrateClass : values()) {
        if (substrateClass.id == id) {
          return substrateClass;
        }
      }
      // Ids outside 0 to 3 throw, which is how a bad stored substrate class surfaces when a case
      // is read.
      throw new IllegalArgumentException("unknown substrate class id " + id);
    }
  }
}
