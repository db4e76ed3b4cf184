package org.ocpsoft.prettytime.units;

import d.a.a.c.a_2;

public class Day extends a_2 implements d.a.a.a_2
{
   public Day()
   {
      // 1000 * 60 * 60 * 24 = 86,400,000, an int product, well within range.
      b(1000 * 60 * 60 * 24);
   }

   @Override
   protected String b()
   {
      return "Day";
   }
}
