/*
 * Turns an ordered list of page names into a resource viewer's UI. Each name is resolved to a
 * PageProviderFactory, and the provider it makes is created once and kept in m_activePages. When
 * exactly one name is configured, that page's component is shown on its own. Otherwise each
 * created page becomes a tab, and m_tabNames records its page name in tab order so getSelectedPage
 * can map the selected tab back. doSave then applies edits from every created provider, whether it
 * was made for a tab or through createPage.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.ghTester.architectureschool.model.BindingsPageProviderFactory;
import com.talnoro.ghTester.domainmodel.utils.LogicalMonitoringPageProviderFactory;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * An abstract base class for editable resource viewers that show their pages
 * as tabs, or a single page on its own.
 *
 * @param <T> the type of the viewed resource
 */
public abstract class MultiPageResourceViewer<T extends EditableResource> extends AbstractResourceViewer<T> {


    public static final String PROPERTIES_TAB_NAME = GHMessages.MultiPageResourceViewer_properties;
    public static final String CONFIGURATION_TAB_NAME = GHMessages.MultiPageResourceViewer_config;
    public static final String SSL_TAB_NAME = GHMessages.MultiPageResourceViewer_ssl;

    /**
     * Holds the providers created so far, keyed by name. Insertion order sets the order in which
     * doSave applies changes.
     */
    private final Map<String, PageProvider> m_activePages;
    /**
     * Holds the configured page names in display order. withPages and addPage change this list,
     * and getComponent only reads it.
     */
    private final List<String> m_pages;
    private final JTabbedPane m_tabs;
    /**
     * Page names of the tabs, in tab order.
     */
    private final List<String> m_tabNames;


    public MultiPageResourceViewer(final T resource) {
        super(resource);
        m_activePages = new LinkedHashMap<>();
        m_pages = new LinkedList<>();
        m_tabs = new JTabbedPane();
        m_tabNames = new LinkedList<>();
    }

    /**
     * Replaces the whole page list and keeps the given order and any duplicates.
     */
    public MultiPageResourceViewer<T> withPages(final String... name) {
        m_pages.clear();
        m_pages.addAll(Arrays.asList(name));
        return this;
    }

    /**
     * Moves an existing name to the end instead of adding it twice. For pages [A, B], addPage(A)
     * gives [B, A].
     */
    public MultiPageResourceViewer<T> addPage(String name) {
        m_pages.remove(name);
        m_pages.add(name);
        return this;
    }

    @Override
    protected final JComponent getComponent(Component parent) {
        // Pages already in m_activePages are skipped, so a repeated call adds tabs only for pages
        // not yet created and never duplicates one.
        for (String name : getPages()) {
            if (m_activePages.get(name) == null) {
                PageProviderFactory factory = getPageProviderFactory(name);
                if (factory != null) {
                    PageProvider provider = factory.newInstance(this);
                    if (provider != null) {
                        m_activePages.put(name, provider);

                        // This counts configured names, not created pages. With names [A, B],
                        // where B has no factory, A still goes into the tabbed pane as its only
                        // tab.
                        if (getPages().size() == 1) {
                            return provider.getComponent();
                        } else {
                            final JComponent component = provider.getComponent();
                            component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                            m_tabs.addTab(provider.getName(), component);
                            // Stores the page name rather than provider.getName(), because the
                            // latter is the tab title.
                            m_tabNames.add(name);
                        }
                    }
                }
            } else if (getPages().size() == 1) {
                return m_activePages.get(name).getComponent();
            }
        }

        return m_tabs;
    }

    public String getSelectedPage() {
        // With one configured name, that name is returned even if no provider was created for it.
        if (m_pages.size() == 1) {
            return m_pages.get(0);
        }
        // The tab index is used as an index into the page names of the tabs.
        final int index = m_tabs.getSelectedIndex();
        // getSelectedIndex is -1 when no tab is selected, which returns null.
        if (index >= 0 && index < m_tabNames.size()) {
            return m_tabNames.get(index);
        }
        return null;
    }

    @Override
    public final void doSave() {
        for (PageProvider page : m_activePages.values()) {
            page.applyChanges();
        }
    }

    /**
     * Matches the name against the names of three shared factories. An unknown name returns null,
     * and getComponent then skips that page. Subclasses can override this to supply more pages.
     */
    protected PageProviderFactory getPageProviderFactory(final String name) {
        if (LogicalMonitoringPageProviderFactory.getInstance().getName().equals(name)) {
            return LogicalMonitoringPageProviderFactory.getInstance();

        } else if (BindingsPageProviderFactory.getInstance().getName().equals(name)) {
            return BindingsPageProviderFactory.getInstance();

        } else if (DocumentationPanel.FACTORY.getName().equals(name)) {
            return DocumentationPanel.FACTORY;
        }
        return null;
    }

    protected Collection<String> getPages() {
        return Collections.unmodifiableCollection(m_pages);
    }

    /**
     * Returns the provider already stored under the factory's name, or creates and stores one. If
     * this is called before getComponent with a name that is also a page name, getComponent treats
     * that page as created and adds no tab for it.
     */
    protected PageProvider createPage(final PageProviderFactory factory) {
        PageProvider provider = m_activePages.get(factory.getName());
        if (provider == null) {
            provider = factory.newInstance(this);
            m_activePages.put(factory.getName(), provider);
        }
        return provider;
    }

    public boolean isPageActive(final PageProviderFactory factory) {
        if (m_activePages.get(factory.getName()) != null) {
            return true;
        }
        return false;
    }
}
