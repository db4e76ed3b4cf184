/*
 * Sets up a time unit of 315,569,259,747 milliseconds, a long literal, named "Decade".
 */
package org.ocpsoft.prettytime.units;

public class Decade extends AbstractTimeUnit implements org.ocpsoft.prettytime.TimeUnit
{
   public Decade()
   {
      setMillisPerUnit(315569259747L);
   }

   @Override
   protected String getName()
   {
      return "Decade";
   }
}
