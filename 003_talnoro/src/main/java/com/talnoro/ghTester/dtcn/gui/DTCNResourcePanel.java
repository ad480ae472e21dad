/*
 * Builds a Swing editor for one DTCN profile settings object, using two tabs: one for CICS filter
 * criteria and one for batch filter criteria. Each tab sits under a titled checkbox that turns its
 * fields on or off. The constructor lays out the widgets and then copies the settings into them.
 * Callers are expected to call verify before applyChanges, which writes the widget contents back
 * into the same settings instance it returns. The shared ErrorWidgetListener is attached to every
 * length-checked field and to both DBRM selectors, and syncErrorState re-sends the first error
 * those widgets hold.
 */
package com.talnoro.ghTester.dtcn.gui;

import com.talnoro.ghTester.dtcn.DTCNEditableResource;
import com.talnoro.ghTester.dtcn.DTCNProfileSettings;
import com.talnoro.ghTester.dtcn.ProfileCriterion;
import com.talnoro.ghTester.gui.LengthTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.TwoFieldValueEditor;
import com.talnoro.utils.gui.ErrorWidgetListener;
import com.ibm.icu.text.MessageFormat;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DTCNResourcePanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Prefix placed before each line of the error report that verify shows, so every problem
	 * appears as its own indented entry under the heading message.
	 */
	private final static String INDENT = "  - ";//$NON-NLS-1$
	/**
	 * Held from the constructor; nothing in this class reads it.
	 */
	private final Project project;
	/**
	 * The settings object is edited in place: updateValues reads from it and applyChanges writes
	 * to this same instance, so the caller's reference sees the changes.
	 */
	private final DTCNProfileSettings settings;
	private JTextField name;
	private JCheckBox dtcnEnabled;
	private JLabel programsLab;
	private TwoFieldValueEditor programs;
	private JLabel transactionLab;
	private JTextField transactionId;
	private JLabel terminalIdLab;
	private JTextField terminalId;
	private JLabel userIdLab;
	private JTextField userId;
	private JLabel netnameLab;
	private JTextField netname;
	private JLabel clientIPLab;
	private JTextField clientIP;
	private JLabel commareaOffsetLab;
	private JTextField commareaOffset;
	private JLabel commareaDataLab;
	private JTextField commareaData;
	private JLabel containerNameLab;
	private JTextField containerName;
	private JLabel containerOffsetLab;
	private JTextField containerOffset;
	private JLabel containerDataLab;
	private JTextField containerData;
	private JCheckBox urmDeb;
	private JLabel regionLab;
	private JTextField region;
	private JLabel pmApplicationLab;
	private JTextField pmApplication;
	private JLabel pmPlatformLab;
	private JTextField pmPlatform;
	private JLabel pmOperationLab;
	private JTextField pmOperation;
	private JLabel pmAppVerMajLab;
	private JTextField pmAppVerMaj;
	private JLabel pmAppVerMinLab;
	private JTextField pmAppVerMin;
	private JLabel pmAppVerMicLab;
	private JTextField pmAppVerMic;
	private JLabel pmSysIdLab;
	private JTextField pmSysId;
	private JLabel dtcnDbrmLab;
	private OneFieldSelectorPanel dtcnDbrms;
	private JCheckBox dtspEnabled;
	private JLabel dtspProgramsLab;
	private TwoFieldValueEditor dtspPrograms;
	private JLabel jobNameLab;
	private JTextField jobName;
	private JLabel stepNameLab;
	private JTextField stepName;
	private UUIDCopyPanel uuid;
	private JLabel dtspDbrmsLab;
	private OneFieldSelectorPanel dtspDbrms;
	private JTabbedPane tabs;


	/**
	 * Passed to every LengthTextField made by createLengthField and to both DBRM selectors, so
	 * their error-state changes all reach the same receiver.
	 */
	private final ErrorWidgetListener listener;

	private JLabel uuidLab;

	/**
	 * Holds every length-limited field in creation order, starting with the name field and then
	 * the CICS fields in build order. syncErrorState scans this list, so its order decides which
	 * field's error is reported first. Plain fields made for criteria without a maximum length are
	 * not added.
	 */
	private final List<LengthTextField> lengthFields = new ArrayList<LengthTextField>();


	/**
	 * The resource supplies both the settings to edit and the id shown in the batch tab's UUID
	 * panel. Building has to finish before updateValues, because updateValues writes into the
	 * widgets that build creates.
	 */
	public DTCNResourcePanel(final Project project, final DTCNEditableResource resource, ErrorWidgetListener listener) {
		this.project = project;
		this.settings = resource.getDTCNProfileSettings();
		this.listener = listener;

		build(resource.getID());
		updateValues();
	}

	/**
	 * The name field stays disabled from here until updateValues has loaded the stored name, and
	 * it is re-enabled only then. Tab 0 is the CICS panel and tab 1 the batch panel; updateValues
	 * relies on that order when it picks the starting tab.
	 */
	private void build(String id) {
		name = createLengthField(ProfileCriterion.NAME);
		name.setEnabled(false);
		final JPanel namePanel = new JPanel(new BorderLayout(5,5));
		namePanel.add(new JLabel(ProfileCriterion.NAME.getName()), BorderLayout.WEST);
		namePanel.add(name, BorderLayout.CENTER);

		tabs = new JTabbedPane();
		tabs.addTab(GHMessages.DTCNResourcePanel_filterSettings, createDTCNProfilePanel());
		tabs.addTab(GHMessages.DTCNResourcePanel_filterSettingsTab, createBatchFilterPanel(id));

		setLayout(new BorderLayout(0,5));
		add(namePanel, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}

	/**
	 * Creates every CICS widget and stores it in a field, so this must run before updateValues,
	 * setDTCNEnabled or applyChanges touch them. Each text criterion gets a label, a
	 * length-checked field and the criterion's description as its tooltip.
	 */
	public JPanel createDTCNProfilePanel() {

		regionLab = new JLabel(ProfileCriterion.REGION.getName());
		region = createLengthField(ProfileCriterion.REGION);
		region.setToolTipText(ProfileCriterion.REGION.getDescription());

		terminalIdLab = new JLabel(ProfileCriterion.TERMINALID.getName());
		terminalId = createLengthField(ProfileCriterion.TERMINALID);
		terminalId.setToolTipText(ProfileCriterion.TERMINALID.getDescription());

		transactionLab = new JLabel(ProfileCriterion.TRANSACTIONID.getName());
		transactionId = createLengthField(ProfileCriterion.TRANSACTIONID);
		transactionId.setToolTipText(ProfileCriterion.TRANSACTIONID.getDescription());

		userIdLab = new JLabel(ProfileCriterion.USERID.getName());
		userId = createLengthField(ProfileCriterion.USERID);
		userId.setToolTipText(ProfileCriterion.USERID.getDescription());

		clientIPLab = new JLabel(ProfileCriterion.CLIENTIP.getName());
		clientIP = createLengthField(ProfileCriterion.CLIENTIP);
		clientIP.setToolTipText(ProfileCriterion.CLIENTIP.getDescription());

		commareaDataLab = new JLabel(ProfileCriterion.COMMAREADATA.getName());
		commareaData = createLengthField(ProfileCriterion.COMMAREADATA);
		commareaData.setToolTipText(ProfileCriterion.COMMAREADATA.getDescription());

		commareaOffsetLab = new JLabel(ProfileCriterion.COMMAREAOFFSET.getName());
		commareaOffset = createLengthField(ProfileCriterion.COMMAREAOFFSET);
		commareaOffset.setToolTipText(ProfileCriterion.COMMAREAOFFSET.getDescription());

		containerDataLab = new JLabel(ProfileCriterion.CONTAINERDATA.getName());
		containerData = createLengthField(ProfileCriterion.CONTAINERDATA);
		containerData.setToolTipText(ProfileCriterion.CONTAINERDATA.getDescription());

		containerNameLab = new JLabel(ProfileCriterion.CONTAINERNAME.getName());
		containerName = createLengthField(ProfileCriterion.CONTAINERNAME);
		containerName.setToolTipText(ProfileCriterion.CONTAINERNAME.getDescription());

		containerOffsetLab = new JLabel(ProfileCriterion.CONTAINEROFFSET.getName());
		containerOffset = createLengthField(ProfileCriterion.CONTAINEROFFSET);
		containerOffset.setToolTipText(ProfileCriterion.CONTAINEROFFSET.getDescription());

		netnameLab = new JLabel(ProfileCriterion.NETNAME.getName());
		netname = createLengthField(ProfileCriterion.NETNAME);
		netname.setToolTipText(ProfileCriterion.NETNAME.getDescription());

		pmApplicationLab = new JLabel(ProfileCriterion.PMAPPLICATION.getName());
		pmApplication = createLengthField(ProfileCriterion.PMAPPLICATION);
		pmApplication.setToolTipText(ProfileCriterion.PMAPPLICATION.getDescription());

		pmPlatformLab = new JLabel(ProfileCriterion.PMPLATFORM.getName());
		pmPlatform = createLengthField(ProfileCriterion.PMPLATFORM);
		pmPlatform.setToolTipText(ProfileCriterion.PMPLATFORM.getDescription());

		pmOperationLab = new JLabel(ProfileCriterion.PMOPERATION.getName());
		pmOperation = createLengthField(ProfileCriterion.PMOPERATION);
		pmOperation.setToolTipText(ProfileCriterion.PMOPERATION.getDescription());

		pmAppVerMajLab = new JLabel(ProfileCriterion.PMAPPVERMAJ.getName());
		pmAppVerMaj = createLengthField(ProfileCriterion.PMAPPVERMAJ);
		pmAppVerMaj.setToolTipText(ProfileCriterion.PMAPPVERMAJ.getDescription());

		pmAppVerMinLab = new JLabel(ProfileCriterion.PMAPPVERMIN.getName());
		pmAppVerMin = createLengthField(ProfileCriterion.PMAPPVERMIN);
		pmAppVerMin.setToolTipText(ProfileCriterion.PMAPPVERMIN.getDescription());

		pmAppVerMicLab = new JLabel(ProfileCriterion.PMAPPVERMIC.getName());
		pmAppVerMic = createLengthField(ProfileCriterion.PMAPPVERMIC);
		pmAppVerMic.setToolTipText(ProfileCriterion.PMAPPVERMIC.getDescription());

		pmSysIdLab = new JLabel(ProfileCriterion.PMSYSID.getName());
		pmSysId = createLengthField(ProfileCriterion.PMSYSID);
		pmSysId.setToolTipText(ProfileCriterion.PMSYSID.getDescription());

		urmDeb = new JCheckBox(ProfileCriterion.URMDEB.getName());

		programsLab = new JLabel(ProfileCriterion.DTCNPROGRAMS.getName());
		programsLab.setHorizontalAlignment(SwingConstants.LEFT);
		programsLab.setVerticalAlignment(SwingConstants.TOP);

		// The map keys configure the two-column editor: column names and tooltips come from the
		// load-name and program-name criteria, plus texts for the add, edit and delete actions.
		// The final flag is passed through as false.
		programs = new TwoFieldValueEditor(new HashMap<String, String>(){
			private static final long serialVersionUID = 1L;
			{
				put("c1Name", ProfileCriterion.LOADNAME.getName());//$NON-NLS-1$
				put("c1ttip", ProfileCriterion.LOADNAME.getDescription());//$NON-NLS-1$
				put("c2Name", ProfileCriterion.PGMNAME.getName());//$NON-NLS-1$
				put("c2ttip", ProfileCriterion.PGMNAME.getDescription());//$NON-NLS-1$
				put("addtt", GHMessages.DTCNProgramEditor_addProgram2);//$NON-NLS-1$
				put("editt", GHMessages.DTCNProgramEditor_editProgram2);//$NON-NLS-1$
				put("deltt", GHMessages.DTCNProgramEditor_deleteProgram);//$NON-NLS-1$
				put("delConf", GHMessages.DTCNProgramEditor_confirmDelete);//$NON-NLS-1$
				put("editt", GHMessages.DTCNProgramEditor_editProgram);//$NON-NLS-1$
				put("addt", GHMessages.DTCNProgramEditor_addProgram);//$NON-NLS-1$
			}
		},false);

		dtcnDbrmLab = new JLabel(ProfileCriterion.DTCNDBRMS.getName());
		dtcnDbrmLab.setHorizontalAlignment(SwingConstants.LEFT);
		dtcnDbrmLab.setVerticalAlignment(SwingConstants.TOP);

		// The DBRM selector reports its own error state to the shared listener, which
		// syncErrorState checks before any text field.
		dtcnDbrms = new OneFieldSelectorPanel(true);
		dtcnDbrms.addListener(listener);
		dtcnDbrms.setTooltipText(ProfileCriterion.DTCNDBRMS.getDescription());

		// In the column list, spacer columns of 5 and 15 pixels sit between a label column (index
		// 1), a field column (3), a second label column (5) and a second field column (7). In the
		// row list, odd indices hold content and even indices are 5-pixel gaps. Rows 3 and 5 are
		// FILL, so the program editor and the DBRM selector take up any spare height.
		final JPanel filters = new JPanel(new TableLayout(new double[][]{
		        /*cols*/{5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL, 15, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL, 5},
		        /*rows*/{5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL, 5, TableLayoutConstants.FILL, 5, TableLayoutConstants.PREFERRED, 5,
		        				  TableLayoutConstants.PREFERRED,5,
		        				  TableLayoutConstants.PREFERRED,5,
		        				  TableLayoutConstants.PREFERRED,5,
		        				  TableLayoutConstants.PREFERRED,5,
		        				  TableLayoutConstants.PREFERRED,5,
			        			  TableLayoutConstants.PREFERRED,5,
			        			  TableLayoutConstants.PREFERRED,5,
			        			  TableLayoutConstants.PREFERRED,5}}));

		filters.add(regionLab, "1,1");
		// The constraint "3,1,7,1" spans columns 3 through 7 of row 1, so the region field covers
		// both field columns and the second label column between them.
		filters.add(region, "3,1,7,1");

		filters.add(programsLab, "1,3");
		filters.add(programs.getComponent(), "3,3,7,3");

		filters.add(dtcnDbrmLab, "1,5");
		filters.add(dtcnDbrms.getComponent(), "3,5,7,5");

		filters.add(transactionLab, "1,7");
		filters.add(transactionId, "3,7");
		filters.add(terminalIdLab, "5,7");
		filters.add(terminalId, "7,7");

		filters.add(userIdLab, "1,9");
		filters.add(userId, "3,9");
		filters.add(netnameLab, "5,9");
		filters.add(netname, "7,9");

		filters.add(clientIPLab, "1,11");
		filters.add(clientIP, "3,11");
		filters.add(containerNameLab, "5,11");
		filters.add(containerName, "7,11");

		filters.add(containerOffsetLab, "1,13");
		filters.add(containerOffset, "3,13");
		filters.add(containerDataLab, "5,13");
		filters.add(containerData, "7,13");

		filters.add(commareaOffsetLab, "1,15");
		filters.add(commareaOffset, "3,15");
		filters.add(commareaDataLab, "5,15");
		filters.add(commareaData, "7,15");

		filters.add(pmApplicationLab, "1,17");
		filters.add(pmApplication, "3,17");
		filters.add(pmPlatformLab, "5,17");
		filters.add(pmPlatform, "7,17");

		filters.add(pmOperationLab, "1,19");
		filters.add(pmOperation, "3,19");
		filters.add(pmAppVerMajLab, "5,19");
		filters.add(pmAppVerMaj, "7,19");

		filters.add(pmAppVerMinLab, "1,21");
		filters.add(pmAppVerMin, "3,21");
		filters.add(pmAppVerMicLab, "5,21");
		filters.add(pmAppVerMic, "7,21");

		filters.add(pmSysIdLab, "1,23");
		filters.add(pmSysId, "3,23");
		// The URM checkbox is placed in column 7 and column 5 stays empty, because the checkbox
		// carries its own label text.
		filters.add(urmDeb, "7,23");


		// Toggling the checkbox immediately enables or disables every CICS widget through
		// setDTCNEnabled. updateValues makes the same call after loading, so the widget state
		// matches the stored flag from the start.
		dtcnEnabled = new JCheckBox(GHMessages.DTCNResourcePanel_filterSettings);
		dtcnEnabled.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setDTCNEnabled();
			}
		});

		return new ButtonTitledPanel(dtcnEnabled, filters);
	}

	/**
	 * The batch tab uses a single label column and a single field column. Its first two rows are
	 * FILL, for the program editor and the DBRM selector; the job name, step name and id rows take
	 * their preferred height.
	 */
	private Component createBatchFilterPanel(String id) {

		dtspProgramsLab = new JLabel(ProfileCriterion.DTSPPROGRAMS.getName());
		dtspProgramsLab.setHorizontalAlignment(SwingConstants.LEFT);
		dtspProgramsLab.setVerticalAlignment(SwingConstants.TOP);

		// Configured the same way as the CICS program editor, so both tabs show the same column
		// names and action texts.
		dtspPrograms = new TwoFieldValueEditor(new HashMap<String, String>(){
			private static final long serialVersionUID = 1L;
			{
				put("c1Name", ProfileCriterion.LOADNAME.getName());//$NON-NLS-1$
				put("c1ttip", ProfileCriterion.LOADNAME.getDescription());//$NON-NLS-1$
				put("c2Name", ProfileCriterion.PGMNAME.getName());//$NON-NLS-1$
				put("c2ttip", ProfileCriterion.PGMNAME.getDescription());//$NON-NLS-1$
				put("addtt", GHMessages.DTCNProgramEditor_addProgram2);//$NON-NLS-1$
				put("editt", GHMessages.DTCNProgramEditor_editProgram2);//$NON-NLS-1$
				put("deltt", GHMessages.DTCNProgramEditor_deleteProgram);//$NON-NLS-1$
				put("delConf", GHMessages.DTCNProgramEditor_confirmDelete);//$NON-NLS-1$
				put("editt", GHMessages.DTCNProgramEditor_editProgram);//$NON-NLS-1$
				put("addt", GHMessages.DTCNProgramEditor_addProgram);//$NON-NLS-1$
			}
		},false);

		jobNameLab = new JLabel(ProfileCriterion.JOBNAME.getName());
		jobName = createLengthField(ProfileCriterion.JOBNAME);
		jobName.setToolTipText(ProfileCriterion.JOBNAME.getDescription());

		stepNameLab = new JLabel(ProfileCriterion.STEPNAME.getName());
		stepName = createLengthField(ProfileCriterion.STEPNAME);
		stepName.setToolTipText(ProfileCriterion.STEPNAME.getDescription());

		// Shows the resource id passed in from the constructor next to a fixed, untranslated
		// label.
		uuid = new UUIDCopyPanel(id, null);
		uuidLab = new JLabel("EQA_DBG_RIT_ID");//$NON-NLS-1$

		dtspDbrmsLab = new JLabel(ProfileCriterion.DTSPDBRMS.getName());
		dtspDbrmsLab.setHorizontalAlignment(SwingConstants.LEFT);
		dtspDbrmsLab.setVerticalAlignment(SwingConstants.TOP);

		dtspDbrms = new OneFieldSelectorPanel(true);
		dtspDbrms.addListener(listener);
		dtspDbrms.setTooltipText(ProfileCriterion.DTSPDBRMS.getDescription());

		final JPanel filters = new JPanel(new TableLayout(new double[][]{
		        /*cols*/{5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL  ,5},
		        /*rows*/{5, TableLayoutConstants.FILL,5,TableLayoutConstants.FILL,5,
		        				  TableLayoutConstants.PREFERRED,5,
		        				  TableLayoutConstants.PREFERRED,5,
		        				  TableLayoutConstants.PREFERRED,5}}));

		filters.add(dtspProgramsLab, "1,1");
		filters.add(dtspPrograms.getComponent(), "3,1");

		filters.add(dtspDbrmsLab, "1,3");
		filters.add(dtspDbrms.getComponent(), "3,3");

		filters.add(jobNameLab, "1,5");
		filters.add(jobName, "3,5");

		filters.add(stepNameLab, "1,7");
		filters.add(stepName, "3,7");

		filters.add(this.uuidLab,"1,9");
		filters.add(this.uuid.getComponent(),"3,9");

		dtspEnabled = new JCheckBox(GHMessages.DTCNResourcePanel_FilterSettingsCB);
		dtspEnabled.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setDTSPEnabled();
			}
		});

		return new ButtonTitledPanel(dtspEnabled, filters);
	}



	/**
	 * Loads every widget from the settings. The enable methods run after both checkboxes are set,
	 * so the disabled fields match the loaded flags. When only batch filtering is enabled, the
	 * batch tab opens first. The name is filled and enabled last.
	 */
	private void updateValues() {
		this.region.setText(this.settings.getCicsRegion());
		this.dtcnEnabled.setSelected(this.settings.getIsDtcnEnabled());
		this.terminalId.setText(this.settings.getTerminalId());
		this.transactionId.setText(this.settings.getTransactionId());
		this.userId.setText(this.settings.getUserId());
		this.clientIP.setText(this.settings.getClientIP());
		this.commareaData.setText(this.settings.getCommareaData());
		this.commareaOffset.setText(this.settings.getCommareaOffset());
		this.containerData.setText(this.settings.getContainerData());
		this.containerName.setText(this.settings.getContainerName());
		this.containerOffset.setText(this.settings.getContainerOffset());
		this.netname.setText(this.settings.getNetname());
		this.programs.setValue(this.settings.getDtcnPrograms());
		this.dtcnDbrms.setValue(this.settings.getDtcnDbrms());

		this.urmDeb.setSelected(this.settings.getUrmDeb());
		this.pmApplication.setText(this.settings.getPmApplication());
		this.pmPlatform.setText(this.settings.getPmPlatform());
		this.pmOperation.setText(this.settings.getPmOperation());
		this.pmAppVerMaj.setText(this.settings.getPmAppVerMaj());
		this.pmAppVerMin.setText(this.settings.getPmAppVerMin());
		this.pmAppVerMic.setText(this.settings.getPmAppVerMic());
		this.pmSysId.setText(this.settings.getPmSysId());


		this.dtspEnabled.setSelected(this.settings.getIsDtspEnabled());
		this.dtspPrograms.setValue(this.settings.getDtspPrograms());

		this.jobName.setText(this.settings.getJobName());
		this.stepName.setText(this.settings.getStepName());
		this.dtspDbrms.setValue(this.settings.getDtspDbrms());

		setDTCNEnabled();
		setDTSPEnabled();

		// For example, with DTSP on and DTCN off, tab index 1 (batch) is selected. In every other
		// combination the default first tab stays showing.
		if (this.settings.getIsDtspEnabled() && !this.settings.getIsDtcnEnabled()){
			tabs.setSelectedIndex(1);
		}
		this.name.setText(this.settings.getName());
		this.name.setEnabled(true);
	}

	/**
	 * Copies every widget back into the settings and returns that same object. Most text fields
	 * are trimmed, so "  TX01 " is stored as "TX01". The region is stored exactly as typed.
	 * Nothing is validated here, so callers run verify first to keep empty or conflicting values
	 * out of the settings.
	 */
	public DTCNProfileSettings applyChanges() {

		this.settings.setName(name.getText().trim());
		this.settings.setIsDtcnEnabled(this.dtcnEnabled.isSelected());
		this.settings.setCicsRegion(this.region.getText());
		this.settings.setTerminalId(this.terminalId.getText().trim());
		this.settings.setTransactionId(this.transactionId.getText().trim());
		this.settings.setUserId(this.userId.getText().trim());
		this.settings.setClientIP(this.clientIP.getText().trim());
		this.settings.setCommareaData(this.commareaData.getText().trim());
		this.settings.setCommareaOffset(this.commareaOffset.getText().trim());
		this.settings.setContainerData(this.containerData.getText().trim());
		this.settings.setContainerName(this.containerName.getText().trim());
		this.settings.setContainerOffset(this.containerOffset.getText().trim());
		this.settings.setNetname(this.netname.getText().trim());
		this.settings.setDtcnPrograms(this.programs.getValue());
		// DBRMs are stored as the selector's array form, while the program lists are stored as the
		// pair lists the editors return.
		this.settings.setDtcnDbrms(this.dtcnDbrms.getAsArray());
		this.settings.setUrmDeb(this.urmDeb.isSelected());
		this.settings.setPmApplication(this.pmApplication.getText().trim());
		this.settings.setPmPlatform(this.pmPlatform.getText().trim());
		this.settings.setPmOperation(this.pmOperation.getText().trim());
		this.settings.setPmAppVerMaj(this.pmAppVerMaj.getText().trim());
		this.settings.setPmAppVerMin(this.pmAppVerMin.getText().trim());
		this.settings.setPmAppVerMic(this.pmAppVerMic.getText().trim());
		this.settings.setPmSysId(this.pmSysId.getText().trim());

		this.settings.setIsDtspEnabled(this.dtspEnabled.isSelected());
		this.settings.setDtspPrograms(this.dtspPrograms.getValue());
		this.settings.setStepName(this.stepName.getText().trim());
		this.settings.setJobName(this.jobName.getText().trim());
		this.settings.setDtspDbrms(this.dtspDbrms.getAsArray());

		return settings;
	}

	/**
	 * Every CICS label and field follows the checkbox, including the URM checkbox and the program
	 * and DBRM editors. The name field and the batch tab are left unchanged.
	 */
	private void setDTCNEnabled() {
		boolean enable = this.dtcnEnabled.isSelected();
		this.regionLab.setEnabled(enable);
		this.region.setEnabled(enable);
		this.terminalId.setEnabled(enable);
		this.transactionId.setEnabled(enable);
		this.userId.setEnabled(enable);
		this.clientIP.setEnabled(enable);
		this.commareaData.setEnabled(enable);
		this.commareaOffset.setEnabled(enable);
		this.containerData.setEnabled(enable);
		this.containerName.setEnabled(enable);
		this.containerOffset.setEnabled(enable);
		this.netname.setEnabled(enable);
		this.programs.setEnabled(enable);
		this.dtcnDbrms.setEnabled(enable);


		this.terminalIdLab.setEnabled(enable);
		this.transactionLab.setEnabled(enable);
		this.userIdLab.setEnabled(enable);
		this.clientIPLab.setEnabled(enable);
		this.commareaDataLab.setEnabled(enable);
		this.commareaOffsetLab.setEnabled(enable);
		this.containerDataLab.setEnabled(enable);
		this.containerNameLab.setEnabled(enable);
		this.containerOffsetLab.setEnabled(enable);
		this.netnameLab.setEnabled(enable);
		this.programsLab.setEnabled(enable);
		this.dtcnDbrmLab.setEnabled(enable);
		this.urmDeb.setEnabled(enable);
		this.pmApplicationLab.setEnabled(enable);
		this.pmApplication.setEnabled(enable);
		this.pmPlatformLab.setEnabled(enable);
		this.pmPlatform.setEnabled(enable);
		this.pmOperationLab.setEnabled(enable);
		this.pmOperation.setEnabled(enable);
		this.pmAppVerMajLab.setEnabled(enable);
		this.pmAppVerMaj.setEnabled(enable);
		this.pmAppVerMinLab.setEnabled(enable);
		this.pmAppVerMin.setEnabled(enable);
		this.pmAppVerMicLab.setEnabled(enable);
		this.pmAppVerMic.setEnabled(enable);
		this.pmSysIdLab.setEnabled(enable);
		this.pmSysId.setEnabled(enable);
	}

	/**
	 * Switches only the batch tab's widgets, the UUID panel included, to match the batch checkbox.
	 */
	private void setDTSPEnabled() {
		boolean enable = this.dtspEnabled.isSelected();
		this.dtspProgramsLab.setEnabled(enable);
		this.dtspPrograms.setEnabled(enable);
		this.jobNameLab.setEnabled(enable);
		this.jobName.setEnabled(enable);
		this.stepNameLab.setEnabled(enable);
		this.stepName.setEnabled(enable);
		this.uuidLab.setEnabled(enable);
		this.uuid.setEnabled(enable);
		this.dtspDbrmsLab.setEnabled(enable);
		this.dtspDbrms.setEnabled(enable);
	}

	/**
	 * Runs all three checks before deciding, so that every message they add goes into one report
	 * instead of stopping at the first problem. On any failure, an error dialog lists the
	 * collected lines under the prefix message, and the result is false. When all checks pass, the
	 * generic-filter confirmation may still run: answering Yes to it makes this return false, and
	 * any other answer, or no dialog at all, returns true.
	 */
	public boolean verify() {
		boolean retval;
		StringBuilder errors = new StringBuilder(GHMessages.DTCNResourcePanel_errorPrefix).append('\n');

		boolean cbOk = checkboxesValid(errors);
		boolean cnOk = isDTCNValid(errors);
		boolean spOk = isDTSPValid(errors);

		if (cbOk && cnOk && spOk){
			retval = !warnUserIfTooGeneric();
		} else{
			GHOptionPane.showMessageDialog(this, errors.toString(), GHMessages.DTCNResourcePanel_invalidTitle, JOptionPane.ERROR_MESSAGE);
			retval = false;
		}
		return retval;
	}

	/**
	 * At least one of the two filter kinds has to be enabled. With both checkboxes cleared, a
	 * single error line is added.
	 */
	private boolean checkboxesValid(StringBuilder errors) {

		if (!dtcnEnabled.isSelected() && !dtspEnabled.isSelected()){
			appendError(errors, GHMessages.DTCNResourcePanel_dtcnError1);
			return false;
		}
		else return true;
	}



	/**
	 * The name is required whether or not CICS filtering is on. The CICS rules apply only when its
	 * checkbox is set: a program list holding only blank or "*" pairs together with an empty
	 * transaction id fails, as does an empty DBRM selector or a blank region.
	 */
	private boolean isDTCNValid(StringBuilder errors) {
		boolean retval = true;

		if( name.getText().trim().isEmpty()){
			appendError(errors, GHMessages.DTCNResourcePanel_nameError);
			retval = false;
		}
		if(dtcnEnabled.isSelected()){

			// For example, programs [("*","")] with transaction " " fails, because trimming leaves
			// the transaction empty. Programs [("LOAD1","*")] passes whatever the transaction id
			// is.
			if (isProgramEmpty(programs) && this.transactionId.getText().trim().isEmpty()){
					appendError(errors, MessageFormat.format(GHMessages.DTCNResourcePanel_CICSOneOrBoth,new Object[] {ProfileCriterion.DTCNPROGRAMS.getName(),ProfileCriterion.TRANSACTIONID.getName()}));
					retval = false;
			}

			// check dbrm
			if (dtcnDbrms.isEmpty()){
				appendError(errors, GHMessages.DTCNResourcePanel_DBRMError);
				retval = false;
			}

			if (region.getText().trim().isEmpty()){
				appendError(errors, GHMessages.DTCNResourcePanel_regionError);
				retval = false;
			}
		}
		return retval;
	}


	private boolean isDTSPValid(StringBuilder errors) {
		boolean retval = true;

		if (dtspEnabled.isSelected()){
			// check at least one criteria has been added
			if(dtspPrograms.isEmpty() && jobName.getText().trim().isEmpty() && stepName.getText().trim().isEmpty() &&
			   dtspDbrms.getAsArray().length == 0){
				appendError(errors, GHMessages.DTCNResourcePanel_batchError1);
				retval = false;
			}

			// An empty list also counts as empty, because isProgramEmpty returns true when it has
			// no pairs to test.
			if (isProgramEmpty(dtspPrograms)){
				appendError(errors, GHMessages.DTCNResourcePanel_0);
				retval = false;
			}

			if (dtspDbrms.isEmpty()){
				appendError(errors, GHMessages.DTCNResourcePanel_9batchDBRMError);
				retval = false;
			}
		}

		return retval;
	}

	// true when every program pair has both values empty or "*"
	private boolean isProgramEmpty(TwoFieldValueEditor programs) {
		List<PairValue<String, String>> list = programs.getValue();
		for(PairValue<String, String>pair: list){
			if ((pair.getFirst().isEmpty() || pair.getFirst().equals("*")) &&   //$NON-NLS-1$
					(pair.getSecond().isEmpty() || pair.getSecond().equals("*")))    //$NON-NLS-1$
			{
				continue;
			}
			else return false;
		}
		return true;
	}

	/**
	 * Runs only when CICS filtering is on and every narrowing criterion is blank after trimming.
	 * Region, transaction id and the lists are not part of the test, since isDTCNValid already
	 * checks them. The method returns true only when the user answers Yes to the warning. It
	 * returns false when No is chosen, the dialog is closed, or no warning is needed.
	 */
	private boolean warnUserIfTooGeneric(){

		if(this.dtcnEnabled.isSelected() &&	this.terminalId.getText().trim().isEmpty() &&
		this.userId.getText().trim().isEmpty() &&
		this.clientIP.getText().trim().isEmpty() &&
		this.commareaData.getText().trim().isEmpty() &&
		this.commareaOffset.getText().trim().isEmpty() &&
		this.containerData.getText().trim().isEmpty() &&
		this.containerName.getText().trim().isEmpty() &&
		this.containerOffset.getText().trim().isEmpty() &&
		this.netname.getText().trim().isEmpty() &&
		this.pmApplication.getText().trim().isEmpty() &&
		this.pmPlatform.getText().trim().isEmpty() &&
		this.pmOperation.getText().trim().isEmpty() &&
		this.pmAppVerMaj.getText().trim().isEmpty() &&
		this.pmAppVerMin.getText().trim().isEmpty() &&
		this.pmAppVerMic.getText().trim().isEmpty() &&
		this.pmSysId.getText().trim().isEmpty()){
			if (JOptionPane.showConfirmDialog(this, GHMessages.DTCNResourcePanel_genericWarning, GHMessages.DTCNResourcePanel_warning, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION){
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds one indented line ending in a newline and returns the same builder, so calls can be
	 * chained.
	 */
	private StringBuilder appendError(StringBuilder errors, String error) {
		return errors.append(INDENT).append(error).append('\n');
	}

	/**
	 * A criterion whose maximum length is below 1 gets a plain field with no length checking and
	 * no listener, and syncErrorState never looks at it. Every other criterion gets a
	 * LengthTextField limited to its min and max lengths.
	 */
	private JTextField createLengthField(final ProfileCriterion criterion) {
		if (criterion.getMaxLength() < 1) {
			return new JTextField();
		}

		// The callback picks the tooltip: the criterion's description while the field is valid,
		// and a message with the name and maximum length while it is in error. A minimum length of
		// exactly 1 selects the message variant for required fields.
		LengthTextField lengthTextField = LengthTextField.stringLengthField(criterion.getMinLength(), criterion.getMaxLength(), new BiFunction<Boolean, String, String>() {
			@Override
			public String apply(Boolean isInErrorState, String tooltip) {
				if (isInErrorState) {
					if (criterion.getMinLength() == 1){
						return MessageFormat.format(GHMessages.DTCNResourcePanel_invalidLengthErrorExist, new Object[] { criterion.getName(), criterion.getMaxLength() });
					}
					else
					    return MessageFormat.format(GHMessages.DTCNResourcePanel_invalidLengthError, new Object[] { criterion.getName(), criterion.getMaxLength() });

				}else{
					return criterion.getDescription();
				}
			}
		});

		lengthTextField.addListener(listener);
		lengthFields.add(lengthTextField);
		return lengthTextField;
	}

	/**
	 * Re-sends at most one error to the listener, checked in this priority: the CICS DBRM
	 * selector, then the batch DBRM selector, then the first length field in creation order that
	 * is in error. When nothing is in error, no notification is sent.
	 */
	public void syncErrorState() {
		if (this.dtcnDbrms.isInErrorState()){
			this.dtcnDbrms.notifyListeners();
		}else if (this.dtspDbrms.isInErrorState()){
			this.dtspDbrms.notifyListeners();
		}else{
			for (Iterator<LengthTextField> iterator = lengthFields.iterator(); iterator.hasNext(); ) {
				LengthTextField field =  iterator.next();
				if (field.inErrorState()){
					field.notifyListeners();
					return;
				}
			}
		}
	}
}
