/*
 * Bridges the SPI tag-field editor factory to the host's TagSupport, wrapping each tag-aware
 * widget it creates in an Editor whose value is the widget's text. Single-line fields come back as
 * GHTextComponent wrappers. Their text is read and written through the inner text component, while
 * the wrapper itself is the component that gets displayed. The text area is already a plain text
 * component and is wrapped directly.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.ibm.rational.rit.spi.transport.preferences.Editor;
import com.ibm.rational.rit.spi.transport.preferences.TagFieldEditorFactory;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

class TagSupportAdapter implements TagFieldEditorFactory {
    private final TagSupport ts;

    @Override
    public Editor createTagAwareIntegerTextField() {
        return new WrappedTextComponentEditor(ts.createTagAwareIntegerTextField());
    }

    @Override
    public Editor createTagAwareDoubleTextField() {
        return new WrappedTextComponentEditor(ts.createTagAwareDoubleTextField());
    }

    @Override
    public Editor createTagAwareUnsignedShortTextField() {
        return new WrappedTextComponentEditor(ts.createTagAwareUnsignedShortTextField());
    }

    @Override
    public Editor createTagAwareShortTextField() {
        return new WrappedTextComponentEditor(ts.createTagAwareShortTextField());
    }

    @Override
    public Editor createTagAwareTextField() {
        return new WrappedTextComponentEditor(ts.createTagAwareTextField());
    }

    @Override
    public Editor createTagAwareTextArea() {
        return new TextComponentEditor(ts.createTagAwareTextArea());
    }

    TagSupportAdapter(TagSupport ts) {
        this.ts = ts;
    }

    /**
     * Reads and writes the inner text component but returns the wrapper as the editor component,
     * so the wrapper, not the bare text component, is placed in the UI.
     */
    public static class WrappedTextComponentEditor extends TextComponentEditor {
        private final GHTextComponent wrappedTextComponent;

        public WrappedTextComponentEditor(GHTextComponent wrappedTextComponent) {
            super(wrappedTextComponent.getTextComponent());
            this.wrappedTextComponent = wrappedTextComponent;
        }

        @Override
        final public JComponent getEditorComponent() {
            return this.wrappedTextComponent.asComponent();
        }
    }

    /**
     * Base editor that maps getValue and setValue straight onto the text component's text.
     */
    public static class TextComponentEditor implements Editor {
        private final JTextComponent textComponent;

        public TextComponentEditor(JTextComponent textComponent) {
            this.textComponent = textComponent;
        }

        @Override
        public String getValue() {
            return textComponent.getText();
        }

        @Override
        public void setValue(String text) {
            textComponent.setText(text);
        }

        @Override
        public JComponent getEditorComponent() {
            return textComponent;
        }
    }
}
