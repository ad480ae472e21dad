package com.talnoro.utils.genericGUI;

/**
 * A viewer that writes its own title, subtitle and icon into the banner of the part that hosts it.
 */
public interface BannerPanelAware {

	void setBannerPanel(BannerPanel bannerPanel);
}
