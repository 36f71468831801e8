/*
 * Root XML element WUFI-Bio carrying the inherited WUFIPostType content.
 */
package de.syvalio.bio.types;

import de.syvalio.post.types.WUFIPostType;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "WUFI-Bio")
public class BioPostType extends WUFIPostType {
}
