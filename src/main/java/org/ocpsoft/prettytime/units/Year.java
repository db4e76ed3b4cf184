package org.ocpsoft.prettytime.units;

import d.a.a.c.a_2;

public class Year extends a_2 implements d.a.a.a_2
{
   public Year()
   {
      // 31556925960 is about 365.2422 × 86,400,000. It is beyond int range, so the L suffix is
      // needed.
      b(31556925960L);
   }

   @Override
   protected String b()
   {
      return "Year";
   }

}
