/*
 * Project type bound to the WUFIBio root element with field access; the copy constructor passes
 * the source project on to the base class copy constructor.
 */
package de.syvalio.bio.types;

import de.syvalio.types.wufi1d.PostProjectType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "WUFIBio")
public class BioProjectType extends PostProjectType {

    public BioProjectType() {
    }

    public BioProjectType(PostProjectType projectType) {
        super(projectType);
    }
}
