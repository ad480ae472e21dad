/*
 * A modal dialog for choosing an inbound queue pattern from an SAP system by typing a queue name.
 * The patterns are fetched once through JCo for the transport's connection and then cached. The
 * list shows only patterns that glob-match the typed name, or all of them when the name is empty,
 * and an active filter rebuilds it on every edit of the field. Pressing Ok stores the field text
 * as the pattern, fires a "pattern" property change and closes the dialog. Callers read the result
 * through getPattern or a listener on PATTERN_PROPERTY.
 */
package com.talnoro.a3.sap.gui;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.functionN.FunctionOps;
import com.talnoro.sap.JCo.JCoInvocation;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.GlobMatcher;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

class PatternSelect extends GHGenericDialog {

    /**
     * Equals the literal name that setPattern fires under.
     */
    static final String PATTERN_PROPERTY = "pattern";
    /**
     * Stays empty unless Ok is pressed.
     */
    private String pattern = "";
    /**
     * Cache for the fetched patterns. It stays null until the first successful getPatterns call.
     */
    private List<String> patterns;

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public PatternSelect(JComponent parent, final SAPRFCTransport transport, String queueName) {
        super(GeneralGUIUtils.getWindowForParent(parent), GHMessages.PatternSelect_inboundQueues, OK_CANCEL, true);

        setIconImage(Toolkit.getDefaultToolkit().getImage(PatternSelect.class.getResource("/images/sap/sap.gif")));
        setLocationRelativeTo(GeneralGUIUtils.getWindowForParent(getParent()));
        getContentPane().setLayout(new BorderLayout(0, 0));

        JPanel topPane = new JPanel(new BorderLayout());
        JTextPane label = new JTextPane();
        label.setEditable(false);
        label.setBackground(new Color(250, 250, 250));
        label.setText(GHMessages.PatternSelect_inboundQueuePatternsMatchEnteredQueue);
        topPane.add(label, BorderLayout.NORTH);

        JPanel queuePanel = new JPanel();
        queuePanel.setLayout(new BorderLayout(0, 0));

        JLabel lblQueueName = new JLabel(GHMessages.PatternSelect_queueName);
        lblQueueName.setHorizontalAlignment(SwingConstants.TRAILING);
        queuePanel.add(lblQueueName, BorderLayout.WEST);

        final JTextField queueNameField = new JTextField();
        queuePanel.add(GeneralGUIUtils.addInteriorLabel(queueNameField, GHMessages.PatternSelect_enterValidQueue));
        topPane.add(queuePanel, BorderLayout.SOUTH);
        queueNameField.setText(queueName);

        topPane.setFocusable(false);
        getContentPane().add(topPane, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane();
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        final JList list = new JList();
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setFocusable(false);
        scrollPane.setViewportView(list);

        JPanel buttonPanel1 = new JPanel();
        FlowLayout fl_buttonPanel1 = (FlowLayout) buttonPanel1.getLayout();
        fl_buttonPanel1.setAlignment(FlowLayout.RIGHT);
        getContentPane().add(buttonPanel1, BorderLayout.SOUTH);
        final JButton okButton = new JButton("Ok");
        buttonPanel1.add(okButton);

        // Takes a pair of (list entry, typed text). It keeps the entry when the typed text is null
        // or empty; otherwise it defers to GlobMatcher.match with the entry first and the text
        // second. Example: an empty field lists every pattern.
        final Function<PairValue<String, String>, Boolean> filter = new Function<PairValue<String,String>, Boolean>() {
            @Override
            public Boolean apply(PairValue<String, String> value) {
                return value.getSecond() == null || value.getSecond().isEmpty() || GlobMatcher.match(value.getFirst(), value.getSecond());
            }
        };

        // Rebuilds the list model on every change to the field text. JCoException is checked, so
        // it is rethrown as a RuntimeException from inside the callback.
        GeneralGUIUtils.addActiveFilter(queueNameField, new Function<String, Void>() {
            public Void apply(final String literal) {
                try {
                    list.setModel(getListModel(transport, new Function<String, Boolean>() {
                        public Boolean apply(String string) {
                            return filter.apply(PairValue.of(string, literal));
                        }
                    }));
                } catch (JCoException e) {
                    throw new RuntimeException(e);
                }
                return null;
            }
        });

        label.setFocusable(false);

        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The pattern becomes the field text, not the selected list entry.
                setPattern(queueNameField.getText());
                dispose();
            }
        });

        try {
            // When the transport is unavailable, the list starts empty and no model listener is
            // added, so the Ok button's enabled state is never updated.
            if(transport.isAvailable()) {
                // The first model is filtered by the queueName argument, the same value placed in
                // the field above.
                list.setModel(getListModel(transport, FunctionOps.curry(filter, queueName)));
                // This listener is added after the first model is set, so it reacts only to later
                // rebuilds. Example: clearing the field, or typing text that matches nothing,
                // disables Ok.
                list.addPropertyChangeListener("model", new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        okButton.setEnabled(!queueNameField.getText().isEmpty() && list.getModel().getSize() > 0);
                    }
                });
            }
        } catch (JCoException e) {
            throw new RuntimeException(e);
        }
        setSize(245, 325);
    }

    private DefaultListModel getListModel(SAPRFCTransport transport, final Function<? super String, Boolean> filter) throws JCoException {
        // Collections2.filter gives a filtered view over the cached list, which is then copied
        // into a fresh model.
        Collection<String> patterns = Collections2.filter(getPatterns(transport), new Predicate<String>() {
            @Override
            public boolean apply(String string) {
                return filter.apply(string);
            }
        });

        DefaultListModel model = new DefaultListModel();
        for(String pattern: patterns) {
            model.addElement(pattern);
        }
        return model;
    }

    private List<String> getPatterns(SAPRFCTransport transport) throws JCoException {
        // Only the first call contacts SAP; later calls, including each field edit, reuse the
        // list. If the fetch throws, the cache stays null and the next call tries again.
        return patterns = patterns == null ? JCoInvocation.getInboundQueuePatterns(JCoDestinationManager.getDestination(transport.getConnectionID())) : patterns;
    }

    public String getPattern() {
        return pattern;
    }

    private void setPattern(String pattern) {
        String old = this.pattern;
        this.pattern = pattern;
        // No event fires when the new text equals the previous pattern.
        firePropertyChange("pattern", old, pattern);
    }
}
