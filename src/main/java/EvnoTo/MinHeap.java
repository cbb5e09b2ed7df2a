/*
 * Array-backed min-heap of Huffman nodes ordered by weight. The constructor makes a leaf for each
 * nonzero frequency and heapifies them. extractMin and insert then keep the smallest weight at
 * index 0, with the children of index i at 2i+1 and 2i+2.
 */
package EvnoTo;

public class MinHeap{
  /**
   * Used as the weight of a missing child so that siftDown never picks it; real weights must stay
   * below it.
   */
  public static int SENTINEL_WEIGHT = 50000000;
  public HuffmanNode [] nodes;
  public int size=0;
                     
  private void siftDown(int index){
    int leftChildWeight = (2*index+1<size) ? nodes[2*index+1].weight : SENTINEL_WEIGHT;
    int rightChildWeight = (2*index+2<size) ? nodes[2*index+2].weight : SENTINEL_WEIGHT;
    int lesser;
    if(leftChildWeight < nodes[index].weight)
      lesser = 2*index+1;
    else
      lesser =  index;
    if(rightChildWeight < nodes[lesser].weight)
      lesser = 2*index+2;
    if(lesser != index){
      HuffmanNode buffer = nodes[index];
      nodes[index] = nodes[lesser];
      nodes[lesser]=buffer;
      siftDown(lesser);
    }
  }

  public MinHeap(short [] frequencies, int maxNodes) throws TelteTixException{
    nodes = new HuffmanNode[maxNodes];
    size=0;
    for(int i=0;i< frequencies.length;i++)
      if(frequencies[i]!=0)
        nodes[size++] = new HuffmanNode(frequencies[i],i);
    // At least two symbols with a nonzero frequency are needed; zero or one gives error 132.
    if(size<2)throw new TelteTixException(132, "Trivial heap exception.");
    // Bottom-up heapify from the last parent: for size 5 it starts at index 1, whose children are
    // 3 and 4, then goes to 0.
    for(int i=(size/2)-1;i>=0;i--)
      siftDown(i);
  }
  public HuffmanNode  extractMin() throws TelteTixException{
    if(size<1)throw new TelteTixException(199, "extract attempted of empty heap");
    HuffmanNode result = nodes[0];
    nodes[0]=nodes[size-1];
    --size;
    siftDown(0);
    return result;
  }
  public void insert(HuffmanNode newElement)throws TelteTixException{
      if(size==nodes.length)throw new TelteTixException(199, "heap too large");
      ++size;
      int i=size-1;
      // Sift up: each heavier parent moves down into the hole until the new weight fits, then the
      // node goes into the hole.
      while( i>0 && nodes[(i-1)/2].weight > newElement.weight){
        nodes[i] = nodes[(i-1)/2];
        i=(i-1)/2;
      }
      nodes[i]=newElement;
  }
}
