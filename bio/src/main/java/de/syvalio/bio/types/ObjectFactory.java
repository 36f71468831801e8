package de.syvalio.bio.types;

import de.syvalio.post.types.WUFIPostType;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.PostProjectType;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory extends de.syvalio.types.wufi1d.ObjectFactory {
	/**
	 * Empty namespace URI, matching the element declaration below.
	 */
	private final static QName _WUFIBio_QNAME = new QName("", "WUFI-Bio");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.syvalio.bio.types
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link BioCaseType }
	 */
	@Override
	public CaseType createCaseType() {
		return new BioCaseType();
	}

	/**
	 * Create an instance of {@link BioProjectType }
	 */
	@Override
	public PostProjectType createProjectType() {
		return new BioProjectType();
	}

	/**
	 * Create an instance of {@link WUFIPostType }
	 */
	public WUFIPostType createWUFIBioType() {
		// Returns the plain base type, not BioPostType.
		return new WUFIPostType();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link WUFIPostType }{@code >}}
	 */
	@XmlElementDecl(namespace = "", name = "WUFI-Bio")
	public JAXBElement<WUFIPostType> createWUFIBio(WUFIPostType value) {
		return new JAXBElement<WUFIPostType>(_WUFIBio_QNAME, WUFIPostType.class, null, value);
	}
}
