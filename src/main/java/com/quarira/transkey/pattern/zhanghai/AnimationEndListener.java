/*
 * Runs an optional Runnable when an animation ends, by plugging into the Animator listener
 * callbacks.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener extends AnimatorListenerAdapter {
  final Runnable endAction;
  final PatternView patternView;

  AnimationEndListener(PatternView patternView, Runnable endAction) {
    this.patternView = patternView;
    this.endAction = endAction;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    // A null action is allowed and is simply skipped.
    if (this.endAction != null) {
      this.endAction.run();
    }
  }
}
