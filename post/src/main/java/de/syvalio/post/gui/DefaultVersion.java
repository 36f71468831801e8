package de.syvalio.post.gui;

/**
 * Name and version of a program.
 */
public class DefaultVersion {

  /** Version shown when the classes don't come from a jar with a manifest. */
  private static final String FALLBACK = "dev";

  private final String name;

  private final Class<?> versionClass;

  /**
   * @param name         the program's name
   * @param versionClass a class whose jar manifest gives the version
   */
  public DefaultVersion(final String name, final Class<?> versionClass) {
    this.name = name;
    this.versionClass = versionClass;
  }

  public String getName() {
    return name;
  }

  /**
   * @return the Implementation-Version of the version class's package, or "dev" outside a jar
   */
  public String getVersion() {
    // getPackage may return null, and the version is null without a manifest entry; both give
    // "dev". It is read on every call.
    final Package p = versionClass.getPackage();
    final String version = p == null ? null : p.getImplementationVersion();
    return version == null ? FALLBACK : version;
  }
}
