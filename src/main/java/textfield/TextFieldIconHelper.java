package textfield;

import android.view.View;
import android.widget.TextView;

/**
 * The end icon of a text field: the field's text view and the icon view beside it.
 */
public final class TextFieldIconHelper {
    public TextView textView;
    public View view;

    public TextFieldIconHelper(TextView textView, View view) {
        this.textView = textView;
        this.view = view;
    }
}
