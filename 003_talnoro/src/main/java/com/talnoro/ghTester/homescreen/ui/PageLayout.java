/*
 * Arranges a panel's child components into width-limited lines and groups those lines into pages
 * that fit the panel's height, showing one page at a time with a page indicator bar below it.
 * getPages builds the lines and pages lazily from the component list and caches them until
 * invalidateLayout discards the cache. layoutContainer places every page at the same origin and
 * toggles visibility so only the current page shows. An anchor component marks the keyboard
 * position: the navigation methods move it within a line, between lines or across page boundaries
 * and request focus, and focusGained switches to the page holding whichever component gained
 * focus. Changes to the page index and page count are published to property change listeners.
 */
package com.talnoro.ghTester.homescreen.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class PageLayout implements LayoutManager2, FocusListener {
    /**
     * Property names fired through changeSupport: the count after every page rebuild, the index
     * whenever setPage actually changes the page.
     */
    public static String PAGE_COUNT_PROPERTY = "pageLayout.page.count";
    public static String PAGE_INDEX_PROPERTY = "pageLayout.page.index";

    /**
     * The layout itself is the event source, so listeners receive this PageLayout rather than the
     * panel.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Paged components in insertion order, excluding the indicator bar; this order decides both
     * line packing and the next/previous navigation order.
     */
    private final List<Component> components = new ArrayList<Component>();
    /**
     * Number of average-width slots that calculateLineWidth fits into one line.
     */
    private final int lineLength;
    private final PaginatingPanel panel;
    private final int spacing;
    /**
     * Component that keyboard navigation starts from; null until the first layout or after it is
     * removed, and set again by focusGained.
     */
    private Component anchorComponent;
    /**
     * When true, a line is allowed to grow to the panel's current width instead of only the width
     * computed from the average component.
     */
    private boolean flexibleWidth;
    /**
     * Set while setPageVisibility runs: setVisible on a child can invalidate the parent container,
     * which calls invalidateLayout, and without this flag the page cache would be dropped while it
     * is being walked.
     */
    private boolean ignoreInvalidation;
    private int pageIndex;
    /**
     * Cached pagination; null means getPages must rebuild it from the current sizes.
     */
    private List<Page> pages;
    /**
     * Largest width and largest height across all pages; built together with pages and cleared
     * with them.
     */
    private Dimension pageSize;

    public PageLayout(PaginatingPanel parent, int lineLength, int spacing) {
        this.panel = parent;
        this.lineLength = lineLength;
        this.spacing = spacing;
    }

    public void setFlexibleWidth(boolean flexibleWidth) {
        this.flexibleWidth = flexibleWidth;
    }


    /**
     * Valid indexes run from 0 to getPageCount() - 1, and getPageCount builds the pages if needed.
     * Selecting the current page returns early, so no event fires and the anchor is left alone.
     */
    public void setPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex > getPageCount() - 1) {
            throw new IllegalArgumentException(MessageFormat.format("pageIndex {0} not in range {1} - {2}", pageIndex, 0, getPageCount()));
        }

        if (this.pageIndex == pageIndex) {
            return;
        }

        int oldPage = this.pageIndex;
        this.pageIndex = pageIndex;
        setPageVisibility();

        this.changeSupport.firePropertyChange(PAGE_INDEX_PROPERTY, oldPage, pageIndex);

        // The anchor resets to the top-left component of the new page; callers that cross pages
        // overwrite it afterwards with a better match.
        this.anchorComponent = this.getPages().get(pageIndex).getFirstLine().getFirstComponent();
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * Moves right within the anchor's line. At the end of the line it moves to the same line index
     * on the next page, and on the last page it stays put. Requesting focus triggers focusGained,
     * which confirms the page.
     */
    public void nextComponent() {
        Page page = this.getPages().get(this.pageIndex);

        Component nextComponent = page.getNextComponent(this.anchorComponent);
        if (nextComponent == null) {
            if (this.pageIndex < this.getPages().size() - 1) {
                // navigate to next page
                int lineIndex = page.getLineIndex(this.anchorComponent);

                this.setPage(this.pageIndex + 1);
                Page nextPage = this.getPages().get(this.pageIndex);
                this.anchorComponent = nextPage.getLine(lineIndex).getFirstComponent();
            }
        } else {
            this.anchorComponent = nextComponent;
        }

        if (this.anchorComponent != null) {
            this.anchorComponent.requestFocusInWindow();
        }
    }

    /**
     * Mirror of nextComponent: at the start of a line it lands on the last component of the same
     * line index on the previous page.
     */
    public void previousComponent() {
        Page page = this.getPages().get(this.pageIndex);

        Component previousComponent = page.getPreviousComponent(this.anchorComponent);
        if (previousComponent == null) {
            if (this.pageIndex > 0) {
                // navigate to previous page
                int lineIndex = page.getLineIndex(this.anchorComponent);

                this.setPage(this.pageIndex - 1);
                Page previousPage = this.getPages().get(this.pageIndex);
                this.anchorComponent = previousPage.getLine(lineIndex).getLastComponent();
            }
        } else {
            this.anchorComponent = previousComponent;
        }

        if (this.anchorComponent != null) {
            this.anchorComponent.requestFocusInWindow();
        }
    }

    /**
     * Moves down to the component in the next line at the nearest x. From the bottom line it moves
     * to the first line of the next page at that x, or on the last page to the last component of
     * the final line.
     */
    public void nextLine() {
        Page page = this.getPages().get(this.pageIndex);

        Component nextLineComponent = page.getNextLineComponent(this.anchorComponent);
        if (nextLineComponent == null) {
            if (this.pageIndex < this.getPages().size() - 1) {
                // navigate to next page
                int anchorX = page.getComponentXPosition(this.anchorComponent);
                this.setPage(this.pageIndex + 1);
                Page nextPage = this.getPages().get(this.pageIndex);
                Line firstLine = nextPage.getFirstLine();
                Component nextPageComponent = firstLine.getComponentAtX(anchorX);

                if (nextPageComponent == null) {
                    this.anchorComponent = firstLine.getFirstComponent();
                } else {
                    this.anchorComponent = nextPageComponent;
                }
            } else {
                // Already on the bottom line of the last page, so the anchor goes to the end of
                // that line instead of wrapping.
                this.anchorComponent = page.getLastLine().getLastComponent();
            }
        } else {
            this.anchorComponent = nextLineComponent;
        }

        if (this.anchorComponent != null) {
            this.anchorComponent.requestFocusInWindow();
        }
    }

    /**
     * Mirror of nextLine. From the top line it moves to the bottom line of the previous page at
     * the same x, and on the first page it moves to the first component of the first line.
     */
    public void previousLine() {
        Page page = this.getPages().get(this.pageIndex);

        Component previousLineComponent = page.getPreviousLineComponent(this.anchorComponent);
        if (previousLineComponent == null) {
            if (this.pageIndex > 0) {
                // navigate to previous page
                int anchorX = page.getComponentXPosition(this.anchorComponent);
                this.setPage(this.pageIndex - 1);
                Page previousPage = this.getPages().get(this.pageIndex);
                Line lastLine = previousPage.getLastLine();
                Component previousPageComponent = lastLine.getComponentAtX(anchorX);

                if (previousPageComponent == null) {
                    this.anchorComponent = lastLine.getFirstComponent();
                } else {
                    this.anchorComponent = previousPageComponent;
                }
            } else {
                this.anchorComponent = page.getFirstLine().getFirstComponent();
            }
        } else {
            this.anchorComponent = previousLineComponent;
        }

        if (this.anchorComponent != null) {
            this.anchorComponent.requestFocusInWindow();
        }
    }

    /**
     * The indicator bar is laid out separately and never paged. Each paged component gets this
     * layout as a focus listener so that mouse or Tab focus changes also switch pages. Constraints
     * are ignored.
     */
    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        if (this.panel.getPageIndicatorBar().equals(comp)) {
            return;
        }

        this.components.add(comp);
        comp.addFocusListener(this);
        invalidateLayout(comp.getParent());
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        // The name is passed along as the constraints object, which is ignored.
        addLayoutComponent(comp, name);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0;
    }

    /**
     * Only drops the caches. The next getPages call rebuilds them with current preferred sizes and
     * panel size, and the target is not consulted.
     */
    @Override
    public void invalidateLayout(Container target) {
        if (this.ignoreInvalidation) {
            return;
        }

        if (this.pages != null) {
            this.pages = null;
            this.pageSize = null;
        }
    }

    /**
     * Every page is positioned at the same inset origin and overlaps the others; only visibility
     * distinguishes them. The bar sits 3 pixels under the tallest page and spans the widest one.
     */
    @Override
    public void layoutContainer(Container parent) {
        List<Page> pages = getPages();
        PaginatingPanel.PageIndicatorBar bar = this.panel.getPageIndicatorBar();

        Insets insets = parent.getInsets();
        int pageX = insets.left;
        int pageY = insets.top;

        for (Page page : pages) {
            page.setBounds(pageX, pageY);
        }

        Dimension size = getPageSize();
        bar.setBounds(pageX, pageY + size.height + 3, size.width, bar.getPreferredSize().height);

        // also need to reset the page number to the page the anchor component is on
        if (anchorComponent != null) {
            Page currentPage = getPageWithComponent(this.anchorComponent);
            if (currentPage != null) {
                setPage(pages.indexOf(currentPage));
            }
        } else {
            // getPages always holds at least one page with one line, so index 0 and getFirstLine
            // exist. getFirstComponent is null when there are no components.
            setPage(0);
            this.anchorComponent = pages.get(0).getFirstLine().getFirstComponent();
        }

        // Called explicitly because setPage skips the refresh when the index did not change, but
        // rebuilt pages still need their visibility set.
        setPageVisibility();
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }

    /**
     * Width is the unflexed line width. Height is only the tallest single component minimum, with
     * no insets or indicator bar added.
     */
    @Override
    public Dimension minimumLayoutSize(Container parent) {
        Dimension prefSize = new Dimension();

        prefSize.width = calculateLineWidth(false);

        for (Component comp : this.components) {
            prefSize.height = Math.max(prefSize.height, comp.getMinimumSize().height);
        }

        return prefSize;
    }

    /**
     * Size of the largest page plus the bar, the 3-pixel gap used in layoutContainer, and the
     * container insets.
     */
    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Dimension prefSize = new Dimension();

        List<Page> pages = getPages();
        for (Page page : pages) {
            Dimension pageSize = page.getCurrentSize();
            prefSize.height = Math.max(prefSize.height, pageSize.height);
            prefSize.width = Math.max(prefSize.width, pageSize.width);
        }

        prefSize.height += this.panel.getPageIndicatorBar().getPreferredSize().height + 3;

        Insets insets = parent.getInsets();
        prefSize.height += insets.top + insets.bottom;
        prefSize.width += insets.left + insets.right;

        return prefSize;
    }

    /**
     * Clearing the anchor makes the next layoutContainer fall back to page 0 instead of navigating
     * from a detached component.
     */
    @Override
    public void removeLayoutComponent(Component comp) {
        this.components.remove(comp);
        if (comp == this.anchorComponent) {
            this.anchorComponent = null;
        }
        comp.removeFocusListener(this);

        invalidateLayout(comp.getParent());
    }

    /**
     * getPageWithComponent calls getPages first, so this.pages is populated here. If the component
     * is in no page, indexOf gives -1 and setPage throws IllegalArgumentException.
     */
    @Override
    public void focusGained(FocusEvent e) {
        this.anchorComponent = e.getComponent();
        Page page = this.getPageWithComponent(this.anchorComponent);
        this.setPage(this.pages.indexOf(page));
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        this.changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        this.changeSupport.removePropertyChangeListener(l);
    }

    protected Component getAnchorComponent() {
        return this.anchorComponent;
    }

    protected int getPageCount() {
        return getPages().size();
    }

    protected Dimension getPageSize() {
        return this.pageSize;
    }

    /**
     * Average preferred width (integer division before multiplication) times lineLength, plus the
     * gaps between slots. Example: widths 100, 120 and 110 average 110; with lineLength 4 and
     * spacing 10 that gives 440 + 30 = 470. With includeTargetWidth the result is at least the
     * panel width.
     */
    private int calculateLineWidth(boolean includeTargetWidth) {
        if (this.components.isEmpty()) {
            return 0;
        }

        int sumWidths = 0;
        for (Component tile : this.components) {
            Dimension dim = tile.getPreferredSize();
            sumWidths += dim.width;
        }

        int w = sumWidths / this.components.size() * this.lineLength + this.spacing * (this.lineLength - 1);

        if (includeTargetWidth) {
            return Math.max(w, this.panel.getWidth());
        } else {
            return w;
        }
    }

    /**
     * Panel height minus insets, indicator bar and a 5-pixel margin, e.g. 600 - (10 + 10 + 5 + 20)
     * = 555. Before the panel is sized this is negative, so each line ends up on its own page.
     */
    private int calculatePageHeight() {
        int height = this.panel.getHeight();
        Insets insets = this.panel.getInsets();
        return height - (insets.top + insets.bottom + 5 + this.panel.getPageIndicatorBar().getPreferredSize().height);
    }

    /**
     * Greedy two-stage packing: components fill lines left to right until the next one exceeds
     * lineWidth, then whole lines fill pages until the next one exceeds pageHeight. An empty Line
     * or Page accepts its first item even when it is oversized, so packing always advances.
     */
    private List<Page> getPages() {
        if (this.pages == null) {
            this.pages = new ArrayList<Page>();

            int pageHeight = calculatePageHeight();
            int lineWidth = calculateLineWidth(this.flexibleWidth);

            List<Line> lines = new ArrayList<Line>();
            Line line = new Line(this.spacing, lineWidth);
            for (Component toAdd : this.components) {
                if (!line.canFit(toAdd)) {
                    lines.add(line);
                    line = new Line(this.spacing, lineWidth);
                }

                line.addComponent(toAdd);
            }
            // The last line is added even when empty, so every page list has at least one page
            // whose first line exists.
            lines.add(line);

            Page page = new Page(pageHeight, this.spacing);
            for (Line toAdd : lines) {
                if (!page.canFit(toAdd)) {
                    this.pages.add(page);
                    page = new Page(pageHeight, this.spacing);
                }

                page.addLine(toAdd);
            }
            this.pages.add(page);

            this.pageSize = new Dimension();
            for (Page p : this.pages) {
                Dimension dim = p.getCurrentSize();
                this.pageSize.height = Math.max(dim.height, this.pageSize.height);
                this.pageSize.width = Math.max(dim.width, this.pageSize.width);
            }

            // The old value is always 0 and the new count is at least 1, so PropertyChangeSupport
            // fires on every rebuild.
            changeSupport.firePropertyChange(PAGE_COUNT_PROPERTY, 0, this.pages.size());
        }

        return this.pages;
    }

    /**
     * Linear search across pages; returns null when the component is not paged.
     */
    private Page getPageWithComponent(Component comp) {
        for (Page page : getPages()) {
            if (page.contains(comp)) {
                return page;
            }
        }

        return null;
    }

    /**
     * If pageIndex is beyond the rebuilt page list, page 0 is shown but pageIndex itself is not
     * corrected.
     */
    private void setPageVisibility() {
        this.ignoreInvalidation = true;
        try {
            List<Page> pages = getPages();
            boolean foundCurrent = false;
            for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
                boolean isCurrentPage = this.pageIndex == pageIndex;
                pages.get(pageIndex).setVisible(isCurrentPage);
                foundCurrent |= isCurrentPage;
            }

            if (!foundCurrent && !pages.isEmpty()) {
                pages.get(0).setVisible(true);
            }
        } finally {
            this.ignoreInvalidation = false;
        }
    }

    /**
     * One row of components placed left to right at preferred size. width is only the limit
     * checked by canFit.
     */
    private static class Line {
        private final List<Component> components = new ArrayList<Component>();
        private final int spacing;
        private final int width;

        public Line(int spacing, int width) {
            this.spacing = spacing;
            this.width = width;
        }

        public void addComponent(Component comp) {
            this.components.add(comp);
        }

        /**
         * A first component always fits. Example: width 470 with tiles of 100 and 120 (current
         * 230) accepts a 110 tile, because 230 + 110 + 10 = 350 <= 470.
         */
        public boolean canFit(Component comp) {
            if (this.components.isEmpty()) {
                return true;
            }

            if (getCurrentSize().width + comp.getPreferredSize().width + (this.components.isEmpty() ? 0 : this.spacing) <= this.width) {
                return true;
            }

            return false;
        }

        public boolean contains(Component comp) {
            return this.components.contains(comp);
        }

        /**
         * Returns the first component whose start x is at or beyond x, otherwise the last one.
         * With 100-pixel tiles and spacing 10 the starts are 0, 110 and 220: x = 50 gives the
         * second tile and x = 300 gives the third.
         */
        public Component getComponentAtX(int x) {
            int tempX = 0;
            for (Component next : this.components) {
                if (x <= tempX) {
                    return next;
                }

                tempX += next.getPreferredSize().width;
                tempX += this.spacing;
            }

            return this.components.get(this.components.size() - 1);
        }

        /**
         * Start offset of the component within the line; 0 when it is absent, which is the same as
         * the first slot.
         */
        public int getComponentXPosition(Component comp) {
            int x = 0;
            for (Component next : this.components) {
                if (next == comp) {
                    return x;
                }

                x += next.getPreferredSize().width;
                x += this.spacing;
            }

            return 0;
        }

        /**
         * Summed preferred widths plus one spacing per gap; height is the tallest component.
         */
        public Dimension getCurrentSize() {
            int height = 0;
            int width = 0;

            for (Component component : this.components) {
                Dimension prefSize = component.getPreferredSize();
                width += prefSize.width;
                height = Math.max(height, prefSize.height);
            }

            width += this.spacing * (this.components.size() - 1);

            return new Dimension(width, height);
        }

        public Component getFirstComponent() {
            return this.components.isEmpty() ? null : this.components.get(0);
        }

        public Component getLastComponent() {
            return this.components.isEmpty() ? null : this.components.get(this.components.size() - 1);
        }

        /**
         * Null at the end of the line or when the component is not in it, which signals callers to
         * try the next page.
         */
        public Component getNextComponent(Component comp) {
            int indexOf = this.components.indexOf(comp);

            if (indexOf > -1 && indexOf < this.components.size() - 1) {
                return this.components.get(indexOf + 1);
            } else {
                return null;
            }
        }

        /**
         * Null for the first component or an absent one.
         */
        public Component getPreviousComponent(Component comp) {
            int indexOf = this.components.indexOf(comp);

            if (indexOf > 0 && indexOf < this.components.size()) {
                return this.components.get(indexOf - 1);
            } else {
                return null;
            }
        }

        /**
         * xOffset is a local copy that advances by each width plus spacing; sizes come from
         * preferred sizes, not from the container's size.
         */
        public void setBounds(int xOffset, int yOffset) {
            for (Component comp : this.components) {
                Dimension compSize = comp.getPreferredSize();

                comp.setBounds(xOffset, yOffset, compSize.width, compSize.height);
                xOffset += compSize.width + this.spacing;
            }
        }

        public void setVisible(boolean visible) {
            for (Component component : this.components) {
                component.setVisible(visible);
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Line [components=");
            builder.append(this.components.size());
            builder.append(", spacing=");
            builder.append(this.spacing);
            builder.append(", width=");
            builder.append(this.width);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Vertical stack of lines; height is only the limit checked by canFit.
     */
    private static class Page {
        private final int height;
        private final List<Line> lines = new ArrayList<Line>();
        private final int spacing;

        public Page(int height, int spacing) {
            this.height = height;
            this.spacing = spacing;
        }

        public Line getLine(int lineIndex) {
            if (lineIndex >= this.lines.size()) {
                return this.lines.get(this.lines.size() - 1);
            }

            if (lineIndex < 0) {
                return this.lines.get(0);
            }

            return this.lines.get(lineIndex);
        }

        /**
         * 0 when the component is on no line, so cross-page moves then target the first line.
         */
        public int getLineIndex(Component component) {
            for (Line line : this.lines) {
                if (line.contains(component)) {
                    return this.lines.indexOf(line);
                }
            }

            return 0;
        }

        public void addLine(Line line) {
            this.lines.add(line);
        }

        /**
         * Same rule as Line.canFit applied vertically: the first line always fits, and later lines
         * need current height + line height + spacing <= height.
         */
        public boolean canFit(Line line) {
            if (this.lines.isEmpty()) {
                return true;
            }

            if (getCurrentSize().height + line.getCurrentSize().height + (this.lines.isEmpty() ? 0 : this.spacing) <= this.height) {
                return true;
            }

            return false;
        }

        public boolean contains(Component comp) {
            for (Line line : this.lines) {
                if (line.contains(comp)) {
                    return true;
                }
            }

            return false;
        }

        public int getComponentXPosition(Component anchorComponent) {
            for (Line line : this.lines) {
                if (line.contains(anchorComponent)) {
                    return line.getComponentXPosition(anchorComponent);
                }
            }

            return 0;
        }

        /**
         * Widest line by summed line heights plus one spacing per gap; pageSize and
         * preferredLayoutSize both depend on this.
         */
        public Dimension getCurrentSize() {
            int height = 0;
            int width = 0;

            for (Line line : this.lines) {
                Dimension lineSize = line.getCurrentSize();
                width = Math.max(width, lineSize.width);
                height += lineSize.height;
            }

            height += this.spacing * (this.lines.size() - 1);

            return new Dimension(width, height);
        }

        public Line getFirstLine() {
            return this.lines.get(0);
        }

        public Line getLastLine() {
            return this.lines.get(this.lines.size() - 1);
        }

        public Component getNextComponent(Component comp) {
            for (Line line : this.lines) {
                if (line.contains(comp)) {
                    return line.getNextComponent(comp);
                }
            }

            return null;
        }

        /**
         * Finds the anchor's line and returns the component in the following line nearest its x;
         * null on the last line or when the component is absent.
         */
        public Component getNextLineComponent(Component comp) {
            for (Iterator<Line> iterator = this.lines.iterator(); iterator.hasNext(); ) {
                Line line = iterator.next();
                if (line.contains(comp)) {
                    if (iterator.hasNext()) {
                        return iterator.next().getComponentAtX(line.getComponentXPosition(comp));
                    } else {
                        return null;
                    }
                }
            }

            return null;
        }

        public Component getPreviousComponent(Component comp) {
            for (ListIterator<Line> iterator = this.lines.listIterator(this.lines.size()); iterator.hasPrevious(); ) {
                Line line = iterator.previous();
                if (line.contains(comp)) {
                    return line.getPreviousComponent(comp);
                }
            }

            return null;
        }

        /**
         * Walks lines bottom-up, so the second previous() call yields the line directly above the
         * anchor's line.
         */
        public Component getPreviousLineComponent(Component comp) {
            for (ListIterator<Line> iterator = this.lines.listIterator(this.lines.size()); iterator.hasPrevious(); ) {
                Line line = iterator.previous();
                if (line.contains(comp)) {
                    if (iterator.hasPrevious()) {
                        return iterator.previous().getComponentAtX(line.getComponentXPosition(comp));
                    } else {
                        return null;
                    }
                }
            }

            return null;
        }

        /**
         * Each line starts below the previous one by that line's height plus spacing, all sharing
         * the same left offset.
         */
        public void setBounds(int xOffset, int yOffset) {
            for (Line line : this.lines) {
                Dimension lineSize = line.getCurrentSize();
                line.setBounds(xOffset, yOffset);

                yOffset += lineSize.height + this.spacing;
            }
        }

        public void setVisible(boolean visible) {
            for (Line line : this.lines) {
                line.setVisible(visible);
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("\nPage [lines=");
            builder.append(this.lines);
            builder.append("\n, height=");
            builder.append(this.height);
            builder.append("\n, spacing=");
            builder.append(this.spacing);
            builder.append("]");
            return builder.toString();
        }
    }
}
