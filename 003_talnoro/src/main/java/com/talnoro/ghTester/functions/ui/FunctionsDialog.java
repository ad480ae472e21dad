/*
 * Builds a dialog that lists the functions returned by the registry in a table, under a banner
 * giving their count. The list is read and sorted once, when the dialog is created, so functions
 * added later appear only in a new dialog. The constructor sizes and centres the window, then adds
 * a panel whose banner and table both use that shared list.
 */
package com.talnoro.ghTester.functions.ui;

import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.FunctionExtensionPointRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class FunctionsDialog extends GHGenericDialog {
	/**
	 * Field initialisers run right after the super call, so the list is ready before the
	 * constructor builds the panels that read it.
	 */
	private final List<Function> functions = X_sortedFunctions();

    public FunctionsDialog(Frame parent, String title)
            throws HeadlessException {
        super(parent, title, CLOSE_ONLY, true);

        setSize(600, 550);
        GeneralGUIUtils.centreOnParent(this, parent);

        add(X_buildMainPanel());
    }

    private JComponent X_buildMainPanel() {

        // Five-pixel margins sit on both sides of the table column; the banner row takes its
        // preferred height and the table row fills the rest.
        double[][] size = {
                           {5, TableLayout.FILL, 5},
                           {TableLayout.PREFERRED, TableLayout.FILL}
        };     //column widths, then row heights
        
        JPanel contents = new JPanel(new TableLayout(size));
        // Spans columns 0 to 2 of row 0, so the banner runs across the margins.
        contents.add(X_buildBannerPanel(), "0,0,2,0");
        contents.add(X_buildTablePanel(),  "1,1");
        return contents;                   
    }

    private Component X_buildBannerPanel() {
        final BannerPanel bannerPanel = GeneralGUIUtils.createBannerPanel(
                GHMessages.FunctionsDialog_viewAllFunc,
                MessageFormat.format(GHMessages.FunctionsDialog_thisIsAList,
                Integer.valueOf(functions.size())));

        return bannerPanel;
    }

    private Component X_buildTablePanel() {
        final TableModel functionsModel = new FunctionsTableModel(functions);
        final JTable table = new JTable(functionsModel);
        final JScrollPane scrollPane = new JScrollPane(table);

        return scrollPane;
    }
    
    private List<Function> X_sortedFunctions() {
        final List<Function> functions = FunctionExtensionPointRegistry.getInstance().getFunctions();

        Collections.sort(functions, new Comparator<Function>() {

            @Override
            public int compare(Function o1, Function o2) {
                // Sorts by name without regard to case, so "abs" comes before "Max".
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
        });
        return functions;
    }
}
