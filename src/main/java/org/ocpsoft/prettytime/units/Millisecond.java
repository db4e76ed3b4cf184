/*
 * Sets up a time unit of exactly one millisecond, the long 1, named "Millisecond".
 */
package org.ocpsoft.prettytime.units;

public class Millisecond extends AbstractTimeUnit implements org.ocpsoft.prettytime.TimeUnit
{
   public Millisecond()
   {
      setMillisPerUnit(1l);
   }

   @Override
   protected String getName()
   {
      return "Millisecond";
   }
}
