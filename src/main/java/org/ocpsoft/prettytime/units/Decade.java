package org.ocpsoft.prettytime.units;

import d.a.a.c.a_2;

public class Decade extends a_2 implements d.a.a.a_2
{
   public Decade()
   {
      // 315569259747 is 10 × 31556925974.7; outside int range, so the L suffix is required.
      b(315569259747L);
   }

   @Override
   protected String b()
   {
      return "Decade";
   }
}
