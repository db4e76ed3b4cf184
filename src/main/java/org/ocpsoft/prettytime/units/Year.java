/*
 * Sets up a time unit of 31,556,925,960 milliseconds, a long literal, named "Year".
 */
package org.ocpsoft.prettytime.units;

public class Year extends AbstractTimeUnit implements org.ocpsoft.prettytime.TimeUnit
{
   public Year()
   {
      setMillisPerUnit(31556925960L);
   }

   @Override
   protected String getName()
   {
      return "Year";
   }

}
