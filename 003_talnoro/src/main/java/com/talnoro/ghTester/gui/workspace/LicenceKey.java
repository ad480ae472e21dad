package com.talnoro.ghTester.gui.workspace;

import com.talnoro.config.SimpleXMLConfig;

/**
 * Class that maintains the concept of a licence key.
 *
 */
public class LicenceKey
{
  /**
   * Never null, because setKey turns null into an empty string.
   */
  private String m_key = "";

  public void setKey(String key)
  {
    m_key = key;
    if (m_key == null)
    {
      m_key = "";
    }
  }

  public String getKey()
  {
    return m_key;
  }

  /**
   * @param filename - the name of the licence file to load up with licence data
   */
  public void loadFromFile(String filename)
  {
    SimpleXMLConfig xml = new SimpleXMLConfig();
    xml.setFileName(filename);
    try
    {
      xml.reload();
      // Only a file whose root is named "licence" is read. Any other root, or any exception,
      // leaves the key as it was.
      if (xml.getName() != null && xml.getName().equals("licence"))
      {
        setKey(xml.getString("key", ""));
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * @param filename - the file to save the current licence data to
   *
   */
  public void saveToFile(String filename)
  {
    // Writes the "licence"/"key" layout that loadFromFile reads. Save failures are not reported to
    // the caller.
    SimpleXMLConfig xml = new SimpleXMLConfig();
    xml.setName("licence");
    xml.setString("key", m_key);
    try
    {
      xml.setFileName(filename);
      xml.save();
    }
    catch (Exception ex)
    {
    }
  }

}
