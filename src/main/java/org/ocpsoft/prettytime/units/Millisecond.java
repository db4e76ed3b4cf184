package org.ocpsoft.prettytime.units;

import d.a.a.c.a_2;

public class Millisecond extends a_2 implements d.a.a.a_2
{
   public Millisecond()
   {
      // 1l is the smallest value any unit here passes to b.
      b(1l);
   }

   @Override
   protected String b()
   {
      return "Millisecond";
   }
}
