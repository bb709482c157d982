/*
 * A keypad view that relies on BaseKeypadView for its behaviour, supplying its own layout resource
 * ids and clearing cached text before each update. Construction passes straight to the base class.
 * createKeyboardLayout builds from defaultLayout, and loadResourceIds looks up five ids by name in
 * the app's package.
 */
package com.quarira.transkey;

import android.content.Context;

import com.quarira.transkey.util.SecureRandomUtil;
import com.quarira.transkey.util.TransKeyLog;

public class KeypadView extends BaseKeypadView
{
  private static final String EMPTY_STRING = "";
  
  public KeypadView(Context context, KeypadConfig config, boolean flag, StringBuffer buffer)
  {
    super(context, config, flag, buffer);
    TransKeyLog.debug(this.logTag, RecycleUtils.decode(""));
  }
  
  @Override
  public void createKeyboardLayout()
  {
    TransKeyLog.debug(this.logTag, SecureRandomUtil.decode(""));
    super.createKeyboardLayout(defaultLayout);
  }
  
  @Override
  protected void loadResourceIds()
  {
    // getIdentifier returns 0 for a name it cannot find, so a missing resource leaves that id at
    // 0.
    this.rowResId = this.resources.getIdentifier(RecycleUtils.decode(""), SecureRandomUtil.decode(""), this.packageName);
    this.keyResId = this.resources.getIdentifier(RecycleUtils.decode(""), SecureRandomUtil.decode(""), this.packageName);
    this.buttonResId = this.resources.getIdentifier(RecycleUtils.decode(""), SecureRandomUtil.decode(""), this.packageName);
    this.labelResId = this.resources.getIdentifier(RecycleUtils.decode(""), SecureRandomUtil.decode(""), this.packageName);
    this.textResId = this.resources.getIdentifier(RecycleUtils.decode(""), SecureRandomUtil.decode(""), this.packageName);
  }
  
  @Override
  protected void updateKeyboard(int type, StringBuffer buffer, int value, boolean firstFlag, boolean secondFlag, int extra)
  {
    // cachedText is reset before the base class updates the keyboard with the same arguments.
    cachedText = "";
    super.updateKeyboard(type, buffer, value, firstFlag, secondFlag, extra);
  }
}
