/*
 * Base activity on top of Unity's native player activity that holds the JSON key and event-name
 * strings and the Unity GameObject and method that messages are sent to. Its init, login, logout,
 * pay and gameCenter methods only log under the tag "unity"; MainActivity overrides all five.
 */
package com.base.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerNativeActivity;

public class BaseActivity extends UnityPlayerNativeActivity
{
	/**
	 * Keys for the JSON strings sent to Unity; MainActivity's callbacks always put KEY_EVENT, with
	 * one of the EVENT_ values below as its value.
	 */
	public static final String KEY_EVENT = "event";
	public static final String KEY_DESC = "desc";
	public static final String KEY_DATA = "data";
	
	public static final String KEY_ACTOR_ID = "actor_id";
	public static final String KEY_ACTOR_NICKNAME = "actor_nickname";
	
	public static final String KEY_LOGIN_NAME = "login_name";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_SERVER_NAME = "server_name";
	public static final String KEY_NICKNAME = "nickname";
	
	public static final String KEY_CALLBACK_INFO = "callback_info";
	public static final String KEY_ORDER_ID = "order_id";
	public static final String KEY_AMOUNT = "amount";
	public static final String KEY_BALANCE = "balance";
	public static final String KEY_MONEY = "money";
	public static final String KEY_VIP_LEVEL = "vip _level";
	public static final String KEY_ACTOR_LEVEL = "actor_level";
	public static final String KEY_ACTOR_GUID = "actor_guid";
	
	/**
	 * Values stored under KEY_EVENT so Unity can tell which SDK result a message reports.
	 */
	public static final String EVENT_INIT = "init";
	public static final String EVENT_LOGIN = "login";
	public static final String EVENT_LOGOUT = "logout";
	public static final String EVENT_QUIT = "quit";
	public static final String EVENT_LOGOUT_ERROR = "logout_error";
	public static final String EVENT_COMMIT = "commit";
	public static final String EVENT_PAY = "pay";
	public static final String EVENT_PAY_ERROR = "pay_error";
	public static final String EVENT_LOGIN_ERROR = "login_error";
	public static final String EVENT_BACK_LOGIN = "back_login";
	
	/**
	 * GameObject name and method that every UnitySendMessage call in MainActivity targets. They
	 * are public, static and not final, so changing them redirects all later messages.
	 */
	public static String mUnityListenerObject = "GameManager";
	public static String mUnityListenerMethod = "ReceiveNotifyFromSDK";
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * These defaults only log; a subclass must override them to reach a real SDK.
	 */
	public void init(){
		Log.i("unity", "Android sdk-init");
	}
	
	public void login(){
		Log.i("unity", "Android sdk-login");
	}
	
	public void logout(){
		Log.i("unity", "Android sdk-logout");
	}
	
	public void pay(String payData){
		Log.i("unity", "Android sdk-pay");
	}
	public void gameCenter(String gameCenterData){
		Log.i("unity", "Android sdk-gamecenter");
	}
}
