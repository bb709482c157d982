/*
 * Receives keypad key presses and popup-draw requests, each with its KeyButton.
 */
package com.quarira.transkey;

public abstract interface IKeypadActionListener
{
  public abstract void onDrawPopup(KeyButton keyButton);
  
  public abstract void onKey(KeyButton keyButton);
}
