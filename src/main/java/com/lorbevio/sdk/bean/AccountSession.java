/*
 * Holds one user's login result as plain fields with getters and setters, where only setting the
 * user name has a side effect: it also forwards the name to Kochava as the user id. USER_CHAN
 * pairs each login channel with a string name and a numeric id from 1 to 4.
 */
package com.lorbevio.sdk.bean;

import com.lorbevio.sdk.kochava.Kochava;

/**
 * 用于保存用户登录的信息
 */
public class AccountSession {
	private String androidId; //用户ANDROID ID
	private Integer status; //成功标志
	private Integer isBound; //绑定状态
	private String userName; //用户登录名称
	private String userChan; //用户渠道
	// 用户地区
	private String area;
	
	public String getAndroidId() {
		return androidId;
	}
	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public Integer getIsBound() {
		return isBound;
	}
	public void setIsBound(Integer isBound) {
		this.isBound = isBound;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public String getUserChan() {
		return userChan;
	}
	public void setUserChan(String userChan) {
		this.userChan = userChan;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
		Kochava.setUserId(userName);
	}
	
	@Override
	public String toString() {
		// area is not included in this text.
		return "AccountSession [status=" + status + ", isBound=" + isBound
				+ ", userName=" + userName + ", userChan=" + userChan + " ,androidId="+androidId+"]";
	}
	public enum USER_CHAN {
		PLAT("plat",1),
		GOOGLE("google",2),
		FACEBOOK("facebook",3),
		AUTOLOGIN("autoLogin",4);
		private USER_CHAN(String name, int id) {
			this.name = name;
			this.id = id;
		}
		private String name;
		private int id;
		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		/**
		 * Enum constants are single shared instances, so these setters change the name or id for
		 * every use of that constant in the process.
		 */
		public void setId(int id) {
			this.id = id;
		}
		public void setName(String name) {
			this.name = name;
		}
		
	}
}
