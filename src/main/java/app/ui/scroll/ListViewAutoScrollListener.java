package app.ui.scroll;

import android.widget.ListView;

/**
 * ListViewAutoScrollListener クラス
 *
 * An AutoScrollListener that scrolls the ListView it listens to.
 */
public class ListViewAutoScrollListener extends AutoScrollListener {

    public final ListView listView;

    public ListViewAutoScrollListener(ListView listView) {
        super(listView);
        this.listView = listView;
    }
}
