/*
 * Sets up a time unit of 3,155,692,597,470 milliseconds, ten times Decade's, named "Century".
 */
package org.ocpsoft.prettytime.units;

public class Century extends AbstractTimeUnit implements org.ocpsoft.prettytime.TimeUnit
{
   public Century()
   {
      setMillisPerUnit(3155692597470l);
   }

   @Override
   protected String getName()
   {
      return "Century";
   }
}
