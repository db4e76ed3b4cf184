package org.ocpsoft.prettytime.units;

import d.a.a.c.a_2;

public class Week extends a_2 implements d.a.a.a_2
{
   public Week()
   {
      // 1000 * 60 * 60 * 24 * 7 = 604,800,000, still below 2,147,483,647; further int factors
      // could overflow.
      b(1000 * 60 * 60 * 24 * 7);
   }

   @Override
   protected String b()
   {
      return "Week";
   }
}
