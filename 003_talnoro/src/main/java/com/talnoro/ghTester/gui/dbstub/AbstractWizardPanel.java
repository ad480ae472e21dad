/*
 * Base for database-stub wizard pages: it lays out a banner above a padded body that subclasses
 * supply, and keeps the banner subtitle showing the first validation error while the body is
 * edited. Finishing runs this page's processing, then hands the rest of the finish to the
 * following page if there is one. The banner and edit listener exist only after buildPanel has
 * been called.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public abstract class AbstractWizardPanel extends WizardPanel {

  private static final long serialVersionUID = 1L;
  protected final Project project;
  protected final BannerPanel.BannerBuilder builder;
  protected final DbConnectionPoolParameters params;
  protected final AbstractEditAction action;
  protected VendorSupport support_real;

  private BannerPanel       banner;
  private String            defaultSubtitle;

  protected AbstractWizardPanel(Project project, DbConnectionPoolParameters params, BannerPanel.BannerBuilder builder, AbstractEditAction action) {
    this.project = project;
    this.params = params;
    this.builder = builder;
    this.action = action;
    // The vendor support is derived from the driver class of the connection parameters, so params
    // must be non-null here.
    this.support_real = VendorSupport.getFromDriverClassName(params.getDriverClass());

    this.setLayout(new BorderLayout());
  }

  protected abstract JComponent buildBody();

  protected void buildPanel() {
    banner = builder.build();
    // The builder's subtitle is kept so onEdit can restore it once every error is cleared.
    defaultSubtitle = banner.getSubtitle();
    add(banner, BorderLayout.NORTH);

    JPanel bodyPanel = new JPanel();
    bodyPanel.setLayout(new BorderLayout());
    bodyPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    JComponent body = buildBody();
    bodyPanel.add(body, BorderLayout.CENTER);
    add(bodyPanel);

    EditNotifier.create(new EditNotifier.OnEditHandler() {

      @Override
      public void onEdit() {
        // Errors from validateNext are checked before those from validateFinish, and only the
        // first message found is shown.
        List<String> errors = new ArrayList<String>();
        validateNext(errors);
        if (!errors.isEmpty()) {
          banner.setSubtitle(errors.get(0));
          return;
        }
        validateFinish(errors);
        if (!errors.isEmpty()) {
          banner.setSubtitle(errors.get(0));
          return;
        }
        banner.setSubtitle(defaultSubtitle);
      }
    }, body);
  }

  @Override
  public boolean processFinish(IProgressMonitor monitor) {
    try {
      // With a following page, the task has two units: one for this page's processing and one for
      // that page's own finish, which splits its unit the same way again.
      WizardPanel n = next();
      if (n != null) {
        monitor.beginTask(GHMessages.AbstractWizardPanel_finishingTheWizard1, 2);
        process(new SubProgressMonitor(monitor, 1));
        return n.processFinish(new SubProgressMonitor(monitor, 1));
      }

      monitor.beginTask(GHMessages.AbstractWizardPanel_finishingTheWizard2, 1);
      process(new SubProgressMonitor(monitor, 1));

    } finally {
      // Runs even if process throws, so the monitor is always closed.
      monitor.done();
    }
    return true;
  }

  public boolean requiresFinishProcessing() {
    return requiresProcessing();
  }

  public boolean processInit(IProgressMonitor monitor) {
    return true;
  }
}
