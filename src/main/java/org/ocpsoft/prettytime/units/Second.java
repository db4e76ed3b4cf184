package org.ocpsoft.prettytime.units;

import d.a.a.c.a_2;

public class Second extends a_2 implements d.a.a.a_2
{
   public Second()
   {
      // 1000 is one sixtieth of Minute's 60,000.
      b(1000);
   }

   @Override
   protected String b()
   {
      return "Second";
   }
}
