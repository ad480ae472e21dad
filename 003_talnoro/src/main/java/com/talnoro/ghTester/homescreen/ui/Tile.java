/*
 * Shows one Content item as a focusable button and hands all fonts, colours, layout and painting
 * to its TileStyler. The constructor records the styler, starts loading the content's image on a
 * SwingWorker, then lets styler.install push fonts and colours into the setters here, which the
 * styler reads back while painting. The loaded image arrives on the event thread and is replaced
 * by a scaled copy whenever the bounds change. A click notifies listeners and then activates the
 * content.
 */
package com.talnoro.ghTester.homescreen.ui;

import com.talnoro.ghTester.homescreen.model.Content;
import com.talnoro.ghTester.homescreen.model.TileFormat;
import com.talnoro.utils.StringUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.ImageObserver;
import java.net.URI;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.SwingWorker;

/**
 * Represents an individual tile within the home screen.  The Tile is displaying a
 * piece of content and can be recognised by an image and text.
 * <p>
 * Text that does not fit on one line is wrapped within the space available.  While
 * the tile is hovered, pressed or focused its colours are altered.
 */
public class Tile extends JButton {
    /**
     * The single styler for this tile; it supplies fonts and colours through install and does all
     * layout and painting.
     */
    private final TileStyler styler;

    private Content content;
    /**
     * Starts null, is set on the event thread once the background load finishes, and is replaced
     * by the styler's scaled copy on every setBounds.
     */
    private Image image;
    private Font titleFont;
    private Color titleFontColor;
    private Font descriptionFont;
    private Color descriptionFontColor;
    /**
     * Used while the tile is active (hovered, pressed, armed or focused); filled in by the
     * styler's install.
     */
    private Color backgroundRolloverColor;
    private Color fontRolloverColor;

    /**
     * Fonts and colours stay null until styler.install runs at the end, because install is what
     * calls the setters below.
     */
    public Tile(Content content, TileStyler tileStyler) {
        styler = tileStyler;

        setFocusable(true);
        setContent(content);
        styler.install(this);
    }

    /**
     * A null image URI starts no load and leaves any earlier image in place; otherwise the image
     * arrives asynchronously, so the tile can paint before it exists.
     */
    public void setContent(Content content) {
        this.content = content;

        URI imageUri = content.getImageUri();
        if (imageUri != null) {
            new ImageLoaderWorker(imageUri).execute();
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Each resize swaps in a copy scaled from the current image: a wide tile of 300x120 gets
        // 140x110, other formats get the styler's image size, and a null image stays null.
        image = styler.getScaledImage();
    }

    @Override
    protected void fireActionPerformed(ActionEvent e) {
        // Registered listeners are notified first, then the content is activated.
        super.fireActionPerformed(e);
        content.activate();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy of the Graphics so the rendering hints don't persist on the caller's
        // context; the copy is disposed after the styler paints.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        styler.paint(g2);
        g2.dispose();
    }

    public Image getImage() {
        return image;
    }

    public String getTitle() {
        return content.getTitle();
    }

    public Font getTitleFont() {
        return titleFont;
    }

    public Color getTitleFontColor() {
        return titleFontColor;
    }

    public String getDescription() {
        return content.getDescription();
    }

    public Font getDescriptionFont() {
        return descriptionFont;
    }

    public Color getDescriptionFontColor() {
        return descriptionFontColor;
    }

    public void setTitleFont(Font titleFont) {
        this.titleFont = titleFont;
    }

    public void setTitleFontColor(Color titleFontColor) {
        this.titleFontColor = titleFontColor;
    }

    public void setDescriptionFont(Font descriptionFont) {
        this.descriptionFont = descriptionFont;
    }

    public void setDescriptionFontColor(Color descriptionFontColor) {
        this.descriptionFontColor = descriptionFontColor;
    }

    /**
     * Blank or null text counts as absent, so the styler neither paints it nor adds it to the
     * tooltip.
     */
    public boolean hasTitle() {
        return !StringUtils.isBlankOrNull(content.getTitle());
    }

    public boolean hasDescription() {
        return !StringUtils.isBlankOrNull(content.getDescription());
    }

    public Color getBackgroundRolloverColor() {
        return backgroundRolloverColor;
    }

    /**
     * Despite the name, this sets the rollover background that getBackgroundRolloverColor returns.
     */
    public void setActiveBackgroundColor(Color color) {
        this.backgroundRolloverColor = color;
    }

    public Color getActiveForground() {
        return fontRolloverColor;
    }

    public void setActiveForgroundColor(Color color) {
        this.fontRolloverColor = color;
    }

    public TileFormat getTileFormat() {
        return content.getTileFormat();
    }

    /**
     * Returns true to keep receiving image updates until all bits have arrived or loading aborted;
     * unlike the Component default, it never requests a repaint itself.
     */
    @Override
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h){
        if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the image off the event thread; done() publishes it back on the event thread.
     */
    private final class ImageLoaderWorker extends SwingWorker<Image, Void> {
        private final URI imageUri;

        public ImageLoaderWorker(URI imageUri) {
            this.imageUri = imageUri;

            // setContent only creates a worker for a non-null URI, so this check doesn't fire from
            // that path.
            if (imageUri == null) throw new IllegalArgumentException("@imageUri must be non null.");
        }

        @Override
        protected Image doInBackground() throws Exception {
            // ImageIO.read returns null when no reader handles the data, and that null then
            // becomes the tile's image.
            return ImageIO.read(imageUri.toURL());
        }

        @Override
        protected void done() {
            // get() rethrows a failure from doInBackground wrapped in ExecutionException; it is
            // logged and the previous image is kept.
            try {
                image = get();
                // Revalidate and repaint make the new image show; it stays the raw, unscaled image
                // until the next setBounds.
                revalidate();
                repaint();
            } catch (InterruptedException | ExecutionException e) {
                LoggerFactory.getLogger(getClass()).log(Level.WARNING, e, null);
            }
        }
    }
}
