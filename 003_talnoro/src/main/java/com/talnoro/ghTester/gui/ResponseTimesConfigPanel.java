/*
 * Puts a SleepActionPanel inside a titled stub configuration tab for response times. The panel is
 * created in init, which the constructor calls, so setProperties and getProperties can rely on it.
 * Reading properties first saves the panel so that edits still in its fields are included. The
 * banner is built on the first request and then reused.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.BannerPanel;

import java.awt.BorderLayout;

public class ResponseTimesConfigPanel extends StubConfigTabPanel {
    private static final String TAB_TITLE = GHMessages.ResponseTimesConfigPanel_tabTitle;

    private SleepActionPanel m_rtPanel;
    private BannerPanel bannerPanel;

    public ResponseTimesConfigPanel(TagDataStore tds) {
        init(tds);
    }

    protected void init(TagDataStore tds) {
        this.setLayout(new BorderLayout());
        // The sleep panel fills the centre of the BorderLayout, and it holds all of this tab's
        // state.
        m_rtPanel = new SleepActionPanel(null, false, tds);
        this.add(m_rtPanel, BorderLayout.CENTER);
        this.setBorder(SwingFactory.createTitledBorder(GHMessages.ResponseTimesConfigPanel_borderTitle));
    }

    @Override
    public BannerPanel getBanner() {
        // The banner is built on first use and cached, so every later call returns the same
        // BannerPanel.
        if(bannerPanel == null) {
            BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
            b.title(GHMessages.ResponseTimesConfigPanel_bannerTitle);
            b.text(GHMessages.ResponseTimesConfigPanel_bannerText);

            bannerPanel = b.build();
        }
        return bannerPanel;
    }

    public final void setProperties(SleepActionProperties rtProps){
        m_rtPanel.setProperties(rtProps);
    }

    public final SleepActionProperties getProperties(){
        // Saving first moves values still held in the panel's fields into its properties, so the
        // caller gets the current edits.
        m_rtPanel.save();
        return m_rtPanel.getProperties();
    }

    @Override
    public String getTabTitle() {
        return TAB_TITLE;
    }
}
