/*
 * Wraps a keyboard's InputConnection so rich content the keyboard commits, such as images, goes
 * first to a ResultHandler, and reaches the wrapped connection only when the handler does not
 * fully accept it.
 */
package app.input;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final InputConnectionCompat.OnCommitContentListener listener;

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        // The cast means the listener must be a ResultHandler, which the constructor guarantees.
        return ((ResultHandler) listener).onCommitContent(InputContentInfoCompat.wrap(inputContentInfo), flags, opts) || super.commitContent(inputContentInfo, flags, opts);
    }

    public ContentInputConnection(InputConnection target, ResultHandler listener) {
        // Passing false makes the wrapper immutable, so setTarget cannot swap the connection
        // later.
        super(target, false);
        this.listener = listener;
    }
}
