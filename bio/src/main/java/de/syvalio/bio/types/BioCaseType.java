/*
 * Extends the base case type with three observable settings (initial phi, substrate class and
 * signal model) and binds them to XML through their getter and setter pairs. Each new instance
 * takes its starting values from the BioConfig singleton. The copy constructor copies these values
 * from another BioCaseType, then lets any old-format values inherited from the base override them.
 * equals and hashCode take the three values into account.
 */
package de.syvalio.bio.types;

import de.syvalio.bio.BioConfig;
import de.syvalio.bio.gui.SporeDialog;
import de.syvalio.post.data.SignalModel;
import de.syvalio.types.wufi1d.CaseType;

import java.util.Objects;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(name = "BioCaseType", propOrder = {})
public class BioCaseType extends CaseType {
    // Any change to the serialized form of the fields needs this number raised to match.
    private static final long serialVersionUID = 2L;

    // Each field reads the configuration once, when the object is built, so later changes to
    // BioConfig leave existing cases unchanged.
    private final DoubleProperty initialPhi = new SimpleDoubleProperty(BioConfig.getInstance().getInitialRHValue().doubleValue());
    private final Property<SporeDialog.SubstrateClass> substrateClass = new SimpleObjectProperty<>(BioConfig.getInstance().getSubstrateClass());
    private final Property<SignalModel> signalModel = new SimpleObjectProperty<>(BioConfig.getInstance().getSignalModel());

    public BioCaseType() {
        super();
    }

    public BioCaseType(CaseType caseType) {
        super(caseType);

        // A plain CaseType source has none of these values, so the defaults from BioConfig stay in
        // place.
        if (caseType instanceof BioCaseType) {
            BioCaseType ct = (BioCaseType) caseType;
            this.initialPhi.set(ct.initialPhi.get());
            this.substrateClass.setValue(ct.substrateClass.getValue());
            this.signalModel.setValue(ct.signalModel.getValue());
        }

        // convert old format
        Double initialPhi = deprecated_initialPhi.getValue();
        // This runs after the copy above, so a non-null old-format value wins over the copied one.
        if (initialPhi != null) {
            this.initialPhi.set(initialPhi);
        }

        Integer substrateClass = deprecated_substrateClass.getValue();
        if (substrateClass != null) {
            // The old format stores the substrate class as an integer, so it is mapped to the enum
            // here, just as setSubstrateClass does.
            this.substrateClass.setValue(SporeDialog.SubstrateClass.parse(substrateClass));
        }
    }

    public DoubleProperty initialPhiProperty() {
        return initialPhi;
    }

    // With property access, JAXB reads and writes this value through the getInitialPhi and
    // setInitialPhi pair.
    @XmlElement(name = "InitialPhi", required = true)
    public double getInitialPhi() {
        return initialPhi.get();
    }

    public void setInitialPhi(double value) {
        initialPhi.setValue(value);
    }

    public Property<SporeDialog.SubstrateClass> substrateClassProperty() {
        return substrateClass;
    }

    @XmlElement(name = "SubstrateClass", required = true)
    public int getSubstrateClass() {
        // The enum is written as its integer id and read back through parse in the setter, so the
        // two must map to each other; a null substrate class makes this call throw
        // NullPointerException.
        return substrateClass.getValue().id();
    }

    public void setSubstrateClass(int value) {
        substrateClass.setValue(SporeDialog.SubstrateClass.parse(value));
    }

    @XmlElement(name = "SignalModel")
    public SignalModel getSignalModel() {
        return signalModel.getValue();
    }

    public Property<SignalModel> signalModelProperty() {
        return signalModel;
    }

    public void setSignalModel(SignalModel signalModel) {
        this.signalModel.setValue(signalModel);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BioCaseType)) return false;
        if (!super.equals(o)) return false;
        BioCaseType that = (BioCaseType) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
        return Double.compare(that.getInitialPhi(), getInitialPhi()) == 0 && Objects.equals(
                getSignalModel(), that.getSignalModel()) && Objects
                .equals(substrateClass.getValue(), that.substrateClass.getValue());
    }

    @Override
    public int hashCode() {
        // The substrate class is hashed by its integer id, while equals compares the enum values.
        return Objects.hash(super.hashCode(), getInitialPhi(), getSubstrateClass(), getSignalModel());
    }
}
