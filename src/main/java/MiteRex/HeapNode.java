package MiteRex;

/** A node of HuffmanHeap: a symbol and how often it occurs. */
public class HeapNode {
   public int frequency;
   public int symbol;

   public HeapNode(int frequency, int symbol) {
      this.frequency = frequency;
      this.symbol = symbol;
   }
}
