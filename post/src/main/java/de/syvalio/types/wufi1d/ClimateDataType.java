/*
 * Holds one climate row as three doubles that JAXB reads and writes as the required attributes
 * time, te and rh of a Row element. CaseType copies rows through the three-argument constructor
 * and compares the climates of cases through equals.
 */
package de.syvalio.types.wufi1d;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One climate row: time [h], temperature [°C] and relative humidity [0..1].
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClimateDataType")
public class ClimateDataType {

  @XmlAttribute(name = "time", required = true)
  private double time;

  @XmlAttribute(name = "te", required = true)
  private double te;

  @XmlAttribute(name = "rh", required = true)
  private double rh;

  /**
   * JAXB needs the no-argument constructor to create a row before it fills the fields from the
   * attributes.
   */
  public ClimateDataType() {
  }

  public ClimateDataType(final double time, final double te, final double rh) {
    this.time = time;
    this.te = te;
    this.rh = rh;
  }

  /**
   * @return the time [h]
   */
  public double getTime() {
    return time;
  }

  /**
   * @return the temperature [°C]
   */
  public double getTe() {
    return te;
  }

  /**
   * @return the relative humidity [0..1]
   */
  public double getRh() {
    return rh;
  }

  public void setRh(final double rh) {
    this.rh = rh;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final ClimateDataType that = (ClimateDataType) o;
    // Double.compare makes NaN equal to NaN and tells 0.0 from -0.0, in line with the boxed values
    // hashed below, so equal rows hash alike.
    return Double.compare(that.time, time) == 0 && Double.compare(that.te, te) == 0
        && Double.compare(that.rh, rh) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hash(time, te, rh);
  }

  @Override
  public String toString() {
    // Time, temperature and humidity, separated by single blanks.
    return time + " " + te + " " + rh;
  }
}
