package de.syvalio.bio.transform;

/**
 * Isopleth: the relative humidity (fraction 0..1) as a function of the temperature in °C,
 * {@code (c + b * exp(-a * T)) / 100} with the coefficients {a, b, c}.
 */
public class Te2Fi {

  private double a;
  private double b;
  private double c;

  /**
   * @param coefficients the coefficients {a, b, c}
   */
  public Te2Fi(final Double[] coefficients) {
    setCoefficients(coefficients);
  }

  /**
   * @param coefficients the coefficients {a, b, c}
   */
  public void setCoefficients(final Double[] coefficients) {
    // Needs at least three entries; extra ones are ignored, and a null entry throws on unboxing.
    a = coefficients[0];
    b = coefficients[1];
    c = coefficients[2];
  }

  /**
   * @param te the temperature in °C
   * @return the relative humidity as a fraction
   */
  public double val(final double te) {
    // The coefficients give percent, hence / 100; for example, a = 0, b = 10, c = 70 gives (70 +
    // 10) / 100 = 0.8.
    return (c + b * Math.exp(-a * te)) / 100.0;
  }
}
