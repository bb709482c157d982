/*
 * Reports each input event by one of the type codes below.
 */
package com.quarira.transkey;

public abstract interface ITransKeyActionListenerEx
{
  public static final int INPUT_BACKSPACE_KEY = 1;
  public static final int INPUT_CHARACTER_KEY = 0;
  public static final int INPUT_CLEARALL_BUTTON = 2;
  public static final int INPUT_PASTE = 3;
  
  public abstract void input(int inputType);
  
  /**
   * This does nothing by default, so implementers need only override the one-argument input.
   */
  public default void input(int inputType, int value)
  {
  }
}
