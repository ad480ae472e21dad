package com.talnoro.ghTester.bpm.util;

import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.ghTester.bpm.nls.GHMessages;

/**
 * Message formatter for iProcess messages.
 *
 */
public class BPMMessageFormatter extends AbstractMessageFormatter {

    /** The internal ID of this formatter */
    public static final String FORMATTER_ID = "iprocess";

    /** {@inheritDoc}. */
    @Override
    public String getID() {
        // BPMMessageValueProviderItemFactory tags envelopes with this ID, so changing it affects
        // both classes.
        return FORMATTER_ID;
    }

    /** {@inheritDoc}. */
    @Override
    public String getDescription() {
        // Text shown to users comes from the message bundle, not from the ID.
        return GHMessages.BPMMessageFormatter_oprocessFormatter;
    }

    /** {@inheritDoc}. */
    @Override
    public String getCompiledType() {
        // Names the compiled type this formatter produces.
        return "idata";
    }

}
