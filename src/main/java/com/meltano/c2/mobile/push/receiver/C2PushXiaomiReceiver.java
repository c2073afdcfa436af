/*
 * Receives Xiaomi push SDK events and forwards pass-through messages, notification arrivals,
 * notification clicks and registration ids to the message distributor held by C2PushManager,
 * logging each one. A notification click while the app is not in the foreground also saves the
 * click's extras on the manager and launches the package's MainActivity in a new task. Command
 * results are ignored, and registration results are acted on only for the "register" command with
 * result code 0.
 */
package com.meltano.c2.mobile.push.receiver;

import android.content.Context;
import android.content.Intent;

import com.meltano.c2.mobile.base.log.C2Log;
import com.meltano.c2.mobile.base.util.C2APPUtil;
import com.meltano.c2.mobile.push.manager.C2PushManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class C2PushXiaomiReceiver extends PushMessageReceiver {

    public static final String TAG = "C2Push_Xiaomi";
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    private String mCommand;
    private String mMessage;
    private String mReason;
    private long mResultCode = -1;

    @Override //透传消息，消息内容可以查看
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        C2PushManager.shareManager().getMessageDistribute().onReceivePassThroughMessage(message.getContent());
        C2Log.i(TAG, "收到透传消息" + " 内容: "+ message.getContent());
    }

    @Override //通知栏消息被点击
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // The distributor is told about every click, whether or not the app is in the foreground.
        C2PushManager.shareManager().getMessageDistribute().onNotificationMessageClicked(message.getContent(), message.getExtra());
        C2Log.i(TAG, "通知栏启动APP" + " 参数: "+ message.getExtra());
        if(!C2APPUtil.isForeground(context)) {
            // Stored before the launch so the extras are available once the app starts from this
            // click.
            C2PushManager.shareManager().setOpenNotificationExtra(message.getExtra());
            Intent intent = new Intent(Intent.ACTION_MAIN);
            String packageName = context.getApplicationInfo().packageName;
            // The class name is built from the package name, so package a.b starts
            // a.b.MainActivity.
            intent.setClassName(packageName, packageName + ".MainActivity");
            // Needed because the receiver starts an activity from a context that is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        C2PushManager.shareManager().getMessageDistribute().onNotificationMessageArrived(message.getContent(), message.getExtra());
        C2Log.i(TAG, "收到通知栏消息" + " 参数: "+ message.getExtra());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists give null here instead of throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Only a zero result code counts as success; then the first command argument is stored
            // as the registration id and passed to the distributor.
            if (message.getResultCode() == 0L) {
                C2PushManager.shareManager().setRegisterId(cmdArg1);
                C2PushManager.shareManager().getMessageDistribute().onReceiveRegisterResult(cmdArg1);
            }
        }
    }
}
