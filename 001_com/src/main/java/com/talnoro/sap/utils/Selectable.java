/*
 * Sets the contract for items that carry a selected flag and can save themselves to a Config.
 * SELECTED_PREDICATE filters on the flag, and Factory rebuilds an item from saved state.
 */
package com.talnoro.sap.utils;

import com.talnoro.config.Config;
import com.google.common.base.Predicate;

public interface Selectable {
    
    public final static Predicate< Selectable > SELECTED_PREDICATE = new Predicate< Selectable >() {

        @Override
        public boolean apply( final Selectable from ) {
            return from.isSelected();
        }
    };

    void saveState( Config config );

    boolean isSelected();

    void setSelected( boolean selected );
    
    public static interface Factory< T extends Selectable > {
        T restore( Config config );
    }
}
