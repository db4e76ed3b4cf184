package org.ocpsoft.prettytime.units;

import relativetime.lib.api.units.AbstractTimeUnit;

public class Minute extends AbstractTimeUnit implements relativetime.lib.api.TimeUnit
{
   public Minute()
   {
      // 1000 * 60 = 60,000, the same figure JustNow passes to a.
      setMillisPerUnit(1000 * 60);
   }

   @Override
   protected String getName()
   {
      return "Minute";
   }
}
