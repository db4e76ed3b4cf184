/*
 * Sets up a time unit of 60,000 milliseconds (1000 × 60), named "Minute".
 */
package org.ocpsoft.prettytime.units;

public class Minute extends AbstractTimeUnit implements org.ocpsoft.prettytime.TimeUnit
{
   public Minute()
   {
      setMillisPerUnit(1000 * 60);
   }

   @Override
   protected String getName()
   {
      return "Minute";
   }
}
