/*
 * Serves two kinds of launch: with ACTION_MAIN it tries to end the current call, and with any
 * other action it builds a launcher shortcut whose intent starts this same activity with
 * ACTION_MAIN. Before either path it requests the call permission for the running API level, and a
 * shortcut launch without that permission finishes at once. The shortcut is returned as the
 * activity result for ACTION_CREATE_SHORTCUT, and is otherwise pinned through ShortcutManager or
 * the launcher install broadcast.
 */
package net.zaldatec.new_call_confirm.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.dialogs.ToastTask;

import java.lang.reflect.Method;

import net.zaldatec.new_call_confirm.R;

public class ActivityShortcutEndCall extends Activity
{
	@Override
	public final void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Ask for the permission needed to end a call
		if (Build.VERSION.SDK_INT >= 28) {
			// From API 28 the call is ended through TelecomManager, which needs
			// ANSWER_PHONE_CALLS; the request is asynchronous, so its answer is not awaited here.
			if (checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, 0);

				// A shortcut launch cannot end the call without the permission, so it finishes;
				// any other launch goes on to build the shortcut anyway.
				if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
					finish();
					return;
				}
			}
		}
		else if (Build.VERSION.SDK_INT >= 23) {
			// From API 23 to 27 CALL_PHONE is requested instead, matching the TelephonyManager
			// path used on those versions.
			if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);

				if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
					finish();
					return;
				}
			}
		}

		if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			// Launched from the shortcut: end the current call through the hidden endCall methods
			try {
				if (Build.VERSION.SDK_INT >= 28) {
					TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);

					if (telecomManager != null) {
						// getMethod finds only public methods; a missing method or failed invoke
						// throws and is caught below, so the activity still finishes.
						Method methodEndCall = telecomManager.getClass().getMethod("endCall");
						Object isSuccess = methodEndCall.invoke(telecomManager);

						// Only a Boolean FALSE result shows the toast; a null or non-Boolean
						// result shows nothing.
						if (Boolean.FALSE.equals(isSuccess)) {
							new Handler(Looper.getMainLooper()).post(new ToastTask(Toast.LENGTH_SHORT,
							                                                        this,
							                                                        getString(R.string.msg_not_call)));
						}
					}
				}
				else {
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

					if (telephonyManager != null) {
						// getDeclaredMethod plus setAccessible lets the call reach getITelephony
						// even when it is not public.
						Class classTelephonyManager = Class.forName(telephonyManager.getClass().getName());
						Method methodGetITelephony = classTelephonyManager.getDeclaredMethod("getITelephony");
						methodGetITelephony.setAccessible(true);

						Object objITelephony = methodGetITelephony.invoke(telephonyManager);

						if (objITelephony != null) {
							// endCall is looked up on the runtime class of the returned object
							// rather than on an interface type.
							Class classITelephony = Class.forName(objITelephony.getClass().getName());
							Method methodEndCall = classITelephony.getDeclaredMethod("endCall");
							Object isSuccess = methodEndCall.invoke(objITelephony);

							if (Boolean.FALSE.equals(isSuccess)) {
								new Handler(Looper.getMainLooper()).post(new ToastTask(Toast.LENGTH_SHORT,
								                                                        this,
								                                                        getString(R.string.msg_not_call)));
							}
						}
					}
				}
			}
			catch (Exception exception) {
				// Any reflection or permission failure is only logged, and no toast is shown for
				// it.
				exception.printStackTrace();
			}
		}

		else {
			String action = getIntent().getAction();

			// Build the end-call shortcut
			Intent intent = new Intent(this, ActivityShortcutEndCall.class);
			// ACTION_MAIN makes a launch from the shortcut take the end-call branch above.
			intent.setAction(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			String label = getString(R.string.str_end_call);

			// Appending the current time in milliseconds gives each created shortcut a distinct id
			// instead of reusing an earlier one.
			ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(this, label + "_" + System.currentTimeMillis());
			builder.setIntents(new Intent[]{ intent });
			builder.setShortLabel(label);
			builder.setLongLabel(label);
			builder.setIcon(IconCompat.createWithResource(getResources(),
			                                                   getPackageName(),
			                                                   R.mipmap.ic_launcher_end_call));

			ShortcutInfoCompat shortcutInfo = builder.build();

			if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
				Intent shortcutIntent = ShortcutManagerCompat.createShortcutResultIntent(this, shortcutInfo);

				setResult(RESULT_OK, shortcutIntent);
			}
			else {
				// From API 26 the launcher is asked to pin the shortcut directly, with no callback
				// for the outcome.
				if (Build.VERSION.SDK_INT >= 26) {
					getSystemService(ShortcutManager.class).requestPinShortcut(shortcutInfo.toShortcutInfo(),
					                                                           null);
				}
				else {
					boolean isRequestPinShortcutSupported = false;

					if (Build.VERSION.SDK_INT >= 26) {
						isRequestPinShortcutSupported = getSystemService(ShortcutManager.class).isRequestPinShortcutSupported();
					}
					else {
						// The legacy broadcast is used only if this app holds the install
						// permission and some receiver of the install action needs either no
						// permission or only that one.
						if (ContextCompat.checkSelfPermission(this,
						                                         "com.android.launcher.permission.INSTALL_SHORTCUT") == PackageManager.PERMISSION_GRANTED) {
							// A launcher receiver must accept the broadcast without another permission
							for (ResolveInfo info : getPackageManager().queryBroadcastReceivers(new Intent(
							                                                                             "com.android.launcher.action.INSTALL_SHORTCUT"),
							                                                                    0)) {
								if (TextUtils.isEmpty(info.activityInfo.permission) || "com.android.launcher.permission.INSTALL_SHORTCUT".equals(
								                                                                                                                 info.activityInfo.permission)) {
									isRequestPinShortcutSupported = true;
									break;
								}
							}
						}
					}

					if (isRequestPinShortcutSupported) {
						// Below API 26 the result intent is an empty intent holding the shortcut data
						Intent shortcutIntent = ShortcutManagerCompat.createShortcutResultIntent(this, shortcutInfo)
						                                             .setAction("com.android.launcher.action.INSTALL_SHORTCUT");

						sendBroadcast(shortcutIntent);
					}
				}
			}

		}

		// setResult above must run before this call for the result to reach the launcher.
		finish();
	}
}
