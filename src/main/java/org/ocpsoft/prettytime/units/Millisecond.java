package org.ocpsoft.prettytime.units;

import relativetime.lib.api.units.AbstractTimeUnit;

public class Millisecond extends AbstractTimeUnit implements relativetime.lib.api.TimeUnit
{
   public Millisecond()
   {
      // 1l is the smallest value any unit here passes to b.
      setMillisPerUnit(1l);
   }

   @Override
   protected String getName()
   {
      return "Millisecond";
   }
}
