/*
 * Told through an Intent when keypad input is completed or cancelled.
 */
package com.quarira.transkey;

import android.content.Intent;

import java.io.Serializable;

public abstract interface ITransKeyActionListener
  extends Serializable
{
  public abstract void cancel(Intent intent);
  
  public abstract void done(Intent intent);
}
