package flow;

import util.ArrayFactory;

public abstract class IndexTable {
   // Maps each of the eight case ordinals to its branch number.
   public static final int[] indices = new int[ArrayFactory.create(8).length];

   static {
      // Ordinal 6 takes branch 3, so branch numbers don't follow ordinal order.
      indices[0] = 1;
      indices[1] = 2;
      indices[6] = 3;
      indices[2] = 4;
      indices[3] = 5;
      indices[4] = 6;
      indices[5] = 7;
      indices[7] = 8;
   }
}
