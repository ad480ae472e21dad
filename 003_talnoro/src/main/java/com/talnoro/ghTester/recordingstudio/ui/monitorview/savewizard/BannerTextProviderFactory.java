/*
 * Supplies banner titles and texts for the wizard's mapping panels through a factory that creates
 * a BannerTextProvider. The abstract MappingPanelBannerTextProvider fixes the formatting in two
 * final methods and leaves to subclasses the storage unit wording, the context attribute holding
 * the current panel number, the total panel count, and each panel's sequence number, monitor data
 * and request/reply kind. The panel number is read from the context, so the banner follows
 * whichever panel the wizard is on.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData;
import com.talnoro.utils.StringUtils;
import com.talnoro.wizard.WizardContext;

import java.awt.Font;
import java.text.MessageFormat;

public interface BannerTextProviderFactory {
    public interface BannerTextProvider {
        String getBannerTitle(WizardContext context);
        String getBannerText(WizardContext context);
    }

    public abstract class MappingPanelBannerTextProvider implements BannerTextProvider {
        @Override
        public final String getBannerText(final WizardContext context) {
            // One-based panel number, passed to every subclass lookup.
            int panelNumber = getPanelNumber(context);
            ResourceType type = (ResourceType) context.getAttribute("resource.type");
            MonitorData monitorData = getMonitorData(panelNumber, context);
            int sequenceNumber = getSequenceNumber(panelNumber, context);
            // Argument positions must match the numbered placeholders in each message format.
            if (!isRequestReply(panelNumber, context)) {
                return MessageFormat.format(
                        GHMessages.BannerTextProviderFactory_belowAnOverView,
                        /*0*/getOrdinalHtmlString(sequenceNumber),
                        /*1*/monitorData.getType().getRenderText(),
                        /*2*/monitorData.getName(),
                        /*3*/type.getRenderText(),
                        /*4*/getStorageUnitPlural(),
                        /*5*/getStorageType());
            }

            String format;
            // In a request/reply pair, sequence number 1 picks the request text and any other
            // number picks the reply text.
            if (sequenceNumber == 1) {
                format = GHMessages.BannerTextProviderFactory_belowAnOverViewRequest;
            } else {
                format = GHMessages.BannerTextProviderFactory_belowAnOverViewReply;
            }
            return MessageFormat.format(
                    format,
                    /*0*/monitorData.getType().getRenderText(),
                    /*1*/monitorData.getName(),
                    /*2*/type.getRenderText(),
                    /*3*/getStorageUnitPlural(),
                    /*4*/getStorageType());
        }

        protected abstract boolean isRequestReply(final int panelNumber, final WizardContext context);
        
        /**
         * Turns the sequence number into its ordinal form and, where the user's proportional font
         * cannot draw it, wraps it in an HTML span naming a font that can.
         */
        String getOrdinalHtmlString(final int sequenceNumber) {
            String positionInGroup = StringUtils.getNumberWithOrdinalIndicator(sequenceNumber);
            // test whether the default font can display this
            String fontName = LookAndFeelPreferences.getProportionalFontPref();
            Font font = new Font(fontName, Font.PLAIN, 11);
            // canDisplayUpTo returns -1 when the whole string can be drawn; any index of zero or
            // more marks the first character this font cannot show.
            if (font.canDisplayUpTo(positionInGroup) >= 0) {
                // try and find one that can
                String betterFont = StringUtils.findFontThatCanDisplayString(positionInGroup);
                // With no suitable font found, the plain ordinal string is returned unchanged.
                if (betterFont != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("<span style=\"font-family:").append(betterFont).append(";\">");
                    sb.append(positionInGroup).append("</span>");
                    positionInGroup = sb.toString();
                }
            }

            return positionInGroup;
        }

        @Override
        public final String getBannerTitle(final WizardContext context) {
            int panelNumber = getPanelNumber(context);
            // Arguments are the capitalized storage unit, the current panel number and the total
            // number of panels.
            return MessageFormat.format(GHMessages.BannerTextProviderFactory_mapping,
                    org.apache.commons.lang.StringUtils.capitalize(getStorageUnit()),
                    panelNumber,
                    getTotalNumberOfPanels(context));
        }

        private int getPanelNumber(final WizardContext context) {
            Integer index = (Integer) context.getAttribute(getPanelNumberAttributeName());
            // A missing or zero index counts as panel 1, so the first panel shows 1 before any
            // index has been stored.
            if (index == null || index == 0) {
                index = 1;
            }
            return index;
        }

        protected abstract String getStorageUnit();
        protected abstract String getStorageUnitPlural();
        protected abstract String getStorageType();
        protected abstract int getSequenceNumber(int panelNumber, WizardContext context);
        protected abstract MonitorData getMonitorData(int panelNumber, WizardContext context);
        protected abstract String getPanelNumberAttributeName();
        protected abstract int getTotalNumberOfPanels(WizardContext context);
    }

    BannerTextProvider create();
}
