package com.talnoro.ghTester.run.ui;

import com.talnoro.tags.TagConstants;
import com.talnoro.utils.GeneralUtils;

import javax.swing.Icon;

public final class DependenciesUtils {

    /**
     * Both icons are loaded once, when the class is initialised.
     */
    private static final Icon LIVE_ICON = TagConstants.ENVIRONMENT_TAG_DESCRIPTOR.getIcon();
    private static final Icon STUB_ICON = GeneralUtils.getIcon( "com/talnoro/ghTester/images/stub.png" );

    private DependenciesUtils() {
        // static utility class, not instantiable
    }

    /**
     * Gets the icon that represents the provided dependency resolution.
     */
    public static Icon getIcon(DependencyResolution res) {
        // A null stub ID means a live system, shown with the environment tag icon.
        return res.isLiveSystem() ? LIVE_ICON : STUB_ICON;
    }

}
