/*
 * Receives broadcasts that announce push events, turns each one into an onNewNotificationEvent and
 * posts it on the default EventBus. onReceive reads two extras into instance fields: the name
 * flag, which picks the handler, and the data string, which that handler reads. One path parses
 * the data as JSON and maps its act_type to an event type. The other matches the raw string
 * against "sys#" codes. A value neither path recognises posts nothing.
 */
package com.jalsaza.universitystrategy.myReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.model.EventBusModel.onNewNotificationEvent;
import com.jalsaza.universitystrategy.model.usuallyModel.PushUnReadQuestionModel;

public class PushReceiver extends BroadcastReceiver{
    //接收信息的key
    public static String NAME_FLAG_KEY = "SENDRECEIVER_NAME_FLAG";

    //收到未读的问题数
    public static String  TOPIC_MYQUESTION_VALUE="PUSH_TOPIC_MYQUESTION";
    //收到新的环信消息
    public static String  HUANXIN_MESSAGE_VALUE="PUSH_HUANXIN_MESSAGE";

    //推送数据的key
    public static String HUANXIN_DATA_FLAG_KEY = "HUANXINPUSH_DATA_FLAG";

    /**
     * Both fields are filled by onReceive and then read by the handler it calls, so neither
     * handler may run before onReceive has set them.
     */
    private String actionName="";
    private String pushData="";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // If the intent has no extras, or the name flag is absent, the resulting null causes
            // an exception that the catch below swallows, so nothing is posted.
            actionName =intent.getExtras().getString(NAME_FLAG_KEY);
            pushData = intent.getExtras().getString(HUANXIN_DATA_FLAG_KEY);
            // The constant-free branch falls through silently: an unknown name flag ends the
            // broadcast with no event.
            if(actionName.equals(TOPIC_MYQUESTION_VALUE)){

                handleUnReadQuestion();
            }else if(actionName.equals(HUANXIN_MESSAGE_VALUE)){

                handleHuanxinMessage();
            }
        }catch (Exception e){}
    }

    //处理收到的消息的总和
    private void handleUnReadQuestion(){
        Gson gson = RequestManager.getGson();
        // The shared Gson from RequestManager parses the whole push string. A parse failure throws
        // back into onReceive's catch, and no event is posted.
        PushUnReadQuestionModel _PushUnReadQuestionModel = GsonInstrumentation.fromJson(gson, pushData, PushUnReadQuestionModel.class);
        onNewNotificationEvent msg = new onNewNotificationEvent();
        // The constant is compared first, so a null act_type fails every test and reaches the
        // early return instead of throwing.
        if("0".equals(_PushUnReadQuestionModel.act_type)){
            //act_type:0收到环信系统信息
            msg.type=4;
        }else if("1".equals(_PushUnReadQuestionModel.act_type)){
            //act_type:1收到新的问题
            msg.type=1;
        }else if("2".equals(_PushUnReadQuestionModel.act_type)){
            //act_type:2收到新的专题
            msg.type=2;
        }else if("3".equals(_PushUnReadQuestionModel.act_type)){
            //act_type:3活动
            msg.type=3;
        }else{
            // Any other act_type, including a missing one, returns before the post.
            return;
        }
        msg.isReceive = true;
        // The event carries the raw JSON string, not the parsed model.
        msg.content = pushData;
        
        //如果消息可以处理，再发送通知，不然会增加红色提醒数量，但是消息列表中没有该消息
        EventBus.getDefault().post(msg);

    }



    //处理收到的消息
    private void handleHuanxinMessage(){
        onNewNotificationEvent msg = new onNewNotificationEvent();
        // The first five codes need an exact match, but the last two match on a prefix. For
        // example, "sys#7xyz" posts type 1, the same as "sys#1", while "sys#1xyz" matches nothing
        // and posts no event.
        if("sys#0".equals(pushData)){
            //收到环信系统信息
            msg.type=4;
        }else if("sys#1".equals(pushData)){
            //收到新的问题
            msg.type=1;
        }else if("sys#2".equals(pushData)){
            //收到新的专题
            msg.type=2;
        }else if("sys#3".equals(pushData)){
            //收到新的问题回复
            msg.type=3;
        }else if("sys#5".equals(pushData)){
            msg.type=5;
        }else if(pushData.startsWith("sys#6")){
            // A null pushData passes the equals checks and then throws at startsWith. The
            // exception is caught in onReceive.
            msg.type=6;
        }else if(pushData.startsWith("sys#7")){
            msg.type=1;
        }else{
            return;
        }
        msg.isReceive = true;
        msg.content = pushData;
        
        //如果消息可以处理，再发送通知，不然会增加红色提醒数量，但是消息列表中没有该消息
        EventBus.getDefault().post(msg);
    }

}
