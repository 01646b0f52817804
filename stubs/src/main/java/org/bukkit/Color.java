// Stand-in (stubs/) for Bukkit's Color.
package org.bukkit;

public final class Color {
    public static final Color RED = fromRGB(255, 0, 0);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
            throw new IllegalArgumentException("Color components must be in 0..255");
        }
        return new Color(red, green, blue);
    }

    /**
     * Bukkit's Color prints in another form, with the channels as hex digits.
     */
    @Override
    public String toString() {
        return "rgb(" + red + "," + green + "," + blue + ")";
    }
}
