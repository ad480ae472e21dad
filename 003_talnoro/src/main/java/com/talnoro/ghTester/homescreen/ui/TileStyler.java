/*
 * Gives a Tile its look: install stores the tile and pushes fonts and colours onto it, and each
 * paint lays out title and description rectangles from the tile's size, fills the background,
 * draws the image and wraps the text. When text has to be truncated, the full title and
 * description go into an HTML tooltip. Wide tiles put the image on the left half and the text on
 * the right; other formats stack title over description and put the image at the top right.
 * Subclasses change the look by overriding the protected getters and paint steps.
 */
package com.talnoro.ghTester.homescreen.ui;

import com.talnoro.ghTester.homescreen.model.TileFormat;
import com.talnoro.utils.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonModel;

public abstract class TileStyler {

    /**
     * Default palette; subclasses change it by overriding the protected getters, which applyToTile
     * reads, rather than these constants.
     */
    private static final Color ACTIVE_BACKGROUND = new Color(102, 202, 198);
    private static final Color ACTIVE_FORGROUND = Color.WHITE;
    private static final Color BACKGROUND = new Color(217, 242, 241);
    private static final float DESCRIPTION_FONT_SCALE = 1.125f;
    private static final float TITLE_FONT_SCALE = 2.439f;
    private static final Color TITLE_FORGROUND = new Color(38, 179, 174);
    private static final Color DESCRIPTION_FORGROUND = new Color(96, 95, 92);

    /**
     * Image box for non-wide tiles, used both when scaling and when placing the image.
     */
    private final Dimension imageSize = new Dimension(80, 80);
    private final int padding = 5;

    /**
     * Set by install; a styler serves one tile, and every method that calls getTile needs install
     * to have run first.
     */
    private Tile tile;
    /**
     * Created once per styler, whereas getDescriptionFont builds a new scaled font on each call.
     */
    private Font titleFont = HomeStyleUtils.getScaledFont(TITLE_FONT_SCALE);

    /**
     * Mutable rectangles that layout rewrites in place on every paint and that paintText then
     * reads.
     */
    private final Rectangle titleRect = new Rectangle();
    private final Rectangle descriptionRect = new Rectangle();

    public void install(Tile tile) {
        this.tile = tile;

        applyToTile();
    }

    protected Tile getTile() {
        return tile;
    }

    protected Color getBackground() {
        return BACKGROUND;
    }

    protected Color getActiveBackground() {
        return ACTIVE_BACKGROUND;
    }

    protected Color getDescriptionForground() {
        return DESCRIPTION_FORGROUND;
    }

    protected Font getDescriptionFont() {
        return HomeStyleUtils.getScaledFont(DESCRIPTION_FONT_SCALE);
    }

    protected Color getTitleForground() {
        return TITLE_FORGROUND;
    }

    protected Font getTitleFont() {
        return titleFont;
    }

    /**
     * Re-applies every setting so a changed title font reaches the tile; before install this would
     * fail, as getTile is still null.
     */
    protected void setTitleFont(Font font) {
        titleFont = font;
        applyToTile();
    }

    protected Color getActiveForground() {
        return ACTIVE_FORGROUND;
    }

    protected Dimension getImageSize() {
        return imageSize;
    }

    protected int getPadding() {
        return padding;
    }

    protected Rectangle getTitleBounds() {
        return titleRect;
    }

    protected Rectangle getDescriptionBounds() {
        return descriptionRect;
    }

    /**
     * Reads each value through the overridable getters, so the tile ends up with a subclass's
     * overrides.
     */
    protected void applyToTile() {
        getTile().setTitleFont(getTitleFont());
        getTile().setTitleFontColor(getTitleForground());
        getTile().setDescriptionFont(getDescriptionFont());
        getTile().setDescriptionFontColor(getDescriptionForground());
        getTile().setBackground(getBackground());
        getTile().setActiveBackgroundColor(getActiveBackground());
        getTile().setActiveForgroundColor(getActiveForground());
    }

    /**
     * Wide tiles get half the width and the full height, each less 10: a 300x120 tile yields
     * 140x110. Other formats use getImageSize, 80x80 here whatever the tile size. Returns null
     * when the tile has no image yet.
     */
    public Image getScaledImage() {
        if (getTile().getImage() != null) {
            if (getTile().getTileFormat() == TileFormat.WIDE) {
                return getTile().getImage().getScaledInstance(getTile().getWidth() / 2 - 10, getTile().getHeight() - 10, Image.SCALE_REPLICATE);
            } else {
                return getTile().getImage().getScaledInstance(getImageSize().width, getImageSize().height, Image.SCALE_REPLICATE);
            }
        }

        return null;
    }

    /**
     * Order matters: layout fills the rectangles that paintText needs, and the background is
     * filled before the image and text are drawn over it. The tooltip is only touched when some
     * text was clipped.
     */
    public void paint(Graphics g) {

        layout(g);

        paintBackground(g);
        if (getTile().getImage() != null) {
            paintImage(g);
        }

        boolean clipped = paintText(g);
        if (clipped) {
            updateTooltip();
        }
    }

    /**
     * Each text gets its own Graphics copy so its colour doesn't carry over; the active colour
     * replaces both the title and description colours. The result is true if either text was
     * clipped.
     */
    protected boolean paintText(Graphics g) {
        boolean clipped = false;

        if (getTile().hasTitle()) {
            Graphics2D g2 = (Graphics2D) g.create();
            if (isActive()) {
                g2.setColor(getTile().getActiveForground());
            } else {
                g2.setColor(getTile().getTitleFontColor());
            }
            clipped |= paintTextInRectangle(getTile().getTitle(), getTitleBounds(), g2, getTile().getTitleFont());
            g2.dispose();

        }

        if (getTile().hasDescription()) {
            Graphics2D g2 = (Graphics2D) g.create();
            if (isActive()) {
                g2.setColor(getTile().getActiveForground());
            } else {
                g2.setColor(getTile().getDescriptionFontColor());
            }
            clipped |= paintTextInRectangle(getTile().getDescription(), getDescriptionBounds(), g2, getTile().getDescriptionFont());
            g2.dispose();

        }

        return clipped;
    }

    /**
     * Builds an HTML tooltip from the title lines, then the description lines, joined by <br>,
     * with a <br> between the two parts only when both exist; each text goes through blockFormat
     * with 100 as the width.
     */
    protected void updateTooltip() {
        StringBuilder sb = new StringBuilder("<html>");

        String title = getTile().getTitle();
        String desc = getTile().getDescription();

        int tooltipMaxCharCount = 100;
        if (!StringUtils.isBlankOrNull(title)) {
            List<String> lines = StringUtils.blockFormat(title, tooltipMaxCharCount, null);
            Iterator<String> iterator = lines.iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next());
                //are there any more lines, add newline
                if (iterator.hasNext()) {
                    sb.append("<br>");
                }
            }
            if (!StringUtils.isBlankOrNull(desc)) {
                sb.append("<br>");
            }
        }
        if (!StringUtils.isBlankOrNull(desc)) {
            List<String> lines = StringUtils.blockFormat(desc, tooltipMaxCharCount, null);
            Iterator<String> iterator = lines.iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next());
                //are there any more lines, add newline
                if (iterator.hasNext()) {
                    sb.append("<br>");
                }
            }
        }
        sb.append("</html>");

        // Comparing first skips setToolTipText when nothing changed, since this runs from paint.
        if (!sb.toString().equals(getTile().getToolTipText())) {
            getTile().setToolTipText(sb.toString());
        }
    }

    protected void paintBackground(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        if (isActive()) {
            g2.setColor(getTile().getBackgroundRolloverColor());
        } else {
            g2.setColor(getTile().getBackground());
        }

        // Covers the whole tile, so the image and text are always drawn over an opaque background.
        g2.fillRect(0, 0, getTile().getWidth(), getTile().getHeight());
        g2.dispose();
    }

    /**
     * Keyboard focus, a press, an armed state or a mouse rollover each count as active, which
     * switches the background and text colours.
     */
    protected boolean isActive() {
        ButtonModel model = getTile().getModel();
        if (getTile().isFocusOwner() || model.isPressed() || model.isArmed() || model.isRollover()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wide tiles draw at the top-left padding corner; others align the image box to the top right,
     * e.g. a 200-wide tile puts it at x = 200 - (80 + 5) = 115. Passing the tile as ImageObserver
     * routes updates to Tile.imageUpdate.
     */
    protected void paintImage(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        if (getTile().getTileFormat() == TileFormat.WIDE) {
            g2.drawImage(getTile().getImage(), padding, padding, getTile());
        } else {
            g2.drawImage(getTile().getImage(), getTile().getWidth() - (getImageSize().width + padding), padding, getTile());
        }
        g2.dispose();
    }

    /**
     * Only the tile's width and height are used. Wide tiles put both texts in the right half:
     * 300x120 gives a 140x66 title at (155,5) and a 140x44 description at (155,71). Other tiles
     * span the width: 200x200 gives a 190x110 title at (5,0) and a 190x80 description at (5,115).
     */
    protected void layout(Graphics g) {
        Rectangle tileRect = getTile().getBounds();
        Rectangle titleRect = getTitleBounds();
        Rectangle descRect = getDescriptionBounds();

        // The title takes 55% of the tile height; the description gets the rest less two paddings.
        double heightRatio = 0.55;
        if (getTile().getTileFormat() == TileFormat.WIDE) {

            double iconRatio = 0.5;
            titleRect.height = (int) (tileRect.height * heightRatio);
            //minus padding on both sides of the text column
            titleRect.width = (int) (tileRect.width * iconRatio) - 2 * padding;
            //text column starts after the image half, plus padding
            titleRect.x = (int) (tileRect.width * iconRatio) + padding;
            titleRect.y = padding;

            descRect.height = tileRect.height - titleRect.height - 2 * padding;
            descRect.width = titleRect.width;
            descRect.x = titleRect.x;
            descRect.y = titleRect.height + padding;
        } else {
            titleRect.height = (int) (tileRect.height * heightRatio);
            titleRect.width = tileRect.width - 2 * padding;
            //plus padding to center - accounting for padding on left of the tile
            titleRect.x = padding;
            titleRect.y = 0;

            descRect.height = tileRect.height - titleRect.height - 2 * padding;
            descRect.width = tileRect.width - 2 * padding;
            //plus padding to center - accounting for padding on left of the tile
            descRect.x = padding;
            descRect.y = titleRect.height + padding;
        }
    }

    /**
     * Truncates first so the text fits the area's width and height, then wraps what is left at the
     * area width.
     */
    public static boolean paintTextInRectangle(String text, Rectangle area, Graphics g, Font font) {
        Graphics2D g2 = (Graphics2D) g;
        FontRenderContext frc = g2.getFontRenderContext();

        String clippedText = StreamEntryRenderer.truncateText(text, area.width, area.height, font, frc);

        // A blank result draws nothing and reports no clipping.
        if (StringUtils.isBlankOrNull(clippedText)) {
            return false;
        }

        AttributedString styledText = new AttributedString(clippedText);

        styledText.addAttribute(TextAttribute.FONT, font);

        AttributedCharacterIterator iterator = styledText.getIterator();

        LineBreakMeasurer measurer = new LineBreakMeasurer(iterator, frc);

        float y = area.y;
        // Each line's baseline sits its ascent below the running y, and the next line starts after
        // that line's descent and leading.
        while (measurer.getPosition() < iterator.getEndIndex()) {
            TextLayout layout = measurer.nextLayout(area.width);
            y += layout.getAscent();
            layout.draw(g2, area.x, y);
            y += layout.getDescent() + layout.getLeading();
        }

        // True when truncation changed the text, which makes paint set the tooltip.
        return !text.equals(clippedText);
    }

}
