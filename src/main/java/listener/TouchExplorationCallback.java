package listener;

import androidx.core.view.accessibility.AccessibilityManagerCompat.TouchExplorationStateChangeListener;

import app.compat.TouchExplorationListener;

/**
 * The touch-exploration listener of a text field's end icon (target, a TextFieldIconHelper).
 */
public final class TouchExplorationCallback implements TouchExplorationStateChangeListener {
    public final Object target;

    public TouchExplorationCallback(Object target) {
        this.target = target;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // The platform wrapper holds the work: it hides the icon from accessibility while touch
        // exploration is on.
        new TouchExplorationListener(this).onTouchExplorationStateChanged(enabled);
    }
}
