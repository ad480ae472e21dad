package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides an infinite number of random colours that attempts to maximise the likelihood that
 * adjacent colours will be far apart.
 * <br>
 * The list gives the same colours for the same index each time.
 * <br>
 * Each new colour steps the hue by a fixed increment, taken modulo the denominator.
 */
final class RandomColourList
{
    private static final float SATURATION = 0.33f;
    private static final float BRIGHTNESS = 1f;

    private long counter;

    private long denominator = 1015;
    /**
     * Works out to 7336, which is 231 modulo 1015, so each colour moves the hue about 0.23 round
     * the wheel. Since 231 and 1015 share a factor of 7, hues repeat after 145 colours.
     */
    private long increment = 7 * (denominator/2+denominator/3+denominator/5);

    private final List<Color> colours;

    public RandomColourList(int size, long seed) {
        this.counter = seed;
        colours = new ArrayList<>(size);
        buildColours(size);
    }

    public Color getColour(int num) {
        if (colours.size() <= num) {
            expandColourList(num);
        }
        return colours.get(num);
    }

    private void expandColourList(int num) {
        // Starts one below the current size, so a list of 3 asked for index 5 gains exactly 3
        // colours (indices 3 to 5).
        for (int i = colours.size() - 1; i < num; ++i) {
            addNextColour();
        }
    }

    private void buildColours(int size) {
        for (int i = 0; i < size; ++i) {
            addNextColour();
        }
    }

    private void addNextColour() {
        counter = (counter + increment) % denominator;
        // Hue is counter/1015 rounded to 8 places, e.g. 231 gives 0.22758621.
        colours.add(new Color(Color.HSBtoRGB(new BigDecimal(counter).divide(new BigDecimal(denominator), 8, BigDecimal.ROUND_HALF_EVEN).floatValue(), SATURATION, BRIGHTNESS)));
    }
}
