/*
 * Fills the dependency drop-down menu of a DiagramView. Show and hide toggle the dependency
 * decorator's link layer, clear replaces its filter properties with an empty set, and edit runs
 * the supplied FilterAction. Enabled states are read once per fill: show is enabled only while the
 * layer is hidden, hide only while it is visible, and clear only when at least one filter entry
 * exists.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies;

import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.DiagramView;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class DependencyMenuCreator implements IMenuCreator {

	private final DiagramView m_logicalViewPart;
	private final FilterAction m_filterAction;

	public DependencyMenuCreator(DiagramView logicalViewPart, FilterAction filterAction ) {
		m_logicalViewPart = logicalViewPart;
		m_filterAction = filterAction;
	}


	@Override
	public void fill(JMenu menu) {

		JMenuItem showAll = new JMenuItem( GHMessages.DependencyMenuCreator_showDependencies );
		showAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				m_logicalViewPart.getDependencyDecorator().setLinkLayerVisible(true);
			}
		});
		showAll.setEnabled( !m_logicalViewPart.getDependencyDecorator().isLinkLayerVisible() );

		JMenuItem hideAll = new JMenuItem( GHMessages.DependencyMenuCreator_hideDependencies );
		hideAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				m_logicalViewPart.getDependencyDecorator().setLinkLayerVisible(false);
			}
		});
		hideAll.setEnabled( m_logicalViewPart.getDependencyDecorator().isLinkLayerVisible() );

		JMenuItem clearFilters = new JMenuItem( GHMessages.DependencyMenuCreator_clearFilter );
        clearFilters.setEnabled( m_logicalViewPart.getDependencyDecorator().getDependencyFilter().getProperties().size() > 0);
        clearFilters.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // A new empty Properties object is set on the decorator's filter, rather than the
                // current one being emptied in place.
                m_logicalViewPart.getDependencyDecorator().getDependencyFilter().setProperties(new Properties());
            }
        } );

		JMenuItem editFilters = new JMenuItem( GHMessages.DependencyMenuCreator_editFilter );
        // The FilterAction is itself the listener, so editing is handled entirely there.
        editFilters.addActionListener(m_filterAction);


		menu.add(showAll);
		menu.add(hideAll);
		menu.addSeparator();
		menu.add(clearFilters);
		menu.add(editFilters);
	}
}
