/*
 * Sets up a time unit of 604,800,000 milliseconds (1000 × 60 × 60 × 24 × 7), which fits in int,
 * named "Week".
 */
package org.ocpsoft.prettytime.units;

public class Week extends AbstractTimeUnit implements org.ocpsoft.prettytime.TimeUnit
{
   public Week()
   {
      setMillisPerUnit(1000 * 60 * 60 * 24 * 7);
   }

   @Override
   protected String getName()
   {
      return "Week";
   }
}
