/*
 * Turns notification actions into their effects and then finishes immediately. CANCEL_TALK_TIMER
 * is sent again as a broadcast with the same extras, which ServicePhoneState's talkTimerReceiver
 * receives. CANCEL_LOG_EDITOR stops ServiceLogEditor.
 */
package net.zaldatec.new_call_confirm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.zaldatec.new_call_confirm.service.ServiceLogEditor;

public class ActivityCommand extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 処理する
        String action = getIntent().getAction();
        if (null != action) {
            if (action.equals("net.zaldatec.new_call_confirm.action.CANCEL_TALK_TIMER")) {
                Bundle bundle = getIntent().getExtras();
                // Without extras, no broadcast is sent.
                if (null != bundle) {
                    Intent intent = new Intent(action);
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                }
            } else if (action.equals("net.zaldatec.new_call_confirm.action.CANCEL_LOG_EDITOR")) {
                Context context = getApplicationContext();
                Intent intent = new Intent(context, ServiceLogEditor.class);
                context.stopService(intent);
            }
        }

        finish();
    }
}
