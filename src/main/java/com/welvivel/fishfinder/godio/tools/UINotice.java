/*
 * Routes named notices to listeners through one shared registry. onRegister maps a tag string to a
 * single IUINotice, and the constants below are the tags in use. sendNotice looks up the tag and
 * calls the matching onNotice overload directly on the caller's thread; when no listener is
 * registered for that tag, nothing happens. unRegister drops the listener for a tag.
 */
package com.welvivel.fishfinder.godio.tools;

import java.util.HashMap;

public class UINotice {
	//内部接口通知================================================
	public static final String MAP_LEVEL = "map_level";
	public static final String BD_ROUTE_VIEW_DEGREES = "db_route_view_degrees";
	//船向电子罗盘
	public static final String SHIP_COMPASS_ADJUST = "ship_compass_adjust";
	public static final String SHIP_COMPASS_OK = "ship_compass_ok";
	public static final String SHIP_COMPASS_FAIL = "ship_compass_fail";
	//船GPS定位
	public static final String SHIP_GPS_OK = "ship_gps_ok";
	public static final String SHIP_GPS_FAIL = "ship_gps_fail";
	//船速
	public static final String SHIP_SPEED_VIEW = "ship_speed_view";
	//扩展命令失败
	public static final String SHIP_EXTEND_CMD_FAIL = "ship_extend_cmd_fail";
	//扩展命令成功
	public static final String SHIP_EXTEND_CMD_OK = "ship_extend_cmd_ok";
	public static final String SHIP_EXIT_NAV = "ship_exit_nav";
	//渔轮返航
	public static final String SHIP_LW_RERURN_BACK_HOME = "ship_lw_return_back";
	//设置回航点
	public static final String SHIP_SET_HOME = "ship_set_home";
	public static final String SHIP_SET_HOME_STATE = "ship_set_home_state";
	//自动钓鱼
	public final static String SHIP_AUTO_FISHING_WAREHOUSE_STATUS = "auto_fishing_warehouse_status";
	public final static String SHIP_AUTO_FISHING_LINE_STATUS = "auto_fishing_line_status";
	public final static String SHIP_AUTO_FISHING_LIGHTS_STATUS = "auto_fishing_ligths_status";
	//用户移动通知
	public static final String USER_PRO_CALL_NOTIC = "user_pro";
	//船移动
	public static final String MOVE_MAP_TO_APP_LOC = "move_map_to_app_loc";
	//更新大船
	public static final String UPDATE_MAIN_SHIP = "update_main_ship";
	//连接
	public static final String CONN_DEV = "conn_dev";
	//定位
	public static final String APP_LATLON = "app_latlon";
	//密码
	public static final String SET_PASSWORD = "set_password";
	//成为主机
	public static final String SET_MASTER = "set_master";
	//INTERFACE==================================================
	public interface IUINotice{
		 /**
		  * A listener implements all three overloads, and each sendNotice variant calls exactly
		  * one of them with the same tag.
		  */
		 void onNotice(String tag,long nowtime,double value,String info);
		 void onNotice(String tag,int value);
		 void onNotice(String tag,Object data);
	}
	private static UINotice instance= null;
	private 
	HashMap<String,IUINotice> mHashMap = new HashMap<String,IUINotice>();
	public static UINotice getOb(){
		if(instance == null){
			instance = new UINotice();
		}
		return instance;
	}
	
	/**
	 * For example, sendNotice(SHIP_GPS_OK, 1) reaches the listener's onNotice(tag, int). Passing
	 * Integer.valueOf(1) instead selects the Object overload below.
	 */
	public void sendNotice(String tag,int state){
		if(mHashMap.containsKey(tag)){
			mHashMap.get(tag).onNotice(tag,state);
		}
	}
	/**
	 * Forwards a time, a numeric value and a text to the listener in one call.
	 */
	public void sendNotice(String tag,long nowtime,double value,String info){
		if(mHashMap.containsKey(tag)){
			mHashMap.get(tag).onNotice(tag,nowtime,value,info);
		}
	}
	/**
	 * Carries any payload; the listener must cast data to the type the sender used.
	 */
	public void sendNotice(String tag,Object data){
		if(mHashMap.containsKey(tag)){
			mHashMap.get(tag).onNotice(tag,data);
		}
	}
	
	/**
	 * A second registration under the same tag replaces the first listener.
	 */
	public void onRegister(String tag,IUINotice iuiNotice){
		mHashMap.put(tag, iuiNotice);
	}
	/**
	 * Removing a tag that is not registered leaves the map unchanged.
	 */
	public void unRegister(String tag){
		if(mHashMap.containsKey(tag)){
			mHashMap.remove(tag);
		}
	}
	
}
