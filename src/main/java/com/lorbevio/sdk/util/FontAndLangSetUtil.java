/*
 * Picks user-facing text and Facebook button images for the language PopApi reports, and holds a
 * shared font path. Both lookups test the language string on each call, with Russian, Simplified
 * Chinese and Arabic branches and English as the fallback. The boolean arguments further narrow
 * which branch applies.
 */
package com.lorbevio.sdk.util;

import android.widget.Button;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;

public class FontAndLangSetUtil {
	
	/**
	 * Shared by all callers, so setFont replaces it for everyone who calls getFont afterwards.
	 */
	private static String font="fonts/ITCAVANTGARDESTD-DEMI.OTF";
	
	/*
	 * 改变网络异常时的提示语言
	 */
	public static String errorNetWork(int type,boolean zh_CN){
		// Message codes run from 1 to 9, and any other code returns null. Russian is chosen
		// whatever zh_CN is.
		if ("ru".equals(PopApi.getPopLanguage())) {
			if (type==1) {
				return "ошибка сети";
			}else if (type==2) {//fillCorrectEmail
				return "введи правильный адрес электронной почты";
			}else if (type==3) {//fillCorrectCipher
				return  "введи правильный пароль";
			}else if (type==4) {//"success"
				return "Успешное";
			}else if (type==5) {
				return  "запрос не удался!";
			}else if (type==6) {//NO suible browser installed
				return "Необходим подходящий браузер";
			}else if (type==7) {//no download
				return "не скачено";
			}else if (type==8) {//has downloaded
				return "скачено";
			}else if (type==9) {//waiting
				return "Ожидание...";
			}else {
				return null;
			}
		}else if ("zh_CN".equals(PopApi.getPopLanguage()) && zh_CN) {
			if (type==1) {
				return "网络异常";
			}else if (type==2) {
				return "请输入格式正确邮件地址";
			}else if (type==3) {
				return  "请输入格式正确的密码";
			}else if (type==4) {
				return "成功";
			}else if (type==5){
				return  "请求失败!";
			}else if (type==6) {
				return "没有合适的浏览器";
			}else if (type==7) {
				return "未下载";
			}else if (type==8) {
				return "已下载";
			}else if (type==9) {
				return "请稍等...";
			}else {
				return null;
			}
		}else if ("ar".equals(PopApi.getPopLanguage()) && zh_CN) {
			if (type==1) {
				return "خطأ في الشبكة";
			}else if (type==2){
				return "يرجى إدخال عنوان البريد الإلكتروني الصحيح";
			}else if (type==3){
				return "قم بإدخال كلمة المرور الصحيحة";
			}else if (type==4){
				return "نجاح";
			}else if (type==5){
				return "فشل الطلب";
			}else if (type==6){
				return "لا يوجد متصفح مناسب مثبت";
			}else if (type==7){
				return "فشل التحميل";
			}else if (type==8){
				return "تم التحميل";
			}else if (type==9){
				return "انتظار";
			}else {
				return null;
			}
		}else {
			if (type==1) {
				return "network anomaly";
			}else if (type==2){
				return "please input right email address";
			}else if (type==3){
				return "please input right password";
			}else if (type==4){
				return "success";
			}else if (type==5){
				return "request fail!";
			}else if (type==6){
				return "No suitable browser installed";
			}else if (type==7){
				return "not download";
			}else if (type==8){
				return "downloaded";
			}else if (type==9){
				return "Waiting...";
			}else {
				return null;
			}
		}
	}
	/*
	 * 改变facebook确定框（分享和邀请按钮）的语言
	 */
	public static void faceookLanguage(Button button,boolean facebookCheck,int flag){
		// With facebookCheck true the button shows the checked state: flags 2 and 3 share the
		// check image and flag 1 uses the liked image.
		if (facebookCheck) {
			if (flag==2 || flag==3) {//分享时，邀请好友
				if ("zh_CN".equals(PopApi.getPopLanguage())) {
					button.setBackgroundResource(R.drawable.check_cn);
				}else if ("ru".equals(PopApi.getPopLanguage())) {
					button.setBackgroundResource(R.drawable.check_ru);
				}else if ("ar".equals(PopApi.getPopLanguage())) {
					button.setBackgroundResource(R.drawable.check_ar);
				}else {
					button.setBackgroundResource(R.drawable.check);
				}
			}else if (flag==1) {//点赞"liked"
				if ("zh_CN".equals(PopApi.getPopLanguage())) {
					button.setBackgroundResource(R.drawable.liked_cn);
				}else if ("ru".equals(PopApi.getPopLanguage())) {
					button.setBackgroundResource(R.drawable.liked_ru);
				}else if ("ar".equals(PopApi.getPopLanguage())) {
					button.setBackgroundResource(R.drawable.liked_ar);
				}else {
					button.setBackgroundResource(R.drawable.liked);
				}
			}
		}else {
			if (flag==2) {//分享
				if ("zh_CN".equals(PopApi.getPopLanguage())) {
					button.setBackgroundResource(R.drawable.share_2_cn);
				}else if ("ru".equals(PopApi.getPopLanguage())) {
					button.setBackgroundResource(R.drawable.share_2_ru);
				}else if ("ar".equals(PopApi.getPopLanguage())) {
					button.setBackgroundResource(R.drawable.share_2_ar);
				}else {
					button.setBackgroundResource(R.drawable.share_2);
				}
			}else if (flag==3) {//邀请
				if ("zh_CN".equals(PopApi.getPopLanguage())) {
					button.setBackgroundResource(R.drawable.invite_cn);
				}else if ("ru".equals(PopApi.getPopLanguage())) {
					button.setBackgroundResource(R.drawable.invite_ru);
				}else if ("ar".equals(PopApi.getPopLanguage())) {
					button.setBackgroundResource(R.drawable.invite_ar);
				}else {
					button.setBackgroundResource(R.drawable.invite);
				}
			}
			
		}
	}

	public static String getFont() {
		// Returns only the path string; no typeface is loaded here.
		return font;
	}

	public static void setFont(String font) {
		// Static, so the change applies process-wide until it is set again.
		FontAndLangSetUtil.font = font;
	}
}
