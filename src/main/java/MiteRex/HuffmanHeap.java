package MiteRex;

/**
 * An array-backed min-heap of HeapNode ordered by frequency. The children of index i are at 2i+1
 * and 2i+2.
 */
public class HuffmanHeap {
   public HeapNode[] nodes;
   public int size;
   public static int SENTINEL;

   /**
    * Only nonzero counts enter the heap, each tagged with its index. var2 must be at least the
    * number of nonzero counts. Fewer than two such entries fail with 132.
    */
   public HuffmanHeap(short[] var1, int var2) throws ControlException {
      this.size = 0;
      this.nodes = new HeapNode[var2];
      this.size = 0;

      for(int var5 = 0; var5 < var1.length; ++var5) {
         if(var1[var5] != 0) {
            this.nodes[this.size++] = new HeapNode(var1[var5], var5);
         }
      }

      if(this.size < 2) {
         throw new ControlException(132, "Trivial heap exception.");
      } else {
         // Builds the heap from the last parent down to the root. For example, size 5 starts at
         // index 1.
         int var3 = this.size / 2;

         for(int var4 = var3 - 1; var4 >= 0; --var4) {
            this.siftDown(var4);
         }

      }
   }

   // restores the min-heap order below the given index
   private void siftDown(int var1) {
      // SENTINEL stands in for a missing child, so every frequency must stay below 50000000.
      int var2 = SENTINEL;
      int var3 = SENTINEL;
      if(2 * var1 + 1 < this.size) {
         var2 = this.nodes[2 * var1 + 1].frequency;
      }

      if(2 * var1 + 2 < this.size) {
         var3 = this.nodes[2 * var1 + 2].frequency;
      }

      int var4 = var1;
      if(var2 < this.nodes[var1].frequency) {
         var4 = 2 * var1 + 1;
      }

      if(var3 < this.nodes[var4].frequency) {
         var4 = 2 * var1 + 2;
      }

      if(var4 != var1) {
         HeapNode var5 = this.nodes[var1];
         this.nodes[var1] = this.nodes[var4];
         this.nodes[var4] = var5;
         this.siftDown(var4);
      }

   }

   public HeapNode extractMin() throws ControlException {
      if(this.size < 1) {
         throw new ControlException(199, "extract attempted of empty heap");
      } else {
         HeapNode var1 = this.nodes[0];
         // The last node moves to the root and sifts down. The vacated slot is not cleared.
         this.nodes[0] = this.nodes[this.size - 1];
         --this.size;
         this.siftDown(0);
         return var1;
      }
   }

   public void insert(HeapNode var1) throws ControlException {
      // A full array fails with 199. Otherwise the new node sifts up by moving larger parents
      // down.
      if(this.size == this.nodes.length) {
         throw new ControlException(199, "heap too large");
      } else {
         ++this.size;
         int var2 = this.size - 1;

         while(var2 > 0 && this.nodes[(var2 - 1) / 2].frequency > var1.frequency) {
            this.nodes[var2] = this.nodes[(var2 - 1) / 2];
            var2 = (var2 - 1) / 2;
         }

         this.nodes[var2] = var1;
      }
   }

   static {
      SENTINEL = 50000000;
   }
}
