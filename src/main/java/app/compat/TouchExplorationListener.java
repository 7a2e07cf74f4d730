/*
 * Adapts an AndroidX touch-exploration listener to the framework AccessibilityManager listener
 * interface. Equality and hash code follow the wrapped owner, so a new wrapper around the same
 * owner matches one already registered. On a touch-exploration change it sets the accessibility
 * importance of a text field helper's view, depending on the helper's text view input type and the
 * new state.
 */
package app.compat;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityManagerCompat.TouchExplorationStateChangeListener;

import listener.TouchExplorationCallback;

import textfield.TextFieldIconHelper;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final TouchExplorationStateChangeListener owner;

    public TouchExplorationListener(TouchExplorationStateChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TouchExplorationListener)) {
            return false;
        }
        TouchExplorationListener touchExplorationListener = (TouchExplorationListener) obj;
        return this.owner.equals(touchExplorationListener.owner);
    }

    @Override
    public final int hashCode() {
        return this.owner.hashCode();
    }

    @Override // android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener
    public final void onTouchExplorationStateChanged(boolean z) {
        // Assumes the owner is a TouchExplorationCallback whose target is a TextFieldIconHelper;
        // any other owner throws ClassCastException.
        TextFieldIconHelper helper = (TextFieldIconHelper) ((TouchExplorationCallback) this.owner).target;
        TextView textView = helper.textView;
        // Starts at 1 and becomes 2 only when touch exploration is on.
        int i = 1;
        if (textView != null) {
            int inputType = textView.getInputType();
            // The view is updated only when the text view's input type is 0; a null text view or
            // any non-zero input type leaves it unchanged. For example, input type 0 with z true
            // sets importance 2.
            if ((inputType != 0 ? 1 : 0) == 0) {
                if (z) {
                    i = 2;
                }
                View view = helper.view;
                ViewCompat.setImportantForAccessibility(view, i);
            }
        }
    }
}
