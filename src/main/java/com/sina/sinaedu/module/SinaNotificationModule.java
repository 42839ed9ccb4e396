/*
 * Native module, exposed to JS as SinaNotificationModule, that posts a system notification with
 * the given title and text. Tapping the notification broadcasts to NotificationClickReceiver,
 * which opens the app and tells JS about the click.
 */
package com.sina.sinaedu.module;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.sina.sinaedu.NotificationClickReceiver;
import com.sina.sinaedu.R;

public class SinaNotificationModule extends ReactContextBaseJavaModule {

    public SinaNotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SinaNotificationModule";
    }

    /**
     * 显示一个通知
     * @param title        通知title
     * @param content       通知content
     */
    @ReactMethod
    public void showNotification(String title, String content) {
        NotificationManager notificationManager= (NotificationManager) getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Builder, large icon, intent and PendingIntent all use the application context, so this
        // also works while no Activity is in front.
        Notification.Builder  builder= new Notification.Builder(getReactApplicationContext());
        builder.setSmallIcon(R.mipmap.ic_edu);
        // The same mipmap serves as the small status-bar icon and, decoded to a bitmap, as the
        // large icon.
        builder.setLargeIcon(BitmapFactory.decodeResource(getReactApplicationContext().getResources(), R.mipmap.ic_edu));
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        //Notification.DEFAULT_ALL:使用系统默认的各项参数
        builder.setDefaults(Notification.DEFAULT_ALL);
        //设置点击后自动删除
        builder.setAutoCancel(true);

        /*设置一个intent，点击通知时广播给NotificationClickReceiver*/
        Intent intent = new Intent(getReactApplicationContext(), NotificationClickReceiver.class);
        // Request code 0 and flags 0 with the same explicit intent make every call get the same
        // PendingIntent, so all posted notifications share one click target.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(getReactApplicationContext(), 0, intent, 0);
        builder.setContentIntent(pendingIntent);

        // The notify id below is the current millisecond count truncated to int, so calls in
        // different milliseconds post separate notifications instead of replacing one. Two calls
        // within the same millisecond share an id, and the second replaces the first.
        Notification notification = builder.build();
        //发起Notification
        notificationManager.notify((int) System.currentTimeMillis(),
                notification);
    }

}
