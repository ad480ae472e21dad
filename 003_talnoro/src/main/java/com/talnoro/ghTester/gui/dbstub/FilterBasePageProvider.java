package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;

import javax.swing.JComponent;

/**
 * A page of the database stub editor: the component shown under the page's name, with its
 * changes applied by the page that holds them.
 */
public class FilterBasePageProvider extends ComponentPageProvider {

	private final PageProvider page;

	public FilterBasePageProvider(String name, JComponent component, PageProvider page) {
		super(name, component);
		this.page = page;
	}

	@Override
	public void applyChanges() {
		page.applyChanges();
	}
}
