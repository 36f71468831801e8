package de.syvalio.post;

import de.syvalio.post.data.SignalModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user's settings: {@link Properties} stored as XML in
 * <code>${user.home}/&lt;getConfigSubDir()&gt;/&lt;getConfigFileName()&gt;</code>. The file is read when
 * the configuration is created and written by {@link #storeConfig()} unless auto-save is off.
 */
public abstract class Config {

  /**
   * The configuration of the program; the subclass sets it.
   */
  protected static Config instance;

  /**
   * Numbers in the file are written in this format, so that the file reads the same in any locale.
   */
  public static final NumberFormat USFormat = NumberFormat.getNumberInstance(Locale.US);

  /**
   * Numbers shown to the user.
   */
  public static final NumberFormat LocalFormat = NumberFormat.getNumberInstance();

  public static final String NEWLINE = System.lineSeparator();

  private static final String INITIAL_AXIS = "InitialAxis";

  private static final String SHOW_SYSTEM_INFORMATION = "ShowSystemInformation";

  private static final String SIGNAL_MODEL = "SignalModel";

  private static final Logger logger = LoggerFactory.getLogger(Config.class);

  protected final Properties p = new Properties();

  /**
   * A concurrent queue lets listeners be added or removed while storeConfig walks it.
   */
  private final Collection<ConfigListener> listeners = new ConcurrentLinkedQueue<>();

  private final IntegerProperty usedAxes = new SimpleIntegerProperty();

  /**
   * Volatile so that storeConfig sees a change made on another thread.
   */
  private volatile boolean autoSave = true;

  /**
   * Reads the stored configuration, if there is one.
   */
  protected Config() {
    // getConfigSubDir and getConfigFileName run inside this constructor, before the subclass's
    // fields are set, so they must not depend on them.
    final File file = getConfigFile();
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        p.loadFromXML(in);
      } catch (final IOException e) {
        // Malformed XML also lands here, as InvalidPropertiesFormatException is an IOException;
        // the getters then return their defaults.
        logger.warn("configuration {} not read: {}", file, e.getMessage());
      }
    }
    // Must follow the load, since getInitialAxis reads p.
    usedAxes.set(getInitialAxis());
  }

  /**
   * @return the configuration of the program
   */
  public static Config getInstance() {
    return instance;
  }

  /**
   * @return the folder below the user's home that holds the configuration file
   */
  protected abstract String getConfigSubDir();

  /**
   * @return the name of the configuration, written as the comment of the file
   */
  protected abstract String getConfigRoot();

  protected abstract String getConfigFileName();

  public abstract String getLockFileName();

  public abstract String getProjectFileExtension();

  public abstract String getProjectFileXMLExtension();

  public abstract String getProjectLogFileName();

  private File getConfigFile() {
    return new File(new File(System.getProperty("user.home"), getConfigSubDir()), getConfigFileName());
  }

  /**
   * Writes the configuration, unless auto-save is off, and then tells the listeners.
   *
   * @throws IOException when the file cannot be written
   */
  public void storeConfig() throws IOException {
    // Changes stay in p only and no listener is told; setAutoSave(true) writes them later.
    if (!autoSave) {
      return;
    }
    final File file = getConfigFile();
    final File dir = file.getParentFile();
    // The folder is made on the first store; it fails only when it neither exists nor can be made.
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("cannot create " + dir);
    }
    try (OutputStream out = new FileOutputStream(file)) {
      p.storeToXML(out, getConfigRoot());
    }
    // Reached only after a successful write; listeners run on the calling thread.
    for (final ConfigListener listener : listeners) {
      listener.configChanged();
    }
  }

  /**
   * The setters use this, so a failed write is logged, not thrown, and the value stays in p.
   */
  private void store() {
    try {
      storeConfig();
    } catch (final IOException e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Turns auto-save on or off; turning it on writes the configuration once.
   */
  public void setAutoSave(final boolean autoSave) {
    this.autoSave = autoSave;
    if (autoSave) {
      store();
    }
  }

  /**
   * @return the stored x axis of the charts: 0 hours, 1 quarters, 2 months
   */
  public int getInitialAxis() {
    try {
      final int axis = Integer.parseInt(p.getProperty(INITIAL_AXIS, "0"));
      // A stored value outside 0..2 reads as 0, the hours axis.
      return axis >= 0 && axis <= 2 ? axis : 0;
    } catch (final NumberFormatException e) {
      return 0;
    }
  }

  /**
   * Stores the x axis of the charts (0 hours, 1 quarters, 2 months); {@link #usedAxes()} follows.
   */
  public void setInitialAxis(final int axis) {
    p.setProperty(INITIAL_AXIS, Integer.toString(axis));
    // The property changes even when the following write fails.
    usedAxes.set(axis);
    store();
  }

  /**
   * @return the x axis the charts use; it starts at the stored one and follows {@link #setInitialAxis(int)}
   */
  public IntegerProperty usedAxes() {
    return usedAxes;
  }

  public int getUsedAxis() {
    return usedAxes.get();
  }

  /**
   * @return true when the main window shows the memory in use
   */
  public boolean showSystemInformation() {
    // Any stored text other than "true", in any case, reads as false.
    return Boolean.parseBoolean(p.getProperty(SHOW_SYSTEM_INFORMATION, "false"));
  }

  public void setShowSystemInformation(final boolean show) {
    p.setProperty(SHOW_SYSTEM_INFORMATION, Boolean.toString(show));
    store();
  }

  /**
   * @return the stored signal model, {@link SignalModel#INTERIOR} when none is stored
   */
  public SignalModel getSignalModel() {
    return SignalModel.ofIdString(p.getProperty(SIGNAL_MODEL), SignalModel.INTERIOR);
  }

  public void setSignalModel(final SignalModel signalModel) {
    // Stored as the numeric id, which getSignalModel reads back.
    p.setProperty(SIGNAL_MODEL, Integer.toString(signalModel.id()));
    store();
  }

  public void addConfigListener(final ConfigListener listener) {
    listeners.add(listener);
  }

  public void removeConfigListener(final ConfigListener listener) {
    listeners.remove(listener);
  }
}
