package com.zenvora.soop.fcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Launch.LogoActivity;
import com.zenvora.soop.activities.Soop.SoopDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    public static final int PUSH_TYPE_INVITE = 1;
    public static final int PUSH_TYPE_CHATTING = 2;
    public static final int PUSH_TYPE_MESSAGE = 3;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // All three fields come from the data payload, not from a notification payload.
        String title = remoteMessage.getData().get("title");
        String itemId = remoteMessage.getData().get("item_id");
        String type = remoteMessage.getData().get("type");
        sendNotification(type, title, itemId);
    }

    @Override
    public void onNewToken(String token) {
        ((MainApplication) getApplication()).setToken(token);
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param type   push type
     * @param title  notification text
     * @param itemId item id of the push
     */
    private void sendNotification(String type, String title, String itemId) {
        // Throws NumberFormatException when the payload has no numeric "type"; the value picks
        // between 1 invite, 2 chatting and 3 message.
        int typeIndex = Integer.parseInt(type);
        /**
         * 채팅 push이고 SoopDetailActivity가 최상위일 경우 notification을 띄우지 않음.
         */
        if (typeIndex == PUSH_TYPE_CHATTING) {
            MainApplication mainApplication = (MainApplication) getApplication();
            if (mainApplication != null) {
                String topActivity = getTopClassName(getApplicationContext());
                // A chat push that arrives while the detail screen is in front only refreshes that
                // screen through the broadcast and shows no notification.
                if (topActivity.contains("SoopDetailActivity")) {
                    //채팅메세지 리프래쉬
                    sendBroadcast(new Intent(SoopDetailActivity.BROADCAST_MESSAGE));
                    return;
                }
            }
        }


        // Tapping the notification always restarts the app from LogoActivity, whatever the push
        // type or item id.
        Intent notificationIntent = new Intent(this, LogoActivity.class);
        // Together with CLEAR_TASK, any existing task is cleared so the launch starts fresh.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        /* 알림 클릭 시 LogoActivity를 여는 Intent (모든 알림이 같이 쓴다) */
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        final Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        /* 사용자에게 표시되는 Notification을 만든다 */
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(bitmap)
                .setContentTitle(getApplication().getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.icon_small)
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(defaultRingtone)
                .setColor(getResources().getColor(android.R.color.transparent))
                .setContentIntent(contentIntent);
        // The big text style shows the full title when expanded, since the collapsed content text
        // may be cut to one line.
        final NotificationCompat.BigTextStyle notificationStyle =
                new NotificationCompat.BigTextStyle(notificationBuilder);
        notificationStyle.bigText(title);
        notificationStyle.setBigContentTitle(getApplication().getResources().getString(R.string.app_name));
        notificationBuilder.setStyle(notificationStyle);
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //현재시간을 msec으로 구한다.
        long now = System.currentTimeMillis();
        //현재시간을 date 변수에 저장한다.
        Date date = new Date(now);
        //시간을 나타냇 포맷을 정한다 ( yyyy/MM/dd 같은 형태로 변형 가능 )
        SimpleDateFormat sdfNow = new SimpleDateFormat("HHmmss");
        String time = sdfNow.format(date);

        // The ID is the current time as HHmmss, e.g. 14:05:09 gives 140509, so pushes in different
        // seconds stack as separate notifications while two in the same second replace each other;
        // the value always fits an int.
        manager.notify(Integer.parseInt(time), notificationBuilder.build());
    }

    /**
     * 가장 위에 작업중인 Activity Class명을 구한다.
     *@param context
     *@return : Activity Class명
     */
    private String getTopClassName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Asks for at most one task, the one in front; with none (the app has no task) no class is named.
        List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);
        if (info.isEmpty()) return "";
        ActivityManager.RunningTaskInfo runningTaskInfo = info.get(0);
        ComponentName componentName = runningTaskInfo.topActivity;
        return componentName.getClassName();
    }
}
