package org.ocpsoft.prettytime.units;

import relativetime.lib.api.units.AbstractTimeUnit;

public class Second extends AbstractTimeUnit implements relativetime.lib.api.TimeUnit
{
   public Second()
   {
      // 1000 is one sixtieth of Minute's 60,000.
      setMillisPerUnit(1000);
   }

   @Override
   protected String getName()
   {
      return "Second";
   }
}
