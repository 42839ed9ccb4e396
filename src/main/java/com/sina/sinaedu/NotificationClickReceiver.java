/*
 * Handles a tap on a notification by relaunching the app at SplashActivity and forwarding the tap
 * to JS as a clickRemoteNotification event. The event map carries type "payloadclick" and the
 * intent's "message" extra under the "payloadclick" key.
 */
package com.sina.sinaedu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.sina.sinaedu.module.GetuiModule;

public class NotificationClickReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
        WritableMap param = Arguments.createMap();
        param.putString("type", "payloadclick");

        String message = intent.getStringExtra("message");
        param.putString("payloadclick", message);

        final Intent launchIntent = new Intent(context, SplashActivity.class);
        // A BroadcastReceiver context is not an Activity, so starting an Activity from it needs
        // NEW_TASK.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);

        // 发送给JS消息
        GetuiModule.sendEvent("clickRemoteNotification", param);
        Log.i("GetuiLogger", "userClick:我被点击啦！！！ ");
    }

}
