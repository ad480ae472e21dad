/*
 * Wizard page that collects a spreadsheet file path, a worksheet name and the row layout around
 * the column-name row. Document listeners on the two text fields refresh the wizard buttons on
 * each edit, so the Next check in hasNext, which only needs both fields non-blank, is rerun. On
 * Next, validateNext builds a SpreadsheetImporter from the inputs and puts it in the shared wizard
 * context before next() moves to the column-mapping page. The components are created when the
 * wizard calls initialiseFromWizardContext, not in the constructor, so the listeners and helpers
 * only work after that call.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.ghTester.gui.NonEmptyTextField;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ImportFromSpreadsheetWizardPanel extends WizardPanel {

    private final JTextField dataFile = new NonEmptyTextField(20);
    private final JTextField worksheet = new NonEmptyTextField(20);

    /**
     * Card deck that shows either the before/after row counts (header row present) or the
     * rows-to-skip count (no header row), switched by shuffleDeck.
     */
    private CardLayout columnsCL;
    private JPanel columnsPanel;

    private final JCheckBox hasColumnNames = new JCheckBox(GHMessages.ImportFromSpreadsheetWizardPanel_rowContainsCols);
    /**
     * Parsed with Integer.parseInt in validateNext, so each must hold plain digits; buildGUI sets
     * them to "0" so an untouched page parses.
     */
    private final JTextField rowsBeforeColumnNames = new JTextField(3);
    private final JTextField rowsAfterColumnNames = new JTextField(3);
    private final JTextField rowsToSkip = new JTextField(3);

    /**
     * Created in buildGUI; toggleOpenButton dereferences it, so it must not run before the GUI is
     * built.
     */
    private JButton open;


    @Override
    public void initialiseFromWizardContext(WizardContext context) {

        // The whole GUI is built here, which makes this call a precondition for every other method
        // that touches the components.
        buildGUI();
    }

    @Override
    public void display() {
        super.display();

    }


    @Override
    public boolean hasNext() {
        // Trimming means a value of only spaces counts as empty, so Next stays disabled for "   ".
        String filename = dataFile.getText().trim();
        String sheetName = worksheet.getText().trim();

        if (filename.isEmpty() || sheetName.isEmpty()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean validateNext(List<String> list) {

        String filename = dataFile.getText().trim();
        String sheetName = worksheet.getText().trim();

        if (filename.isEmpty() || sheetName.isEmpty()) {
            return false;
        }

        // Any exception while building or configuring the importer is caught below and added to
        // the list as a message, and false keeps the user on this page.
        try{
            SpreadsheetImporter importer = new SpreadsheetImporter(filename, sheetName);

            importer.setColNameRowExists(hasColumnNames.isSelected());

            try{
                // All three counts are parsed whatever the checkbox state; a value such as "x" or
                // " 2" throws, and the exception reaches the outer catch and is reported.
                importer.setRowsBeforeColNames(Integer.parseInt(rowsBeforeColumnNames.getText()));
                importer.setRowsAfterColNames(Integer.parseInt(rowsAfterColumnNames.getText()));
                importer.setRowsToSkipFromStart(Integer.parseInt(rowsToSkip.getText()));
            }
            catch(NumberFormatException e){
                throw e;
            }

            // Stored only when every step above succeeded, so a failed validation never leaves an
            // importer in the context under this key.
            getWizardContext().setAttribute("spreadsheet.importer", importer); //$NON-NLS-1$

            return true;
        }
        catch(Exception e){
            list.add(GHMessages.ImportFromSpreadsheetWizardPanel_errorWithFile + " " + e.getLocalizedMessage()); //$NON-NLS-1$
            return false;
        }
    }

    @Override
    public WizardPanel next() {
        return new MapSpreadsheetColumnsWizardPanel();
    }

    private void buildGUI() {

        // Column spec is label, gap, filling text field, gap, Browse, gap, Open; row spec is file
        // row, gap, workbook box, gap, format box. Cell strings are "column,row", so "0,2,6,2"
        // spans columns 0 to 6 of row 2.
        JPanel main = new JPanel(
                new TableLayout(
                        new double[][] {
                                { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
                                { TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }
                        }));

        main.setBorder(GeneralGUIUtils.emptyBorder());

        main.add(new JLabel(GHMessages.ImportFromSpreadsheetWizardPanel_fileName), "0,0"); //$NON-NLS-1$
        main.add(dataFile, "2,0"); //$NON-NLS-1$
        // Each edit to the path both re-enables or disables Open and asks the wizard to recheck
        // hasNext.
        dataFile.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                toggleOpenButton();
                getButtonMeditator().updateButtons();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                toggleOpenButton();
                getButtonMeditator().updateButtons();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                toggleOpenButton();
                getButtonMeditator().updateButtons();
            }

        });

        JButton browse = new JButton(GHMessages.ImportFromSpreadsheetWizardPanel_browse);
        main.add(browse, "4,0"); //$NON-NLS-1$
        browse.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                chooseFile();
            }
        });

        open = new JButton(GHMessages.ImportFromSpreadsheetWizardPanel_open);
        main.add(open, "6,0"); //$NON-NLS-1$
        open.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                openFile();
            }
        });

        JPanel workbook = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
        workbook.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.ImportFromSpreadsheetWizardPanel_workbook),
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));

        workbook.add(new JLabel(GHMessages.ImportFromSpreadsheetWizardPanel_sheetName), "0,0"); //$NON-NLS-1$
        workbook.add(worksheet, "2,0"); //$NON-NLS-1$
        // The sheet name only affects Next, so there is no Open toggling here.
        worksheet.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }

        });

        main.add(workbook, "0,2,6,2"); //$NON-NLS-1$

        JPanel format = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
        format.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.ImportFromSpreadsheetWizardPanel_formatConfig),
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));

        JPanel rowInfo = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

        // Shown when the spreadsheet has a column-name row: rows before it and rows after it.
        JPanel card1 = new JPanel(new TableLayout(
                new double[][] { { TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
        card1.add(new JLabel(GHMessages.ImportFromSpreadsheetWizardPanel_rowsBefore), "0,0"); //$NON-NLS-1$
        rowsBeforeColumnNames.setText("0"); //$NON-NLS-1$
        card1.add(rowsBeforeColumnNames, "2,0"); //$NON-NLS-1$
        card1.add(new JLabel(GHMessages.ImportFromSpreadsheetWizardPanel_rowsAfter), "0,2"); //$NON-NLS-1$
        rowsAfterColumnNames.setText("0"); //$NON-NLS-1$
        card1.add(rowsAfterColumnNames, "2,2"); //$NON-NLS-1$

        // Shown when there is no column-name row: rows to skip from the start.
        JPanel card2 = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
        card2.add(new JLabel(GHMessages.ImportFromSpreadsheetWizardPanel_rowsStart), "0,0"); //$NON-NLS-1$
        rowsToSkip.setText("0"); //$NON-NLS-1$
        card2.add(rowsToSkip, "2,0"); //$NON-NLS-1$


        columnsCL = new CardLayout();
        columnsPanel = new JPanel(columnsCL);
        columnsPanel.add(card1, "card1"); //$NON-NLS-1$
        columnsPanel.add(card2, "card2"); //$NON-NLS-1$


        // Selected before the item listener is attached, so this does not fire shuffleDeck; the
        // explicit call further down syncs the deck to card1 instead.
        hasColumnNames.setSelected(true);
        rowInfo.add(hasColumnNames, "0,0"); //$NON-NLS-1$
        rowInfo.add(columnsPanel, "0,2"); //$NON-NLS-1$


        format.add(rowInfo, "0,0"); //$NON-NLS-1$

        main.add(format, "0,4,6,4"); //$NON-NLS-1$

        setLayout(new BorderLayout());
        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
        builder.title(GHMessages.ImportFromSpreadsheetWizardPanel_importFrom).text(GHMessages.ImportFromSpreadsheetWizardPanel_specifyDetails);

        add(builder.build(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);

        hasColumnNames.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                shuffleDeck();
            }
        });

        shuffleDeck();
        // Path is empty at this point, so Open starts disabled.
        toggleOpenButton();
    }

    private void chooseFile() {
        GHFileChooser chooser = new GHFileChooser();
        // The parent window comes from the "workbench.window.frame" context attribute that the
        // wizard sets before starting.
        final int chosenOption = chooser.showOpenDialog((Component) getWizardContext().getAttribute("workbench.window.frame")); //$NON-NLS-1$
        if (chosenOption == JFileChooser.APPROVE_OPTION) {
            dataFile.setText(chooser.getSelectedFile().getPath());

            // Opens the chosen workbook to prefill the name of its first sheet (index 0);
            // try-with-resources closes the stream even when parsing fails.
            try (FileInputStream in = new FileInputStream(chooser.getSelectedFile())) {
                Workbook workbook = WorkbookFactory.create(in);
                worksheet.setText(workbook.getSheetName(0));
            } catch (Exception e) {
                //Leave the sheet name blank for the user to populate
            }
            // Called explicitly because the sheet field may keep its old text when reading the
            // workbook fails, so no document event fires.
            getButtonMeditator().updateButtons();
        }
    }

    private void toggleOpenButton() {
        open.setEnabled(!dataFile.getText().trim().isEmpty());
    }

    /**
     * Checks for the file first so a missing path gets a specific message naming the path, then
     * hands the file to an external application; any launch failure, including a wrong frame type
     * in the cast, is shown in a dialog instead of propagating.
     */
    private void openFile() {

        File file = new File(dataFile.getText().trim());
        if (!file.exists()) {
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(
                    MessageFormat.format(GHMessages.ImportFromSpreadsheetWizardPanel_fileNotExist, dataFile.getText().trim()))
                    .title(GHMessages.ImportFromSpreadsheetWizardPanel_UnableToOpenFile).parent(this));
            return;
        }


        try {
            ApplicationLauncher.launchFile(file, (JFrame) getWizardContext().getAttribute("workbench.window.frame"), UserProfile.getInstance()); //$NON-NLS-1$
        } catch (Exception e) {
            GHExceptionDialog.showDialog(
                    new GHExceptionDialog.Builder(e).title(GHMessages.ImportFromSpreadsheetWizardPanel_UnableToOpenFile).parent(this));
        }
    }

    /**
     * Keeps the visible card in step with the checkbox: checked shows card1, unchecked shows
     * card2.
     */
    private void shuffleDeck() {
        columnsCL.show(columnsPanel, hasColumnNames.isSelected() ? "card1" : "card2"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
