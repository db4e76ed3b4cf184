package org.ocpsoft.prettytime.units;

import relativetime.lib.api.units.AbstractTimeUnit;

public class Millennium extends AbstractTimeUnit implements relativetime.lib.api.TimeUnit
{
   public Millennium()
   {
      // 31556926000000 is 1000 × 31556926000; it will not compile without the l suffix.
      setMillisPerUnit(31556926000000l);
   }

   @Override
   protected String getName()
   {
      return "Millennium";
   }
}
