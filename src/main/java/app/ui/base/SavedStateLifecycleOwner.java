/*
 * Lifecycle owner that also exposes a SavedStateRegistry.
 */
package app.ui.base;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public interface SavedStateLifecycleOwner extends LifecycleOwner {
    SavedStateRegistry getSavedStateRegistry();
}
