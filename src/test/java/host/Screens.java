package host;

/** The TV's screen for Robolectric: 1920x1080 pixels, landscape. */
public final class Screens {
    public static final String TV = "w960dp-h540dp-land-television-xhdpi";

    private Screens() {
    }
}
