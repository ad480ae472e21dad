/*
 * Backs the artifact import table with a list of artifacts, each paired with a selection flag that
 * is the only editable cell. Every change to the flags pushes the resulting all-selected state to
 * the wizard panel and queues a button refresh on the Swing event thread. A change can be a single
 * checkbox edit, select all or none, or preselecting the first row. getSelectedForImport returns
 * the checked artifacts in row order.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.importing;

import com.talnoro.utils.StringUtils;
import com.talnoro.ghTester.rtcplibrary.Artifact;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ArtifactsTableModel extends AbstractTableModel  {
	private final List<MatchedArtifact> data = new ArrayList<MatchedArtifact>();
	private final ImportEventsRTCPResultsWizardPanel wizardPanel;
	
	public ArtifactsTableModel(ImportEventsRTCPResultsWizardPanel wizardPanel) {
		this.wizardPanel = wizardPanel;
	}
	
	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public int getColumnCount() {
		// Fixed at four to match the model indices used by ArtifactsTableColumnModel.
		return 4;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if(columnIndex == 0) {
			return Boolean.class;
		}
		return String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		MatchedArtifact ma = data.get(rowIndex);
		switch(columnIndex) {
		case 0:
			return ma.selected;
		case 1:
			return ma.artifact.getName();
		case 2:
			return ma.artifact.getShortDescription();
		case 3:
			 // Labels are joined with comma and space, and 100 is passed through to
			 // StringUtils.join as its last argument.
			 return StringUtils.join(ma.artifact.getLabels().iterator(), ", ", 100);
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(columnIndex == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if(columnIndex == 0) {
			// Unboxing relies on the editor supplying a non-null Boolean, which getColumnClass
			// declares for column 0.
			boolean newValue = (Boolean) aValue;
			
			MatchedArtifact ma = data.get(rowIndex);
			ma.selected = newValue;
			// Rescans all rows after the edit. For example, checking the last unchecked row of
			// three gives true, while any unchecked row stops the scan with false.
			boolean allSelected = true;
			for(MatchedArtifact a : data) {
				if(!a.selected) {
					allSelected = false;
					break;
				}
			}
			wizardPanel.setAllSelected(allSelected);
			
			this.fireTableCellUpdated(rowIndex, columnIndex);
			// Row -1 is the TableModelEvent header row, so the header checkbox re-reads
			// allSelected.
			this.fireTableCellUpdated(-1, columnIndex); // update header
			
			// Deferred so the buttons are recomputed after the current edit and its events finish.
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					wizardPanel.getButtonMeditator().updateButtons();
				}
			});
			
			return;
		}
	}
	
	public void addArtifact(Artifact artifact) {
		data.add(new MatchedArtifact(artifact));
		this.fireTableDataChanged();
	}
	
	/**
	 * Returns null rather than throwing for an index outside the list.
	 */
	public Artifact getArtifact(int index) {
		if(index >= 0 && index < data.size()) {
			return data.get(index).artifact;
		}
		return null;
	}
	
	public void selectAll() {
		wizardPanel.setAllSelected(true);
		applyToAll(true);
	}
	
	public void selectNone() {
		wizardPanel.setAllSelected(false);
		applyToAll(false);
	}
	
	public boolean anySelectedForImport() {
		for(MatchedArtifact ma : data) {
			if(ma.selected) {
				return true;
			}
		}
		return false;
	}

	public List<Artifact> getSelectedForImport() {
		List<Artifact> artifacts = new ArrayList<Artifact>();
		for(MatchedArtifact ma : data) {
			if(ma.selected) {
				artifacts.add(ma.artifact);
			}
		}
		return artifacts;
	}

	public void setFirstArtifactSelected() {
		if(data.size() > 0) {
			data.get(0).selected = true;
			// Counts as all selected only when there is exactly one row; with more rows the flag
			// is set false without looking at them.
			wizardPanel.setAllSelected(data.size() == 1);			
			this.fireTableCellUpdated(0, 0); // update first row
			this.fireTableCellUpdated(-1, 0); // update header
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					wizardPanel.getButtonMeditator().updateButtons();
				}
			});
			
		}
	}
	
	/**
	 * Fires a full data change so every checkbox cell repaints; callers set the header flag first.
	 */
	private void applyToAll(boolean select) {
		for(MatchedArtifact ma : data) {
			ma.selected = select;
		}
		this.fireTableDataChanged();
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				wizardPanel.getButtonMeditator().updateButtons();
				
			}
		});
	}
	/**
	 * Pairs a fixed artifact with a checkbox flag that starts false.
	 */
	private static class MatchedArtifact  {
		private final Artifact artifact;
		private boolean selected;
		
		private MatchedArtifact(Artifact artifact) {
			this.artifact = artifact;
		}
	}
}
