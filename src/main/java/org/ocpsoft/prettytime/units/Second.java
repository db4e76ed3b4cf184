/*
 * Sets up a time unit of 1000 milliseconds per unit, named "Second".
 */
package org.ocpsoft.prettytime.units;

public class Second extends AbstractTimeUnit implements org.ocpsoft.prettytime.TimeUnit
{
   public Second()
   {
      setMillisPerUnit(1000);
   }

   @Override
   protected String getName()
   {
      return "Second";
   }
}
