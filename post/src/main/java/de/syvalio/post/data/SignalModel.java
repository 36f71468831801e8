package de.syvalio.post.data;

import de.syvalio.Translator;

import java.util.Locale;

/**
 * The signal models with their id and mould-index limits.
 */
public enum SignalModel implements ExpositionClass {
  /**
   * Green up to 1, yellow up to 4, red above.
   */
  INTERIOR(0, 1, 4),
  OTHER(1, 2, 5),
  /**
   * Has no limits, so SignalLight shows this model with all lamps dark.
   */
  NONE(2, Double.MAX_VALUE, Double.MAX_VALUE);

  private final int id;

  private final double l1;

  private final double l2;

  SignalModel(final int id, final double l1, final double l2) {
    this.id = id;
    this.l1 = l1;
    this.l2 = l2;
  }

  public int id() {
    return id;
  }

  @Override
  public double l1() {
    return l1;
  }

  @Override
  public double l2() {
    return l2;
  }

  /**
   * @return the model with this id, else the fallback
   */
  public static SignalModel of(final int id, final SignalModel fallback) {
    // Looks up by id, not by ordinal, so the constants may be reordered.
    for (final SignalModel m : values()) {
      if (m.id == id) {
        return m;
      }
    }
    return fallback;
  }

  /**
   * @param idString the id as text, may be null
   * @return the model with this id, else the fallback
   */
  public static SignalModel ofIdString(final String idString, final SignalModel fallback) {
    if (idString == null) {
      return fallback;
    }
    try {
      // Blanks around the number are allowed: " 1 " gives OTHER, while "x" and "" give the
      // fallback.
      return of(Integer.parseInt(idString.trim()), fallback);
    } catch (final NumberFormatException e) {
      return fallback;
    }
  }

  @Override
  public String toString() {
    // Locale.ROOT keeps the key the same in every locale, for example "signal.model.interior".
    return Translator.translate("signal.model." + name().toLowerCase(Locale.ROOT));
  }
}
