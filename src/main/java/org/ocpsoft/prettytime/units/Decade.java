package org.ocpsoft.prettytime.units;

import relativetime.lib.api.units.AbstractTimeUnit;

public class Decade extends AbstractTimeUnit implements relativetime.lib.api.TimeUnit
{
   public Decade()
   {
      // 315569259747 is 10 × 31556925974.7; outside int range, so the L suffix is required.
      setMillisPerUnit(315569259747L);
   }

   @Override
   protected String getName()
   {
      return "Decade";
   }
}
