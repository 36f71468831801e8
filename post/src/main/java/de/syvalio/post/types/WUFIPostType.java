package de.syvalio.post.types;

import de.syvalio.types.wufi1d.ComponentType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Cases handed over by another program: components with their cases and climate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WUFIPostType")
public class WUFIPostType {

  /**
   * Each component is written as its own "Component" element. The field is filled directly,
   * because access is by field.
   */
  @XmlElement(name = "Component")
  private final List<ComponentType> component = new ArrayList<>();

  public WUFIPostType() {
  }

  /**
   * @return the live list of components
   */
  public List<ComponentType> getComponent() {
    // Changes to this list go straight into what is written.
    return component;
  }
}
