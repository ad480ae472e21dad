/*
 * Shows one home-screen section as a title above a paginating panel of tiles, and fills the tiles
 * from the section's contents on a background worker. The constructor lays out the title and the
 * panel, adds a placeholder tile and starts the loader. When loading ends on the event thread, the
 * placeholder is replaced by one tile per content item, or it keeps its place and shows a failure
 * message. Each tile gets its own styler, grouped by styler name, and the first paint after a load
 * shrinks each group's title font so its longest word fits a standard tile width.
 */
package com.talnoro.ghTester.homescreen.ui;

import com.talnoro.ghTester.homescreen.model.Content;
import com.talnoro.ghTester.homescreen.model.Section;
import com.talnoro.ghTester.homescreen.model.TileFormat;
import com.talnoro.ghTester.nls.GHMessages;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingWorker;

public class SectionComponent extends JComponent {
	private static final int WIDE_TILE_WIDTH = 415;
	private static final int TILE_HEIGHT = 140;
	private static final int DEFAULT_TILE_WIDTH = 200;
	private static final int TILE_SPACING = 15;

	private final PaginatingPanel tiles;

	private final PlaceHolderContent placeholderContent;

	private final Component placeholder;
	private final Section section;
	private final TileStyler styler;

	/**
	 * Fetches the section contents off the event thread, while done() runs on the event thread, so
	 * all tile changes happen there.
	 */
	private class SectionLoader extends SwingWorker<List<Content>, Void> {
		@Override
		protected List<Content> doInBackground() throws Exception {
			return section.getContents();
		}

		@Override
		protected void done() {
			// A cancelled loader, as after dispose(), leaves the placeholder in place and changes
			// nothing.
			if (isCancelled()) {
				return;
			}

			try {
				List<Content> contents = get();
				tiles.remove(placeholder);
				for (Content content : contents) {
					addTileForContent(content);
				}

				// Cleared so the next paint rescales title fonts, now including the stylers of the
				// newly added tiles.
				fontScalingDone = false;
			} catch (ExecutionException e) {
				LoggerFactory.getLogger(getClass()).log(Level.WARNING, e, null);
				// On failure the placeholder stays and shows the failure text instead of the
				// loading text.
				placeholderContent.setText(GHMessages.SectionComponent_loadingFailedText);
				placeholder.repaint();
			} catch (InterruptedException e) {
				return;
			}

			tiles.revalidate();
		}
	}

	/**
	 * Maps a styler name to every styler created for it, in tile order. Each list holds at least
	 * one entry, because a styler is added as soon as the list is created, and scaleSharedFont
	 * relies on this when it reads the first.
	 */
	private final Map<String, List<TileStyler>> knownStylers = new HashMap<String, List<TileStyler>>();;

	private boolean fontScalingDone = false;

	private final SectionLoader sectionLoader;

	public SectionComponent(final Section section) {
		this.section = section;
		this.styler = TileStylerFactory.createTileStyler(section.getDefaultStyler());
		this.placeholderContent = new PlaceHolderContent(GHMessages.SectionComponent_loadingContentText);
		this.tiles = new PaginatingPanel(section.getColumns(), TILE_SPACING);
		this.tiles.setOpaque(false);
		this.tiles.setBackground(styler.getBackground());
		this.tiles.setForeground(styler.getActiveBackground());

		// The title keeps its height and the tiles fill what is left below the gap.
		setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, TILE_SPACING, TableLayout.FILL } }));
		setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

		add(new TitleComponent(section.getName()), "0,0");
		add(tiles, "0,2");

		// Kept so that done() can remove the placeholder tile once real contents arrive.
		this.placeholder = addTileForContent(placeholderContent);
		sectionLoader = new SectionLoader();
		sectionLoader.execute();
	}

	public void setFlexibleWidth(boolean flexibleWidth) {
		tiles.setFlexibleWidth(flexibleWidth);
	}

	public Section getSection() {
		return section;
	}

	private Component addTileForContent(final Content content) {
		// A null styler name falls back to the section default, so tiles without their own styler
		// join the default group.
		String feedStyler = content.getOptions().getTileStyler();

		// use default if null
		if (feedStyler == null) {
			feedStyler = section.getDefaultStyler();
		}

		// A fresh styler is made for each tile, even when the name repeats, so a font can be set
		// on each one.
		final TileStyler styler = TileStylerFactory.createTileStyler(feedStyler);

		List<TileStyler> stylers = knownStylers.get(feedStyler);
		if (stylers == null) {
			stylers = new ArrayList<>();
			knownStylers.put(feedStyler, stylers);
		}

		stylers.add(styler);

		final Tile tile = new Tile(content, styler);
		if (TileFormat.isWide(content.getTileFormat())) {
			tile.setPreferredSize(new Dimension(WIDE_TILE_WIDTH, TILE_HEIGHT));
		} else {
			tile.setPreferredSize(new Dimension(DEFAULT_TILE_WIDTH, TILE_HEIGHT));
		}

		return tiles.add(tile);
	}

	@Override
	public final void paint(Graphics g) {
		// Fonts are scaled before the children paint, so tiles draw with the shared size on the
		// first pass.
		scaleSharedFont(g);
		super.paint(g);
	}

	private void scaleSharedFont(Graphics g) {
		if (fontScalingDone) {
			return;
		}

		for (List<TileStyler> stylers : knownStylers.values()) {
			// calc max width of title
			TileStyler first = stylers.get(0);
			List<String> titles = new ArrayList<>();
			for (TileStyler styler : stylers) {
				// Wide tiles are left out of the measurement, yet they still receive the scaled
				// font below.
				if (styler.getTile().getTileFormat() != TileFormat.WIDE) {
					titles.add(styler.getTile().getTitle());
				}
			}

			FontRenderContext frc = g.getFontMetrics(first.getTitleFont()).getFontRenderContext();

			// Non-wide tiles are DEFAULT_TILE_WIDTH wide, so the limit is that width minus padding
			// on both sides; a padding of 10 gives 200 - 20 = 180. The font will not be shrunk
			// past about 16 points.
			Font scaledFont = computeScaledFontSize(titles, DEFAULT_TILE_WIDTH - (styler.getPadding() * 2), frc,
					first.getTitleFont(), 16.0f);
			for (TileStyler styler : stylers) {
				styler.setTitleFont(scaledFont);
			}
		}

		fontScalingDone = true;
	}

	/**
	 * Finds the widest word among the strings at the start size, then lowers the size in
	 * half-point steps until that word fits maxWidth. For example, starting at 17.2 with minSize
	 * 16 it tries 17.2, 16.7 and 16.2, and if none fits it returns 15.7. A start at or below
	 * minSize, or no words at all, returns startFont unchanged.
	 */
	private static Font computeScaledFontSize(List<String> strings, double maxWidth, FontRenderContext frc,
			Font startFont, float minSize) {
		String longestWord = "";
		double longestWordLen = 0.0;
		Font scaledFont = startFont;
		float step = 0.5f;

		for (String string : strings) {
			// Word boundaries also split out spaces and punctuation as separate segments, so these
			// are measured too.
			BreakIterator boundary = BreakIterator.getWordInstance();
			boundary.setText(string);

			int start = 0;
			int end = 0;

			while (true) {
				if (boundary.next() == BreakIterator.DONE) {
					break; // No more words.
				}

				// Each segment runs from the previous boundary to the current one, and the first
				// starts at index 0.
				start = end;
				end = boundary.current();
				String word = string.substring(start, end);

				double width = scaledFont.getStringBounds(word, frc).getWidth();

				if (width > longestWordLen) {
					longestWordLen = width;
					longestWord = word;
				}
			}
		}

		// Each candidate size is measured by the visual bounds of a TextLayout of the longest
		// word.
		for (; scaledFont.getSize2D() > minSize && longestWord.length() > 0; scaledFont = scaledFont
				.deriveFont(scaledFont.getSize2D() - step)) {
			TextLayout textLayout = new TextLayout(longestWord, scaledFont, frc);
			if (textLayout.getBounds().getWidth() <= maxWidth) {
				return scaledFont;
			}
		}

		return scaledFont;
	}

	public void dispose() {
		// Interrupts a running load; done() then returns early, so no tiles are added.
		sectionLoader.cancel(true);
	}
}
