/*
 * Shows the Git state of a project as a status-bar label: branch name plus counts of ahead, behind
 * and conflicting paths, with a clickable per-category breakdown. The constructor starts
 * LifeCycleManagerPlugin for the project, opens the repository, and registers the label as its
 * update listener when a Git instance exists. The plugin calls updateRevCommit, which merges
 * commit and working-tree paths into sets. It then refreshes the label text via
 * updateStatusIndicator and rebuilds the htmlInformation table via updateHtmlInformation. A left
 * click later shows that stored table in a dialog.
 */
package com.talnoro.ghTester.gui.scm;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.GenericTestDialog;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.scm.JGitProjectStatusUtil;
import com.talnoro.ghTester.utils.scm.JGitRemoteAccessible;
import com.talnoro.ghTester.utils.scm.JGitStatusCounters;
import com.talnoro.ghTester.utils.scm.JGitUtil;
import com.talnoro.ghTester.utils.scm.LifeCycleManagerPlugin;
import com.talnoro.licence.Product;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.osgi.util.NLS;

/**
 * A single shared label acts as both the status-bar widget and the plugin listener; isSynchronous
 * returns false and updateIndex does nothing, so only commit updates change what it shows.
 */
public class JGitStatusIndicator extends JLabel implements LifeCycleManagerPlugin.IJGitUpdateListener {

	private static final ImageIcon iconGit = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/git.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final ImageIcon iconNoGit = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/no-git.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	
	private static final int SIZE_X = 700;
	private static final int SIZE_Y = 400;
	
	private static final String SPACE      = "&nbsp;&nbsp;"; //$NON-NLS-1$
	private static final String HTML       = "<html>"; //$NON-NLS-1$
	private static final String END_HTML   = "</html>"; //$NON-NLS-1$
	private static final String FC_RED     = "<font color='red'>"; //$NON-NLS-1$
	private static final String FC_GREEN   = "<font color='green'>"; //$NON-NLS-1$
	private static final String ARR_UP     = "&uarr;"; //$NON-NLS-1$
	private static final String ARR_DOWN   = "&darr;"; //$NON-NLS-1$
	private static final String END_FC      = "</font>"; //$NON-NLS-1$
	private static final String TABLE = "<table border='0'>"; //$NON-NLS-1$
	private static final String END_TABLE = "</table>"; //$NON-NLS-1$
	private static final String SEP = "<hr/>"; //$NON-NLS-1$
	private static final String LINE = "<tr><td align='left'>"; //$NON-NLS-1$
	private static final String SEP_LINE = "</td><td align='center'>"; //$NON-NLS-1$
	private static final String END_LINE = "</td></tr>"; //$NON-NLS-1$
	/**
	 * Branch names longer than this are cut to their first 25 characters in the label.
	 */
	private static final int BRANCH_NAME_SIZE_LIMIT = 25;
	private static JGitStatusIndicator INSTANCE;

    /**
     * Only the first call builds the label; later calls return that same instance whatever project
     * or window they pass.
     */
    public synchronized static JGitStatusIndicator createInstance(Project project, final IWorkbenchWindow workbenchWindow) {
        
        if (INSTANCE == null) {
            INSTANCE = new JGitStatusIndicator(project, workbenchWindow);
        }
        
        return INSTANCE;
    }
    
	private File root = null;
	private transient Git git = null;
	/**
	 * Path prefix passed with every JGitProjectStatusUtil call; stays "<parent folder name>/"
	 * unless the project folder is the repository work tree, where it becomes empty.
	 */
	private String projectPath = ""; //$NON-NLS-1$
	
	/**
	 * Table built by updateHtmlInformation; it stays empty until the first commit update, and
	 * clicks on the label do nothing while it is empty.
	 */
	private String htmlInformation = ""; //$NON-NLS-1$

	private JGitStatusIndicator(Project project, final IWorkbenchWindow workbenchWindow) {
		super();
		
		LifeCycleManagerPlugin.start(project);
		
		// For a project file inside folder "demo", this yields "demo/".
		projectPath = project.getProjectResource().getParent().getName() + '/';
		root = JGitProjectStatusUtil.getRepository(project);
		
		if (root != null) {
			git = JGitUtil.createGitInstance(root, JGitProjectStatusUtil.getJGitDir(project));
			if (git != null) {
				final File projectDir = project.getProjectResource().getLocation().toFile().getParentFile();
				final File gitDir = git.getRepository().getDirectory().getParentFile();
				// Compares the project file's folder with the folder holding the repository
				// directory, i.e. the work tree root.
				if (projectDir.equals(gitDir)) {
					
					projectPath = ""; //$NON-NLS-1$
				}
				
				addMouseListener(new MouseAdapter() {

					@Override
					public void mouseClicked(MouseEvent e) {
						if (e.getButton() == MouseEvent.BUTTON1) {
							String textContent = htmlInformation;
							// Reads the field at click time, so the dialog shows the table from
							// the latest update.
							if (textContent.isEmpty()) return;
							
							JLabel content = new JLabel(HTML + textContent + END_HTML);
							
							GenericTestDialog dialog = new GenericTestDialog(workbenchWindow.getFrame(), GHMessages.JGitStatusBar_DialogTitle, GenericTestDialog.CLOSE_ONLY);
							dialog.setSize(SIZE_X, SIZE_Y);
							
							Point location = e.getLocationOnScreen();
							// Places the dialog's top-left corner above the click, centred
							// horizontally: a click at (1000, 900) puts it at (650, 500).
							location.y -= SIZE_Y;
							location.x -= SIZE_X/2;
							dialog.setLocation(location);
							
							dialog.setIconImage(iconGit.getImage());
							
							JPanel container = new JPanel();
							container.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 2));
							container.add(content);
							
							dialog.add(container);
							
							dialog.setVisible(true);
						}
					}
				});
					
				// The listener is added only here, so updateRevCommit can use git without a null
				// check.
				LifeCycleManagerPlugin.addListener(this);
			} 
		}
		
		// Runs even without a repository so the label shows the no-Git state; with a repository,
		// updateCounter false shows just the branch and the no-Git icon until the first update.
		updateStatusIndicator(0, 0, 0, false);
		
		FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
		setLayout(layout);
	}
	
	@Override
	public boolean isSynchronous() {
		return false;
	}

	@Override
	public void updateIndex(IndexDiff index) {
	}

	@Override
	public void updateRevCommit(boolean acquiredLock, List<RevCommit> ahead, List<RevCommit> behind) {

		Set<String> aheadList = new HashSet<>();
		Set<String> localConflicting = new HashSet<>();
		JGitStatusCounters aheadCounters = new JGitStatusCounters();
		for (RevCommit commit : ahead) {
			aheadList.addAll(JGitProjectStatusUtil.getResources(git, commit, projectPath, aheadCounters));
		}
		
		// If the status call fails, aheadList keeps only commit paths and localConflicting stays
		// empty.
		try {
			Status status = git.status().call();

			aheadList.addAll(JGitProjectStatusUtil.getResources(status.getAdded(), projectPath));
			aheadList.addAll(JGitProjectStatusUtil.getResources(status.getChanged(), projectPath));
			aheadList.addAll(JGitProjectStatusUtil.getResources(status.getRemoved(), projectPath));
			aheadList.addAll(JGitProjectStatusUtil.getResources(status.getModified(), projectPath));
			aheadList.addAll(JGitProjectStatusUtil.getResources(status.getUntracked(), projectPath));
			aheadList.addAll(JGitProjectStatusUtil.getResources(status.getMissing(), projectPath));
			
			localConflicting = JGitProjectStatusUtil.getResources(status.getConflicting(), projectPath);
			
		} catch (Exception e) {
		}
	
		Set<String> behindList = new HashSet<>();
		int conflictingCounter = 0;
		JGitStatusCounters behindCounter = new JGitStatusCounters();
		for (RevCommit commit : behind) {
			for (String resource : JGitProjectStatusUtil.getResources(git, commit, projectPath, behindCounter)) {
				// add returns false for a path already seen in another behind commit, so a shared
				// path is checked against aheadList only once.
				if (behindList.add(resource)) {
					if (aheadList.contains(resource)) {
						conflictingCounter++;
					}
				}
			}
		}
	
		for (String conflictingFile : localConflicting){
			if (!aheadList.contains(conflictingFile)) {					
				conflictingCounter++;
			}
		}
		
		// The ahead count mixes unpushed commit paths with uncommitted index and work-tree
		// changes, since both are gathered in aheadList.
		updateStatusIndicator(aheadList.size(), behindList.size(), conflictingCounter, true);
		updateHtmlInformation(aheadCounters, behindCounter, conflictingCounter);
	}

	private void updateStatusIndicator(int aheadCounter, int behindCounter, int clashCounter, boolean updateCounter) {
		
		if (git == null) {
		    
			setText(GHMessages.JGitStatusBar_NoGitBranchDetected);
			setIcon(iconNoGit);
			setToolTipText(GHMessages.JGitStatusBar_NoGitBranchDetected);
			validate();
			return;
		}
		
		String branchName = ""; //$NON-NLS-1$
		try {
			branchName = this.git.getRepository().getBranch();
			// When started from a container, keeps the third "/"-separated segment: "a/b/c" and
			// "a/b/c/d" both give "c"; with fewer than three segments the exception is ignored and
			// the full name stays.
			if (Product.getProduct().startedFromContainer()) {
				try {
					branchName = branchName.split("/")[2]; //$NON-NLS-1$
				} catch (Exception e) {}
			}
		} catch (Exception e) {
			
			setText(GHMessages.JGitStatusBar_NoGitBranchDetected);
			setIcon(iconNoGit);
			setToolTipText(e.getMessage());
			validate();
			return;
		}
	    	
		if (branchName != null && !branchName.isEmpty()) {
		    
	    	if (branchName.length() > BRANCH_NAME_SIZE_LIMIT) {
	    		branchName = branchName.substring(0,BRANCH_NAME_SIZE_LIMIT);
	    	}
	    		    	
	    	String text = HTML + branchName + SPACE;
	 
			// Builds "branch ↑n ↓n ↓↑n"; the last pair of arrows marks the conflict count.
			if (updateCounter) {
				
				text += FC_GREEN + ARR_UP + END_FC + aheadCounter + SPACE;
				text += FC_RED + ARR_DOWN + END_FC + behindCounter + SPACE;
				text += FC_GREEN + ARR_DOWN + END_FC;
				
				// A zero conflict count is drawn outside the red font; a non-zero count is drawn
				// in red with the arrow.
				if (clashCounter == 0){
					text += FC_RED + ARR_UP + END_FC + clashCounter;
				} else {
					text += FC_RED + ARR_UP + clashCounter + END_FC;
				}
			}
			
		    text += END_HTML;
	     	
		    setText(text);
		    // Even with counters, the Git icon appears only when the remote is reachable;
		    // otherwise the tooltip carries the reachability message.
		    if (JGitRemoteAccessible.isRemoteAccessible(git)) {
		    	setIcon(updateCounter ? iconGit : iconNoGit);
		    	setToolTipText(NLS.bind(GHMessages.JGitStatusBar_GitRepositoryTooltip, root.getAbsolutePath()));
		    } else {
		    	setIcon(iconNoGit);
		    	setToolTipText(JGitRemoteAccessible.getRemoteAccessibleMessage());
		    }
			validate();

			return;
		}
			
		setText(GHMessages.JGitStatusBar_NoGitBranchDetected);
		setIcon(iconNoGit);
		setToolTipText(GHMessages.JGitStatusBar_NoGitBranchDetected);	
		validate();
	}
	
	private void updateHtmlInformation(JGitStatusCounters aheadCounters, JGitStatusCounters behindCounter, int conflictingCounter){
		
		int localAdded = 0;    
		int localChanged = 0;  
		int localRemoved = 0;  
		int localModified = 0; 
		int localUntracked = 0;
		int localMissing = 0;

		try {
			// Queries status afresh instead of reusing the one from updateRevCommit; on failure
			// all local columns stay 0.
			Status status = git.status().call();
			localAdded   = JGitProjectStatusUtil.getSize(status.getAdded(), projectPath); 
			localChanged = JGitProjectStatusUtil.getSize(status.getChanged(), projectPath); 
			localRemoved = JGitProjectStatusUtil.getSize(status.getRemoved(), projectPath);
			localModified= JGitProjectStatusUtil.getSize(status.getModified(), projectPath);
			localUntracked = JGitProjectStatusUtil.getSize(status.getUntracked(), projectPath);
			localMissing = JGitProjectStatusUtil.getSize(status.getMissing(), projectPath);
			
		} catch (Exception e) {
		}

		String textContent = "<H4 align='left'>" + GHMessages.JGitStatusBar_DialogDescription + "</H4>" + TABLE; //$NON-NLS-1$
		textContent += headLine();
		// The local column of this row adds untracked to added paths, and the removed row below
		// adds missing to removed, matching how aheadList merged them.
		textContent += line(GHMessages.JGitStatusBar_AddedLabel, localAdded + localUntracked, aheadCounters.added, behindCounter.added);
		textContent += line(GHMessages.JGitStatusBar_CopiedLabel, 0, aheadCounters.copied, behindCounter.copied);
		textContent += line(GHMessages.JGitStatusBar_ChangedLabel, localChanged, 0, 0);
		textContent += line(GHMessages.JGitStatusBar_RemovedLabel, localRemoved + localMissing, aheadCounters.deleted, behindCounter.deleted);
		textContent += line(GHMessages.JGitStatusBar_ModifiedLabel, localModified, aheadCounters.modified, behindCounter.modified);
		textContent += line(GHMessages.JGitStatusBar_RenamedLabel, 0, aheadCounters.renamed, behindCounter.renamed);
		textContent += END_TABLE + SEP;
		textContent += FC_GREEN + ARR_DOWN + END_FC + FC_RED + ARR_UP + END_FC + SPACE + GHMessages.JGitStatusBar_ConflictLabel + SPACE + conflictingCounter + SEP;
	
		htmlInformation = textContent;
	}
	
	/**
	 * Emits one four-cell table row: label, then local, ahead and behind values, lined up with the
	 * header from headLine.
	 */
	private static String line(String label, int valueLocal, int valueHead, int valueBehind){
		return LINE + label + SEP_LINE + valueLocal + SEP_LINE + valueHead + SEP_LINE + valueBehind + END_LINE;
	}
	
	/**
	 * The first header cell is empty so the three count headers sit over the value columns that
	 * line writes.
	 */
	private static String headLine(){
		return "<tr><th align='center'></th><th>" + FC_GREEN + ARR_UP + END_FC + GHMessages.JGitStatusBar_LocalLabel + "</th><th>" +  FC_GREEN + ARR_UP + END_FC + GHMessages.JGitStatusBar_AheadLabel + "</th><th>" + FC_RED + ARR_DOWN + END_FC + GHMessages.JGitStatusBar_BehindLabel + "</th></tr>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
