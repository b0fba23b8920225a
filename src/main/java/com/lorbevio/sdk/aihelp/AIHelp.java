/*
 * Static pass-through to the ELvaChatServiceSdk support chat: init hands over the activity and the
 * app id, key and domain, and clickShow sets the user name before opening a conversation.
 */
package com.lorbevio.sdk.aihelp;

import android.app.Activity;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

public class AIHelp {
    
    public static void init(Activity activity, String strAppId, String strAppKey, String strAppDomain) {
		ELvaChatServiceSdk.init(activity, strAppId, strAppKey, strAppDomain);
    }
    
    public static void clickShow(String aRole, String pMember,String pPartition) {
        ELvaChatServiceSdk.setUserName(aRole);
        ELvaChatServiceSdk.showConversation(pMember,pPartition);
    }
}
