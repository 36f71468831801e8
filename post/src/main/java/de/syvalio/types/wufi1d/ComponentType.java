/*
 * Maps a component for JAXB: its Name element followed by one Case element per CaseType, read and
 * written straight through the fields.
 */
package de.syvalio.types.wufi1d;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A named group of cases.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComponentType", propOrder = {"name", "_case"})
public class ComponentType {

  @XmlElement(name = "Name")
  private String name;

  // Starts as an empty list rather than null, so getCase can be added to at once.
  @XmlElement(name = "Case")
  private List<CaseType> _case = new ArrayList<>();

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  /**
   * @return the live list of cases
   */
  public List<CaseType> getCase() {
    return _case;
  }
}
