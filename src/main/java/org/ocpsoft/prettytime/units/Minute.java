package org.ocpsoft.prettytime.units;

import d.a.a.c.a_2;

public class Minute extends a_2 implements d.a.a.a_2
{
   public Minute()
   {
      // 1000 * 60 = 60,000, the same figure JustNow passes to a.
      b(1000 * 60);
   }

   @Override
   protected String b()
   {
      return "Minute";
   }
}
