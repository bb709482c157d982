/*
 * Keeps one shared result code and result Intent in an eagerly created singleton. The private
 * constructor stops further instances. reset puts the code back to 0 and the Intent to null, and
 * no access is synchronized.
 */
package com.quarira.transkey.sha;

import android.content.Intent;

public class IntentHolder
{
  private static IntentHolder instance = new IntentHolder();
  private int resultCode = 0;
  private Intent resultIntent = null;

  public static IntentHolder getInstance()
  {
    return instance;
  }

  public Intent getResultIntent()
  {
    return this.resultIntent;
  }

  public int getResultCode()
  {
    return this.resultCode;
  }

  public void reset()
  {
    this.resultCode = 0;
    this.resultIntent = null;
  }

  public void setResultIntent(Intent intent)
  {
    this.resultIntent = intent;
  }

  public void setResultCode(int code)
  {
    this.resultCode = code;
  }

  private IntentHolder()
  {
  }
}
