/*
 * Holds a format pattern, prefix and suffix strings for past and future times, and a rounding
 * tolerance of 50 by default; toString lists each field.
 */
package org.ocpsoft.prettytime.format;

public class SimpleTimeFormat
{
  private String pattern = "";
  
  private String futurePrefix = "";
  
  private String futureSuffix = "";
  
  private String pastPrefix = "";
  
  private String pastSuffix = "";
  
  private int roundingTolerance = 50;
  
  public String toString()
  {
    return "SimpleTimeFormat [pattern=" + pattern + ", futurePrefix=" + futurePrefix + ", futureSuffix=" + futureSuffix + ", pastPrefix=" + pastPrefix + ", pastSuffix=" + pastSuffix + ", roundingTolerance=" + roundingTolerance + "]";
  }
}
