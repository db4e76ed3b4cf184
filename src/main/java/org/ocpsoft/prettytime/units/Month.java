package org.ocpsoft.prettytime.units;

import d.a.a.c.a_2;

public class Month extends a_2 implements d.a.a.a_2
{
   public Month()
   {
      // 2629743830 is exactly Year's 31556925960 divided by 12.
      b(2629743830L);
   }

   @Override
   protected String b()
   {
      return "Month";
   }

}
