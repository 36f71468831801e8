/*
 * Holds the WUFIBio settings as a singleton on top of the shared Config base, stored as properties
 * in a wufibio.xml file under a WUFI/WUFIBio subdirectory. Setters write a property and persist
 * the whole configuration through storeConfig, and only then notify listeners, so a failed store
 * is logged and no change event fires. Getters read the same properties back with fixed fallbacks.
 * Listeners are registered both with the base class and in a local queue, and the local queue
 * receives the bio-specific initial RH and substrate class events.
 */
package de.syvalio.bio;

import de.syvalio.bio.gui.BioSignalModel;
import de.syvalio.bio.gui.SporeDialog;
import de.syvalio.post.Config;
import de.syvalio.post.data.SignalModel;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BioConfig extends Config {

  /**
   * A concurrent queue lets listeners be added or removed while an event is being delivered,
   * without a ConcurrentModificationException.
   */
  private Collection<ConfigListener> configListeners = new ConcurrentLinkedQueue<>();

  /**
   * Fallback initial relative humidity, kept as a fraction in the range 0 to 1 that the getters
   * enforce.
   */
  private static final double RH = 0.5;

  private static final double L1 = 50.0;

  private static final double L2 = 200.0;

  private static final Logger logger = LoggerFactory.getLogger(BioConfig.class);

  static {
    // Installs this subclass as the shared Config instance when the class loads, which the cast in
    // getInstance relies on.
    instance = new BioConfig();
  }

  private BioConfig() {
    // avoid constructing outside
  }

  /**
   * @return the instance
   */
  public static BioConfig getInstance() {
    return (BioConfig) Config.instance;
  }

  @Override
  protected String getConfigSubDir() {
    return "WUFI" + File.separator + "WUFIBio";
  }

  @Override
  protected String getConfigRoot() {
    return "wufibio";
  }

  @Override
  protected String getConfigFileName() {
    return "wufibio.xml";
  }

  public String getProjectFileExtension() {
    return ".wbio";
  }

  public String getProjectFileXMLExtension() {
    return ".bio.xml";
  }

  public String getProjectLogFileName() {
    return "bio.log";
  }

  /**
   * @param initialRH the initialRH to set
   */
  public void setInitialRH(final Number initialRH) {
    // The value is written with the US format so the stored text does not depend on the user's
    // locale, and both getters parse it back with that same format.
    p.setProperty("InitialRH", USFormat.format(initialRH));
    try {
      storeConfig();
      fireInitialRHChanged(initialRH);
    } catch (final IOException e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * fires a configuration changed event to all listeners
   *
   * @param initialRH the new initialRH
   */
  private void fireInitialRHChanged(final Number initialRH) {
    for (final ConfigListener listener : this.configListeners) {
      listener.defaultInitialRHChanged(initialRH);
    }
  }

  /**
   * @return the initialRH
   */
  public Number getInitialRHValue() {
    // A stored value below 0 or above 1, or one that cannot be parsed, falls back to 0.5; for
    // example, a stored 1.2 returns 0.5.
    final String irh = LocalFormat.format(RH);
    String res = p.getProperty("InitialRH", irh);
    try {
      final Number n = USFormat.parse(res);
      if (n.doubleValue() < 0 || n.doubleValue() > 1) {
        return RH;
      }
      return n.doubleValue();
    } catch (final ParseException e) {
      return RH;
    }
  }

  /**
   * @return the initialRH
   */
  public String getInitialRH() {
    // Same lookup as getInitialRHValue, but it returns locale-formatted text, and only values
    // above 1 are replaced by the default text.
    final String irh = LocalFormat.format(RH);
    String res = p.getProperty("InitialRH", irh);
    try {
      final Number n = USFormat.parse(res);
      if (n.doubleValue() > 1.0) {
        return irh;
      }
      return LocalFormat.format(n);
    } catch (final ParseException e) {
      return irh;
    }
  }

  /**
   * @param substrateClass the default substrate class to set
   */
  public void setSubstrateClass(final SporeDialog.SubstrateClass substrateClass) {
    // The class is stored by its numeric id, which getSubstrateClass turns back into a class
    // through SubstrateClass.parse.
    p.setProperty("SubstrateClass", String.valueOf(substrateClass.id()));
    try {
      storeConfig();
      fireSubstrateClassChanged(substrateClass);
    } catch (final IOException e) {
      logger.error(e.getMessage(), e);
    }
  }

  public double getL1Val() {
    return L1;
  }

  public double getL2Val() {
    return L2;
  }

  /**
   * fires a configuration changed event to all listeners
   *
   * @param substrateClass
   */
  private void fireSubstrateClassChanged(final SporeDialog.SubstrateClass substrateClass) {
    for (final ConfigListener listener : this.configListeners) {
      listener.defaultSubstrateClassChanged(substrateClass);
    }
  }

  public SporeDialog.SubstrateClass getSubstrateClass() {
    // A missing property defaults to id 1, and a non-numeric stored value makes Integer.parseInt
    // throw NumberFormatException.
    return SporeDialog.SubstrateClass.parse(Integer.parseInt(p.getProperty("SubstrateClass", "1")));
  }

  @Override
  public String getLockFileName() {
    return "WUFIBio";
  }

  public void addConfigListener(ConfigListener listener) {
    // The listener is registered with the base class too, so it also receives the shared
    // configuration events, while the local queue drives the bio-specific callbacks.
    super.addConfigListener(listener);
    this.configListeners.add(listener);
  }

  public void removeConfigListener(ConfigListener listener) {
    super.removeConfigListener(listener);
    this.configListeners.remove(listener);
  }

  @Override
  public SignalModel getSignalModel() {
    // The stored id string is resolved through BioSignalModel, which supplies INTERIOR as the
    // default model.
    return BioSignalModel.ofIdString(p.getProperty("SignalModel"));
  }

  /**
   * @param signalModel the SignalModel to set
   */
  @Override
  public void setSignalModel(final SignalModel signalModel) {
    // Unlike the other setters, this one fires no listener event and only stores the file.
    p.setProperty("SignalModel", Integer.toString(signalModel.id()));
    try {
      storeConfig();
    } catch (final IOException e) {
      logger.error(e.getMessage(), e);
    }
  }
}
