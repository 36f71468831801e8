/*
 * Provides one eagerly created DefaultVersion instance for this application through getInstance;
 * the constructor is private.
 */
package de.syvalio.bio.gui;

import de.syvalio.post.gui.DefaultVersion;

public class Version extends DefaultVersion {
	private static final Version instance = new Version("WUFI® Bio", Version.class); //$NON-NLS-1$

	private Version(String name, Class<? extends DefaultVersion> versionClass) {
		super(name, versionClass);
	}
	
	public static Version getInstance()
	{
		return instance;
	}
}
