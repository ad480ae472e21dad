/*
 * Dialog base whose console writer copies the first error-category console event into the
 * explanation text area and enables that area; every later event, error or not, is dropped.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.Window;

import javax.swing.JTextArea;

public class GenericTestDialog extends GHGenericDialog{

        protected JTextArea m_expTextArea;
        /**
         * Stays true once the writer has appended an error, so later errors are ignored unless
         * something resets it.
         */
        protected boolean  m_writtenMessage = false;

        public GenericTestDialog(Window parent, String title, int type){
            super(parent, title, type, true);
        }

        protected ConsoleWriter getConsoleWriter(){
            return new ConsoleWriter() {
                @Override
                public void writeToConsole(ConsoleEvent message) {
                    if (message.getCategory() == ConsoleCategory.ERROR){
                        if (!m_writtenMessage) {
                            m_expTextArea.setEnabled(true);
                            m_expTextArea.append(message.getRenderedMessage());
                            m_writtenMessage = true;
                        }
                    }
                }
            };
        }
    }
