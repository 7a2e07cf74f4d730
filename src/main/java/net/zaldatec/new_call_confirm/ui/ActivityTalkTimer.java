/*
 * Hosts the talk-timer settings screen: the activity places one preference fragment in its layout
 * container and turns off transition animations when it resumes or finishes. The fragment loads
 * the settings from XML, finds four preferences by key, and keeps the titles of the two time
 * fields showing their stored values as formatted durations. While the fragment is resumed it
 * listens to shared-preference changes: an emptied time field is reset to "0" and its title
 * rebuilt, and switching the timer on checks the answer-call permission. On API 28 and above, a
 * missing permission turns the switch off when the screen opens, and turning the switch on
 * launches a permission request.
 */
package net.zaldatec.new_call_confirm.ui;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import androidx.appcompat.app.AppCompatActivity;

import bind.EditTextBindListener;

import app.core.AppPreferences;

import app.dialogs.ContactPickResultCallback;

import java.util.Objects;

import net.zaldatec.new_call_confirm.R;

import util.PhoneNumberUtils;

public class ActivityTalkTimer extends AppCompatActivity
{
	/**
	 * Every field is set in onCreatePreferences, so none may be used before that call.
	 */
	static public class TalkTimerPrefFragment extends PreferenceFragmentCompat
			implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		/**
		 * Created in onCreatePreferences. Only checkCallPermission(false) launches it.
		 */
		public ActivityResultLauncher<String[]> permissionLauncher;

		public FragmentActivity context;
		public AppPreferences settings;

		public SwitchPreferenceCompat enabledPreference;
		public EditTextPreference notifyTimePreference;
		public EditTextPreference endTimePreference;
		public Preference exclusionPreference;

		/**
		 * Opens the exclusion-number screen only when the clicked preference is the exclusion
		 * entry, and always reports the click as handled.
		 */
		public final class ExclusionClickListener implements Preference.OnPreferenceClickListener
		{
			@Override
			public boolean onPreferenceClick (Preference preference)
			{
				if (preference == exclusionPreference) {
					ActivityExclusionNumber.launch(context, 1);
				}
				return true;
			}
		}

		public TalkTimerPrefFragment() {
			super();
		}

		@Override
		public void onCreatePreferences (Bundle savedInstanceState, String rootKey)
		{
			setPreferencesFromResource(net.zaldatec.new_call_confirm.R.xml.pref_talk_timer,
			    rootKey);

			// requireActivity throws if the fragment is not attached; the activity is kept as the
			// context for permission checks, formatting and launches.
			context = requireActivity();

			settings = new AppPreferences(context);

			enabledPreference = findPreference("is_enabled_talk_timer");
			// Each key must exist in pref_talk_timer; requireNonNull fails here instead of later,
			// when the preference is first used.
			Objects.requireNonNull(enabledPreference);

			notifyTimePreference = findPreference("notify_time");
			Objects.requireNonNull(notifyTimePreference);

			notifyTimePreference.setOnBindEditTextListener(new EditTextBindListener(3));
			// Setting the title here makes it show the stored value from the start; later changes
			// rebuild it in onSharedPreferenceChanged.
			updateNotifyTimeSummary();

			endTimePreference = findPreference("end_time");
			Objects.requireNonNull(endTimePreference);

			endTimePreference.setOnBindEditTextListener(new EditTextBindListener(2));
			updateEndTimeSummary();

			exclusionPreference = findPreference("exclusion_number");
			Objects.requireNonNull(exclusionPreference);

			exclusionPreference.setOnPreferenceClickListener(new ExclusionClickListener());

			// The launcher is registered here, during fragment creation, because it must be
			// registered before the fragment starts.
			permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
			                       new ContactPickResultCallback(1, this));

			// With true, a missing permission only unchecks the switch; that write does not
			// prompt, because the change listener is registered only in onResume.
			checkCallPermission(true);
       }

		// Without the permission, the switch is turned off on start or the permission is requested when it is turned on
		public void checkCallPermission (boolean isChangeChecked)
		{
			// Below API 28 nothing is checked, so the switch keeps whatever the user set.
			if (Build.VERSION.SDK_INT >= 28) {
				if (context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_DENIED) {
					if (isChangeChecked) {
						enabledPreference.setChecked(false);
					}
					else {
						permissionLauncher.launch(new String[]{Manifest.permission.ANSWER_PHONE_CALLS});
					}
				}
			}
		}

		public void updateNotifyTimeSummary ()
		{
			// Integer.parseInt cannot parse an empty string, which is why the change handler
			// writes "0" before calling this; an absent key falls back to the default_notify_time
			// resource.
			notifyTimePreference.setTitle(
			                               getString(net.zaldatec.new_call_confirm.R.string.pref_notify_time) + " (" + PhoneNumberUtils.formatDuration(context,
			                                                                                                                             Integer.parseInt(settings.getString("notify_time",
			                                                                                                                                                                 settings.context.getString(net.zaldatec.new_call_confirm.R.string.default_notify_time)))) + ")");
		}

		public void updateEndTimeSummary ()
		{
			// Works like updateNotifyTimeSummary, using the end_time key and the default_end_time
			// resource.
			endTimePreference.setTitle(
			                            getString(net.zaldatec.new_call_confirm.R.string.pref_end_time) + " (" + PhoneNumberUtils.formatDuration(context,
			                                                                                                      Integer.parseInt(settings.getString("end_time",
			                                                                                                                                          settings.context.getString(net.zaldatec.new_call_confirm.R.string.default_end_time)))) + ")");
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
		}

		@Override
		public void onPause()
		{
			super.onPause();

			SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
			Objects.requireNonNull(preferences);
			// Pairs with the registration in onResume, so changes are not handled while the listener is
			// unregistered.
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onResume()
		{
			super.onResume();

			// Refreshed on every resume, so returning from the exclusion screen opened by
			// ExclusionClickListener updates the summary.
			exclusionPreference.setSummary(PhoneNumberUtils.describeCount(context,
			                                                     1));

			SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
			Objects.requireNonNull(preferences);
			preferences.registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key)
		{

			// Maps the changed key to a case number; unlisted keys give -1 and match no case
			// below.
			int switch_ = - 1;
			switch (key) {
				case "notify_time": switch_ = 0; break;
				case "end_time"   : switch_ = 1; break;

				case "is_enabled_talk_timer": switch_ = 2; break;

				default: switch_ = - 1; break;
			}
			switch (switch_) {
				case 0: {
					if (TextUtils.isEmpty(settings.getString("notify_time",
					                                         settings.context.getString(net.zaldatec.new_call_confirm.R.string.default_notify_time)))) {
						// setText stores "0", which calls this listener again for the same key;
						// that second call finds the value non-empty and only updates the title.
						notifyTimePreference.setText("0");
					}

					updateNotifyTimeSummary();

					break;
				}
				case 1: {
					if (TextUtils.isEmpty(settings.getString("end_time",
					                                         settings.context.getString(net.zaldatec.new_call_confirm.R.string.default_end_time)))) {
						endTimePreference.setText("0");
					}

					updateEndTimeSummary();

					break;
				}

				case 2: {
						// Only turning the switch on asks for the permission; turning it off does
						// nothing here.
						if (settings.getBoolean("is_enabled_talk_timer", false)) {
							checkCallPermission(false);
						}

					break;
				}
			}
		}
	}

	@Override
	public final void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on first creation.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.FL_SETTING, new TalkTimerPrefFragment());
			fragmentTransaction.commit();
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void finish()
	{
		super.finish();

		// Removes the closing animation, as onResume does for the entering one.
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home) {
			// The action-bar up arrow behaves like the back button.
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		overridePendingTransition(0, 0);
	}
}
