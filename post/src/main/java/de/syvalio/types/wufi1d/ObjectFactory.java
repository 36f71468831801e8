package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the objects of a project; programs override it to create their own case and project types.
 */
@XmlRegistry
public class ObjectFactory {

  public ObjectFactory() {
  }

  /**
   * Subclasses may return a subclass of CaseType here.
   */
  public CaseType createCaseType() {
    return new CaseType();
  }

  public PostProjectType createProjectType() {
    return new PostProjectType();
  }

  public ComponentType createComponentType() {
    return new ComponentType();
  }
}
