package de.syvalio.types.wufi1d;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A project: components with their cases.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PostProjectType")
public class PostProjectType {

  @XmlElement(name = "Component")
  private List<ComponentType> component = new ArrayList<>();

  public PostProjectType() {
  }

  /**
   * Takes over the components of the given project (the same component objects), e.g. to save them
   * under another root element.
   */
  public PostProjectType(final PostProjectType projectType) {
    // The list is new, so adding or removing components leaves the given project alone. The
    // components themselves are shared, so editing one changes both.
    component.addAll(projectType.getComponent());
  }

  /**
   * @return the live list of components
   */
  public List<ComponentType> getComponent() {
    return component;
  }
}
