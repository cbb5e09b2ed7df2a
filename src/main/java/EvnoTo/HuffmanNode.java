/*
 * Node of a Huffman tree: leaves carry a symbol and its weight; inner nodes join two children, and
 * their weight is the children's sum.
 */
package EvnoTo;

public class HuffmanNode{

  public HuffmanNode(int weight, int identifier){
    this.weight = weight;
    symbol = identifier;
    left = null;
    right = null;   
  }
    
  public HuffmanNode(HuffmanNode leftChild, HuffmanNode rightChild){
    left = leftChild;
    right = rightChild;
    weight = left.weight + right.weight;
    symbol = -1;
  }

  public int weight;
  public HuffmanNode left;
  public HuffmanNode right;
  public int symbol;
  
  /**
   * Each level down adds one, so a leaf's depth becomes its code length: a root over two leaves
   * gives each symbol length 1. Only leaves write, at array[symbol].
   */
  public void assignCodeLengths(byte [] array, int level){
    if(left==null){
      // this is a leaf node
      array[symbol] = (byte) level;
    }else{
      left.assignCodeLengths(array, level+1);
      right.assignCodeLengths(array, level+1);
    }
  }

}
