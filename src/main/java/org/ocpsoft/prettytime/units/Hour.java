package org.ocpsoft.prettytime.units;

import d.a.a.c.a_2;

public class Hour extends a_2 implements d.a.a.a_2
{
   public Hour()
   {
      // 1000 * 60 * 60 = 3,600,000, computed in int with no overflow.
      b(1000 * 60 * 60);
   }

   @Override
   protected String b()
   {
      return "Hour";
   }
}
