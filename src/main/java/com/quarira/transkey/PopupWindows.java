/*
 * Wraps an Android PopupWindow together with a content view, an optional background and a
 * WindowManager taken from the context. Subclasses set content with either setContentView
 * overload, may hook onBeforeShow, and call showPopup to configure the window. showPopup sets the
 * background, size, touch and content, but does not itself display the window.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quarira.transkey.util.SecureRandomUtil;

public class PopupWindows
{
  protected Drawable background = null;
  protected View contentView;
  protected Context context;
  protected PopupWindow popupWindow;
  protected WindowManager windowManager;
  
  protected void onCreate() {}
  
  /**
   * Inflates the layout without a parent and hands it to the View overload.
   */
  public void setContentView(int layoutResId)
  {
    setContentView(((LayoutInflater)this.context.getSystemService(SecureRandomUtil.decode(""))).inflate(layoutResId, null));
  }
  
  protected void showPopup(int width)
  {
    // Content must be set first; otherwise an IllegalStateException is thrown before any window
    // setting changes.
    if (this.contentView == null) {
      throw new IllegalStateException(RecycleUtils.decode(""));
    }
    onBeforeShow();
    // An empty BitmapDrawable is used when no background was given.
    if (this.background == null) {
      this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    } else {
      this.popupWindow.setBackgroundDrawable(this.background);
    }
    // A width above 0 is used as pixels; 0 or less becomes -2, WRAP_CONTENT, which the height
    // always uses.
    if (width > 0) {
      this.popupWindow.setWidth(width);
    } else {
      this.popupWindow.setWidth(-2);
    }
    this.popupWindow.setHeight(-2);
    this.popupWindow.setTouchable(true);
    // The popup takes no focus and ignores touches outside itself.
    this.popupWindow.setFocusable(false);
    this.popupWindow.setOutsideTouchable(false);
    this.popupWindow.setContentView(this.contentView);
  }
  
  public void setContentView(View view)
  {
    this.contentView = view;
    this.popupWindow.setContentView(view);
  }
  
  public PopupWindows(Context context)
  {
    this.context = context;
    this.popupWindow = new PopupWindow(context);
    this.windowManager = ((WindowManager)context.getSystemService(SecureRandomUtil.decode("")));
  }
  
  public void dismiss()
  {
    this.popupWindow.dismiss();
  }
  
  /**
   * The drawable is only stored here and takes effect at the next showPopup.
   */
  public void setBackgroundDrawable(Drawable drawable)
  {
    this.background = drawable;
  }
  
  public void setOnDismissListener(PopupWindow.OnDismissListener listener)
  {
    this.popupWindow.setOnDismissListener(listener);
  }
  
  protected void onBeforeShow() {}
}
