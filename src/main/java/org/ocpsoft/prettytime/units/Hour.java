/*
 * Sets up a time unit of 3,600,000 milliseconds (1000 × 60 × 60), named "Hour".
 */
package org.ocpsoft.prettytime.units;

public class Hour extends AbstractTimeUnit implements org.ocpsoft.prettytime.TimeUnit
{
   public Hour()
   {
      setMillisPerUnit(1000 * 60 * 60);
   }

   @Override
   protected String getName()
   {
      return "Hour";
   }
}
