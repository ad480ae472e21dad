/*
 * Styles a tile with a fixed-height translucent grey band across its bottom, in which the title
 * and description are drawn. layout must run first: it places the band and writes the title and
 * description rectangles, relative to the band, into the bounds shared with TileStyler. paintText
 * then paints the band, darker when the tile is active, and draws each text inside a Graphics cut
 * to the band. It reports whether any text was clipped.
 */
package com.talnoro.ghTester.homescreen.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class SecondaryTileStyler extends TileStyler {

	public static final String NAME = "secondary";

	private static final Color ACTIVE_BACKGROUND = new Color(225, 225, 225);

	private static final int OVERLAY_HEIGHT = 80;
	private static final Color BACKGROUND = new Color(245, 245, 245);
	private static final float DESCRIPTION_FONT_SCALE = 1.125f;

	private static final float TITLE_FONT_SCALE = 1.313f;
	private static final Color TITLE_FORGROUND = new Color(140, 215, 212);
	private static final Color DESCRIPTION_FORGROUND = new Color(255, 255, 255);
	private static final Color OVERLAY_COLOR = new Color(96, 95, 92);
	private static final float OVERLAY_ALPHA = 0.7f;
	private static final float ACTIVE_OVERLAY_ALPHA = 0.95f;

	private static final Dimension IMAGE_DIM = new Dimension(30, 30);
	private static final int PADDING = 5;

	/**
	 * Holds the band's position in tile coordinates; it stays empty until layout runs, so painting
	 * before then draws nothing visible.
	 */
	private final Rectangle overlayRect = new Rectangle();


	@Override
	public Color getBackground() {
		return BACKGROUND;
	}

	@Override
	public Color getActiveBackground() {
		return ACTIVE_BACKGROUND;
	}

	@Override
	public Color getDescriptionForground() {
		return DESCRIPTION_FORGROUND;
	}

	@Override
	public Font getDescriptionFont() {
		return HomeStyleUtils.getScaledFont(DESCRIPTION_FONT_SCALE);
	}

	@Override
	public Color getTitleForground() {
		return TITLE_FORGROUND;
	}

	@Override
	public Font getTitleFont() {
		return HomeStyleUtils.getScaledFont(TITLE_FONT_SCALE);
	}

	@Override
	protected Dimension getImageSize() {
		return IMAGE_DIM;
	}

	@Override
	protected boolean paintText(Graphics g) {

		paintOverlay(g);

		final Tile tile = getTile();

		boolean clipped = false;
		// Covers three cases: when both texts are present, each uses its own font and colour; a
		// title alone is drawn with the description font and colour; otherwise the description is
		// drawn, and when neither text is present it uses the zero bounds from layout.
		if(getTile().hasTitle() && tile.hasDescription()) {
			// Each text gets a fresh Graphics limited to the band, so the band-relative bounds
			// from layout apply directly and colour changes stay local.
			Graphics g2 = g.create(overlayRect.x, overlayRect.y, overlayRect.width, overlayRect.height);
			g2.setColor(tile.getTitleFontColor());
			clipped |= paintTextInRectangle(tile.getTitle(), getTitleBounds(), g2, tile.getTitleFont());
			g2.dispose();

			g2 = g.create(overlayRect.x, overlayRect.y, overlayRect.width, overlayRect.height);
			g2.setColor(tile.getDescriptionFontColor());
			clipped |= paintTextInRectangle(tile.getDescription(), getDescriptionBounds(), g2, tile.getDescriptionFont());
			g2.dispose();

		}else if(tile.hasTitle()){

			Graphics g2 = g.create(overlayRect.x, overlayRect.y, overlayRect.width, overlayRect.height);
			g2.setColor(tile.getDescriptionFontColor());
			clipped |= paintTextInRectangle(tile.getTitle(), getTitleBounds(), g2, tile.getDescriptionFont());
			g2.dispose();

		}else {


			Graphics g2 = g.create(overlayRect.x, overlayRect.y, overlayRect.width, overlayRect.height);
			g2.setColor(tile.getDescriptionFontColor());
			clipped |= paintTextInRectangle(tile.getDescription(), getDescriptionBounds(), g2, tile.getDescriptionFont());
			g2.dispose();

		}

		return clipped;
	}

	private void paintOverlay(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create(overlayRect.x, overlayRect.y, overlayRect.width, overlayRect.height);
		g2.setColor(OVERLAY_COLOR);
		// Uses alpha 0.95 when the tile is active and 0.7 otherwise, composited over what the tile
		// has already drawn.
		g2.setComposite(AlphaComposite.SrcOver.derive(isActive() ? ACTIVE_OVERLAY_ALPHA : OVERLAY_ALPHA));
		g2.fillRect(0, 0, overlayRect.width, overlayRect.height);
		g2.dispose();
	}

	@Override
	protected void layout(Graphics g) {

		final Rectangle tileRect = getTile().getBounds();

		// Example: a 200x150 tile gives a band at y 70, 200 wide and 80 high; text is 190 wide,
		// starting 5 px in.
		overlayRect.height = OVERLAY_HEIGHT;
		overlayRect.width = tileRect.width;
		overlayRect.x = 0;
		overlayRect.y = tileRect.height - OVERLAY_HEIGHT;


		if(getTile().hasTitle() &&  getTile().hasDescription()) {
			// The title box is one line high: with an 18 px line it spans y 5 to 23, and the
			// description box starts at 23 and is 62 high; anything past the band's 80 px is cut
			// by the band-sized Graphics.
			final int lineHeight = g.getFontMetrics(getTile().getTitleFont()).getHeight();
			getTitleBounds().height = lineHeight;
			getTitleBounds().width = overlayRect.width - (2 * PADDING);
			getTitleBounds().x = PADDING;
			getTitleBounds().y = PADDING;

			getDescriptionBounds().height = overlayRect.height - getTitleBounds().height;
			getDescriptionBounds().width = overlayRect.width - (2 * PADDING);
			getDescriptionBounds().x = PADDING;
			getDescriptionBounds().y = getTitleBounds().height + PADDING;

		}else if(getTile().hasTitle()){
			// Unused rectangles are zeroed so values from an earlier layout in a different case do
			// not linger.
			getDescriptionBounds().height = 0;
			getDescriptionBounds().width = 0;
			getDescriptionBounds().x = 0;
			getDescriptionBounds().y = 0;

			getTitleBounds().height = overlayRect.height;
			getTitleBounds().width = overlayRect.width - (2 * PADDING);
			getTitleBounds().x = PADDING;
			getTitleBounds().y = PADDING;

		}else if(getTile().hasDescription()) {
			getTitleBounds().height = 0;
			getTitleBounds().width = 0;
			getTitleBounds().x = 0;
			getTitleBounds().y = 0;

			getDescriptionBounds().height = overlayRect.height;
			getDescriptionBounds().width = overlayRect.width - (2 * PADDING);
			getDescriptionBounds().x = PADDING;
			getDescriptionBounds().y = PADDING;
		}else {
			getTitleBounds().height = 0;
			getTitleBounds().width = 0;
			getTitleBounds().x = 0;
			getTitleBounds().y = 0;

			getDescriptionBounds().height = 0;
			getDescriptionBounds().width = 0;
			getDescriptionBounds().x = 0;
			getDescriptionBounds().y = 0;
		}

	}

}
