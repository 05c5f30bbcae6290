// Stand-in for the Crouton library's Style (package de.ralnelin.mobile.app.android.widget.crouton, served
// by no Maven registry under this name): how long a crouton stays and the colour of its strip.
package de.ralnelin.mobile.app.android.widget.crouton;

public class Style {

    /** Red strip shown for 5 seconds. */
    public static final Style ALERT = new Style(5000, 0xffff4444);
    /** Blue strip shown for 3 seconds. */
    public static final Style INFO = new Style(3000, 0xff33b5e5);

    final int durationInMilliseconds;
    final int backgroundColorValue;

    private Style(int durationInMilliseconds, int backgroundColorValue) {
        this.durationInMilliseconds = durationInMilliseconds;
        this.backgroundColorValue = backgroundColorValue;
    }
}
