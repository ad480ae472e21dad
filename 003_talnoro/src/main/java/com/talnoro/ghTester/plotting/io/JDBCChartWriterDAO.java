/*
 * Holds a large and a small chart image that callers set, and lets subclasses encode an image into
 * JPEG bytes in memory. The chart manager is passed up to the parent class.
 */
package com.talnoro.ghTester.plotting.io;

import com.talnoro.ghTester.plotting.ChartManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public abstract class JDBCChartWriterDAO extends AbstractChartWriterDAO {
  private final Logger log = Logger.getLogger(JDBCChartWriterDAO.class.getName());
  /**
   * Set through setBigImage and read by subclasses. It stays null until it is set.
   */
  protected BufferedImage bigImage;
  protected BufferedImage smallImage;

  protected JDBCChartWriterDAO(ChartManager chartManager) {
    super(chartManager);
  }

  /**
   * Encodes the image as JPEG into an in-memory buffer. If writing fails, the failure is logged
   * and whatever bytes were written so far are returned instead of throwing. That may be an empty
   * array.
   */
  protected byte[] getImageData(BufferedImage image) {
    // turn to bytes
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    try {
      ImageIO.write(image, "JPEG", byteOut);
    } catch (IOException e) {
      log.warning("Failed to Write Image to Byte Stream");
      e.printStackTrace();
    }
    return byteOut.toByteArray();
  }

  public void setBigImage(BufferedImage bigImage) {
    this.bigImage = bigImage;
  }

  public void setSmallImage(BufferedImage smallImage) {
    this.smallImage = smallImage;
  }

}
