/*
 * Paints a horizontal sample line across the middle of the panel, using a colour and a BasicStroke
 * the panel holds, so a line style can be previewed. When adjustSizeOfStroke is set, the stroke is
 * rebuilt 5 wide with its caps, joins, miter limit and dash pattern kept. Otherwise the stroke is
 * drawn as given. Nothing is drawn until both colour and stroke are non-null, and the setters do
 * not trigger a repaint.
 */
package com.talnoro.ghTester.plotting.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class StrokePreviewPanel extends JPanel
{
  private BasicStroke  stroke;
  private Color        colour;
  private boolean 	   adjustSizeOfStroke;
  
  public StrokePreviewPanel(boolean adjustSizeOfStroke)
  {
    colour = null;
    stroke = null;
    this.adjustSizeOfStroke=adjustSizeOfStroke;
  }

  public StrokePreviewPanel(Color colour,BasicStroke stroke, boolean adjustSizeOfStroke)
  {
    this.colour = colour; 
    this.stroke = stroke;
    this.adjustSizeOfStroke=adjustSizeOfStroke;
  }

  /**
   * Only the width is replaced. Every other attribute is copied from the given stroke into a new
   * BasicStroke.
   */
  private BasicStroke adjustSizeOfStroke(BasicStroke stroke, float size)
	{
	    float width       = size;
	    int cap           = stroke.getEndCap();
	    int join          = stroke.getLineJoin();
	    float miter       = stroke.getMiterLimit();
	    float[] dashes    = stroke.getDashArray();
	    float dashPhase   = stroke.getDashPhase();
	    
	    return new BasicStroke(width,cap,join,miter,dashes,dashPhase);
	}


  public Color getColour()
  {
    return colour;
  }

  public BasicStroke getStroke()
  {
    return stroke;
  }

  public void paint(Graphics g)
  {
    super.paint(g);

    Graphics2D g2D             = (Graphics2D)g;
    BasicStroke             newStroke          = null;

    g2D.setColor(Color.WHITE);

    if(colour != null && stroke != null)
    {
      g2D.setColor(colour);      

      // The held stroke is left unchanged, and the 5-wide copy is used just for this paint.
      if(adjustSizeOfStroke )
      {
        newStroke = adjustSizeOfStroke(stroke,5.0f);    
        g2D.setStroke(newStroke);
      }
      else
      {
        g2D.setStroke(stroke);      
      }
      // The line runs from x 1 to width minus 1 at half the height. For example, a panel 20 high
      // gets the line at y 10.
      g2D.drawLine(1,getHeight() / 2,getWidth() - 1,getHeight() / 2);
    }
  }

  public void setColour(Color colour)
  {
    this.colour = colour;
  }

  public void setStroke(BasicStroke stroke)
  {
    this.stroke = stroke;
  }

}
