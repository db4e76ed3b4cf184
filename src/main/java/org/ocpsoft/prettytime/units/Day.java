package org.ocpsoft.prettytime.units;

import relativetime.lib.api.units.AbstractTimeUnit;

public class Day extends AbstractTimeUnit implements relativetime.lib.api.TimeUnit
{
   public Day()
   {
      // 1000 * 60 * 60 * 24 = 86,400,000, an int product, well within range.
      setMillisPerUnit(1000 * 60 * 60 * 24);
   }

   @Override
   protected String getName()
   {
      return "Day";
   }
}
