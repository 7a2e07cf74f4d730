package net.zaldatec.new_call_confirm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import net.zaldatec.new_call_confirm.ui.ActivitySetting;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SetDbgTest {
    @Test
    public void dbg() throws Exception {
        ActivitySetting a = SettingsTest.open();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            TextView t = d.findViewById(R.id.alertTitle);
            System.err.println("DBG dialog " + d + " " + (t == null ? null : t.getText()) + " / " + (m == null ? null : m.getText()));
        }
        ActivitySetting.SettingsFragment f = SettingsTest.settings(a);
        f.defaultColorPref.performClick();
        shadowOf(a.getMainLooper()).idle();
        System.err.println("DBG latest " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getShownDialogs().size());
        try {
            File file = new File(new File(a.getCacheDir(), "apk"), "x.apk");
            file.getParentFile().mkdirs(); file.createNewFile();
            System.err.println("DBG uri " + FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", file));
        } catch (Exception e) { e.printStackTrace(); }
    }
}
