package com.talnoro.utils.genericGUI;

/**
 * A viewer that writes its own title, subtitle and icon into the banner of the part that hosts it.
 */
public interface BannerPanelAware {

	void setBannerPanel(BannerPanel bannerPanel);

	/** Shows in the hosting part's banner the title, subtitle and icon of {@code from}. */
	void updateEditorPartBannerPanel(BannerPanel from);
}
