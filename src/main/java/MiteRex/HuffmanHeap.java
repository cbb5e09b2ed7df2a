/*
 * Keeps symbol-frequency nodes in an array-backed binary min-heap, so the lowest frequency sits at
 * index 0. The constructor fills the array from a count table and heapifies it. extractMin and
 * insert then remove and add nodes, and each restores the order. size is the live length of nodes,
 * which never grows past its construction capacity.
 */
package MiteRex;

public class HuffmanHeap {
   public HeapNode[] nodes;
   public int size;
   /**
    * Stands in for a missing child's frequency in siftDown; frequencies come from a short array,
    * so they are at most 32767 and always below it.
    */
   public static int SENTINEL;

   /**
    * Only nonzero counts enter the heap, each tagged with its index. capacity must be at least the
    * number of nonzero counts. Fewer than two such entries fail with 132.
    */
   public HuffmanHeap(short[] frequencies, int capacity) throws ControlException {
      this.size = 0;
      this.nodes = new HeapNode[capacity];
      this.size = 0;

      for(int symbol = 0; symbol < frequencies.length; ++symbol) {
         if(frequencies[symbol] != 0) {
            // The table index becomes the node's symbol. For counts {0, 5, 0, 2}, the nodes hold
            // frequency 5 with symbol 1 and frequency 2 with symbol 3.
            this.nodes[this.size++] = new HeapNode(frequencies[symbol], symbol);
         }
      }

      if(this.size < 2) {
         throw new ControlException(132, "Trivial heap exception.");
      } else {
         // Only indices below size / 2 have children, and sifting them from the last down to the
         // root orders the whole array; with 5 nodes this sifts index 1 and then index 0.
         int parents = this.size / 2;

         for(int index = parents - 1; index >= 0; --index) {
            this.siftDown(index);
         }

      }
   }

   // restores the min-heap order below the given index
   private void siftDown(int index) {
      // A child past size keeps SENTINEL, so it never wins. On equal frequencies the parent stays
      // in place, and the left child beats the right.
      int leftFrequency = SENTINEL;
      int rightFrequency = SENTINEL;
      if(2 * index + 1 < this.size) {
         leftFrequency = this.nodes[2 * index + 1].frequency;
      }

      if(2 * index + 2 < this.size) {
         rightFrequency = this.nodes[2 * index + 2].frequency;
      }

      int smallest = index;
      if(leftFrequency < this.nodes[index].frequency) {
         smallest = 2 * index + 1;
      }

      if(rightFrequency < this.nodes[smallest].frequency) {
         smallest = 2 * index + 2;
      }

      if(smallest != index) {
         HeapNode node = this.nodes[index];
         this.nodes[index] = this.nodes[smallest];
         this.nodes[smallest] = node;
         this.siftDown(smallest);
      }

   }

   public HeapNode extractMin() throws ControlException {
      if(this.size < 1) {
         throw new ControlException(199, "extract attempted of empty heap");
      } else {
         HeapNode min = this.nodes[0];
         // The last node fills the root and size shrinks before sifting, so the vacated slot is no
         // longer compared.
         this.nodes[0] = this.nodes[this.size - 1];
         --this.size;
         this.siftDown(0);
         return min;
      }
   }

   public void insert(HeapNode node) throws ControlException {
      if(this.size == this.nodes.length) {
         throw new ControlException(199, "heap too large");
      } else {
         ++this.size;
         int index = this.size - 1;

         // Parents with a larger frequency move down into the hole until the new node fits; an
         // equal frequency stops the climb.
         while(index > 0 && this.nodes[(index - 1) / 2].frequency > node.frequency) {
            this.nodes[index] = this.nodes[(index - 1) / 2];
            index = (index - 1) / 2;
         }

         this.nodes[index] = node;
      }
   }

   static {
      SENTINEL = 50000000;
   }
}
