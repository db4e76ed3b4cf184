/*
 * Sets up a time unit of 31,556,926,000,000 milliseconds, given as a long literal, named
 * "Millennium".
 */
package org.ocpsoft.prettytime.units;

public class Millennium extends AbstractTimeUnit implements org.ocpsoft.prettytime.TimeUnit
{
   public Millennium()
   {
      setMillisPerUnit(31556926000000l);
   }

   @Override
   protected String getName()
   {
      return "Millennium";
   }
}
