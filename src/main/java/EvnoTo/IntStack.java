/*
 * A last-in, first-out stack of ints kept in a Vector as boxed Integers. The JSON parser uses it
 * to remember the kind of each open container.
 */
package EvnoTo;

import java.util.Vector;

public class IntStack
{
  private Vector stack = null;

  public IntStack()
  {
    stack = new Vector();
  }

  /*
   * --------------------------------------------------------------------------------
   * [methods]
   * --------------------------------------------------------------------------------
   */

  public void clear()
  {
    stack.clear();
  }

  public void push(int i)
  {
    stack.add(new Integer(i));
  }

  public int pop()
  {
    int tmp = peek();
    stack.removeElementAt(stack.size()-1);
    return tmp;
  }

  /**
   * On an empty stack, lastElement throws NoSuchElementException, so pop and peek need size() > 0
   * first.
   */
  public int peek()
  {
    Integer tmp = (Integer)stack.lastElement();
    return tmp.intValue();
  }

  public int size()
  {
    return stack.size();
  }
}
