/*
 * Entry point that forwards command-line arguments unchanged to WUFIBio.main.
 */
import de.syvalio.bio.WUFIBio;

public class M {
  public static void main(final String[] args) {
    WUFIBio.main(args);
  }
}
