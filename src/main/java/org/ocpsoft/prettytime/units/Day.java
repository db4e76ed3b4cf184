/*
 * Sets up a time unit of 86,400,000 milliseconds (1000 × 60 × 60 × 24), named "Day".
 */
package org.ocpsoft.prettytime.units;

public class Day extends AbstractTimeUnit implements org.ocpsoft.prettytime.TimeUnit
{
   public Day()
   {
      setMillisPerUnit(1000 * 60 * 60 * 24);
   }

   @Override
   protected String getName()
   {
      return "Day";
   }
}
