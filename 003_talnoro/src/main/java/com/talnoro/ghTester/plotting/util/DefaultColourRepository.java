package com.talnoro.ghTester.plotting.util;

import ilog.views.chart.IlvColor;

import java.awt.Color;
import java.util.List;

/**
 * Responsible for storing the default line colours aliased from the iLog code.
 *
 */
public class DefaultColourRepository {

    private Color[] defaultColours;

    /** colour index */
    private int index = 0;
    
    public DefaultColourRepository(){
    }
    
    /**
     * Call only while hasMoreColours() is true; once updateIndex() has run past the last colour,
     * this index is out of range.
     */
    public Color getColour(){
        return defaultColours[index];
    }
    
    public boolean hasMoreColours(){
        if (index < defaultColours.length ) {
            return true;
        }
        return false;
    }
    
    /**
     * Set the default colours for the repository.  If null, then use a set of
     * hard-coded colours from the iLog library.
     * @param colours
     */
    public synchronized void setDefaultColours(Color[] colours) {
        if (colours == null) {
            List<Color> defaults = IlvColor.getDefaultColors();
            colours = defaults.toArray(new Color[defaults.size()]);
        }

        // Stores its own array, so later changes to the caller's array don't alter this
        // repository's colours.
        this.defaultColours = new Color[colours.length];
        System.arraycopy(colours, 0, this.defaultColours, 0,
                this.defaultColours.length);
    }
    
    public synchronized void updateIndex(){
        index++;
    }
}
