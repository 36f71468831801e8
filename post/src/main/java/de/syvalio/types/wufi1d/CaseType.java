package de.syvalio.types.wufi1d;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One case: name, colour, start date and climate rows. The XML is read and written through the getters
 * and setters; the JavaFX properties stay out of it.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(name = "CaseType", propOrder = {"name", "color", "startDate", "deprecatedInitialRH",
    "deprecatedSubstrateClassId", "climateRows"})
public class CaseType {

  // Each property knows its bean and name, so listeners can tell which one changed.
  private final StringProperty name = new SimpleStringProperty(this, "name");

  private final ObjectProperty<Color> color = new SimpleObjectProperty<>(this, "color");

  private final StringProperty startDate = new SimpleStringProperty(this, "startDate");

  // This holder is final and the list is never replaced; only its rows change.
  private final Data data = new Data();

  /**
   * Initial RH of old files (element "InitialRH"), null when absent; read but never written.
   */
  protected final ObjectProperty<Double> deprecated_initialPhi = new SimpleObjectProperty<>(this, "initialRH");

  /**
   * Substrate class id of old files (element "SubstrateClassId"), null when absent; read but never written.
   */
  protected final ObjectProperty<Integer> deprecated_substrateClass = new SimpleObjectProperty<>(this, "substrateClassId");

  public CaseType() {
  }

  /**
   * Copies the values; the copy gets its own climate list with copies of the rows.
   */
  public CaseType(final CaseType caseType) {
    setName(caseType.getName());
    setColor(caseType.getColor());
    setStartDate(caseType.getStartDate());
    // The rows are copied because ClimateDataType can be changed through setRh. Editing the copy
    // then leaves the original alone.
    data.observableItems().setAll(caseType.data.observableItems().stream()
        .map(r -> new ClimateDataType(r.getTime(), r.getTe(), r.getRh())).toArray(ClimateDataType[]::new));
    // The old values go with the copy, although they are never written.
    deprecated_initialPhi.set(caseType.deprecated_initialPhi.get());
    deprecated_substrateClass.set(caseType.deprecated_substrateClass.get());
  }

  public StringProperty nameProperty() {
    return name;
  }

  @XmlElement(name = "Name")
  public String getName() {
    return name.get();
  }

  public void setName(final String name) {
    this.name.set(name);
  }

  public ObjectProperty<Color> colorProperty() {
    return color;
  }

  /**
   * @return the colour of the case's series, written as "#rrggbb"
   */
  @XmlElement(name = "Color")
  @XmlJavaTypeAdapter(ColorAdapter.class)
  public Color getColor() {
    return color.get();
  }

  public void setColor(final Color color) {
    this.color.set(color);
  }

  public StringProperty startDateProperty() {
    return startDate;
  }

  /**
   * @return the calendar date of time 0 as "yyyy-MM-dd", or null for charts in hours
   */
  @XmlElement(name = "StartDate")
  public String getStartDate() {
    return startDate.get();
  }

  public void setStartDate(final String startDate) {
    this.startDate.set(startDate);
  }

  /**
   * @return the climate of the case
   */
  @XmlTransient
  public Data getData() {
    return data;
  }

  // JAXB uses these private accessors because they are annotated and access is by property.
  @XmlElementWrapper(name = "Climate")
  @XmlElement(name = "Row")
  private List<ClimateDataType> getClimateRows() {
    return data.observableItems();
  }

  private void setClimateRows(final List<ClimateDataType> rows) {
    // JAXB may fill the list from the getter and then hand that same list back. setAll on itself
    // would clear the list before copying, so it is skipped.
    if (rows != data.observableItems() && rows != data.observableItems().get()) {
      data.observableItems().setAll(rows);
    }
  }

  @XmlElement(name = "InitialRH")
  private Double getDeprecatedInitialRH() {
    // Returning null means the old element is never written. The setter still takes it in when
    // reading.
    return null;
  }

  private void setDeprecatedInitialRH(final Double value) {
    deprecated_initialPhi.set(value);
  }

  @XmlElement(name = "SubstrateClassId")
  private Integer getDeprecatedSubstrateClassId() {
    return null;
  }

  private void setDeprecatedSubstrateClassId(final Integer value) {
    deprecated_substrateClass.set(value);
  }

  /**
   * Compares name, colour, start date and climate rows.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final CaseType that = (CaseType) o;
    // The old InitialRH and SubstrateClassId values are left out, so cases that differ only there
    // are equal. The rows are compared with ClimateDataType.equals.
    return Objects.equals(getName(), that.getName()) && Objects.equals(getColor(), that.getColor())
        && Objects.equals(getStartDate(), that.getStartDate())
        && Objects.equals(data.observableItems().get(), that.data.observableItems().get());
  }

  @Override
  public int hashCode() {
    // Built from the same values as equals. Those values can change, so the hash changes when a
    // case is edited.
    return Objects.hash(getName(), getColor(), getStartDate(), data.observableItems().get());
  }

  /**
   * The climate rows of a case.
   */
  public static class Data {

    private final ListProperty<ClimateDataType> items = new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * @return the climate rows; the list is never null
     */
    public ListProperty<ClimateDataType> observableItems() {
      return items;
    }
  }

  /**
   * Writes a colour as "#rrggbb".
   */
  public static class ColorAdapter extends XmlAdapter<String, Color> {

    @Override
    public Color unmarshal(final String v) {
      // Color.decode throws NumberFormatException on text it cannot read. The decoded colour is
      // always opaque.
      return v == null ? null : Color.decode(v.trim());
    }

    @Override
    public String marshal(final Color c) {
      // Alpha is dropped. For example, Color(255, 128, 0) gives "#ff8000".
      return c == null ? null : String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }
  }
}
