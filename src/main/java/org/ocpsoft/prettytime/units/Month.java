/*
 * Sets up a time unit of 2,629,743,830 milliseconds, a long literal above int range, named
 * "Month".
 */
package org.ocpsoft.prettytime.units;

public class Month extends AbstractTimeUnit implements org.ocpsoft.prettytime.TimeUnit
{
   public Month()
   {
      setMillisPerUnit(2629743830L);
   }

   @Override
   protected String getName()
   {
      return "Month";
   }

}
