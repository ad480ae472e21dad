/*
 * Draws a white tile that previews one chart template, with the template's preview image under its
 * title. On top of that it paints overlays in order: a translucent orange tint when selected, a
 * small raised orange square when the template is canned, and a green outline when its name
 * matches the stored default-template preference. setSelected only changes the flag, so the tint
 * appears on the next paint. The preferred size is set when the panel is added to a parent, so the
 * tile's width follows the parent's width at that moment.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.plotting.gui.model.ChartTemplateDetails;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.prefs.Preferences;

import javax.swing.JPanel;

class PreviewImagePanel extends JPanel
{
  public PreviewImagePanel(ChartTemplateDetails templateDetails, boolean isCannedTemplate)
  {
    this.templateDetails = templateDetails;

    this.isCannedTemplate = isCannedTemplate;

    setBackground(Color.WHITE);

    // A tooltip is set only for a non-empty description, so tiles without one show no empty
    // tooltip.
    if(!templateDetails.getDescription().equals(""))
      setToolTipText(templateDetails.getDescription());
  }
  
  @Override
  public void addNotify()
  {
    super.addNotify();
    
    // The parent's width is only available once the panel is attached. For a parent 300 wide, the
    // tile prefers 280 by 100.
    int width = getParent().getWidth();
    
    setPreferredSize(new Dimension(width - 20,100));
  }
  
  public ChartTemplateDetails getTemplateDetails()
  {
    return templateDetails;
  }
  
  public void paint(Graphics g)
  {
    super.paint(g);
  
    String title       = templateDetails.getTitle();
      
    /* draw the preview image below the title */
    if(templateDetails.getTemplatePreviewImage() != null)
      g.drawImage(templateDetails.getTemplatePreviewImage(), 1, 17, getWidth() - 2, 83,
                  this);
   
    if(title != null && !title.equals(""))
    {
      Font theFont = new Font("Arial",Font.BOLD,12);
      g.setFont(theFont);
      
      g.setColor(Color.BLACK);
      // The baseline sits at y 17, where the image starts, so the title text lies just above the
      // image.
      g.drawString(title, 7, 17);
    }

    if(selected)
    {
      g.setColor(selectedColour); 
      // The tint is painted after the image and title, and its alpha of 75 lets them show through.
      g.fillRect(0,0,getWidth() - 1,getHeight() - 1);
    }

    if(isCannedTemplate)
    {
      g.setColor(cannedColour); 
      // The canned marker sits 3 pixels in from the top-right corner.
      g.fill3DRect(getWidth() - (cannedDiameter + 3 ), 3, cannedDiameter, cannedDiameter, true);
    }

    if(isDefault())
    {
      g.setColor(Color.green); 
      g.drawRect(1, 1,getWidth() - 3,getHeight() - 2);
    }
  }

  private boolean isDefault()
  {
    // The default name is read from preferences on every paint, so a change shows up at the next
    // repaint.
    Preferences prefs = ChartTemplatePanel.X_getPreferencesNode();

    String name = prefs.get("DefaultChartTemplate", null);

    if(name != null && templateDetails != null && templateDetails.getName() != null && 
       templateDetails.getName().equals(name))
    {
      return true;
    }

    return false;
  }

  private boolean isCannedTemplate = false;

  private boolean selected = false;

  public boolean isSelected()
  {
    return selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  private static Color selectedColour = new Color(251,165,0,75);

  private static Color cannedColour   = Color.orange;

  private static int cannedDiameter   = 10;

  private final ChartTemplateDetails templateDetails; 
}
