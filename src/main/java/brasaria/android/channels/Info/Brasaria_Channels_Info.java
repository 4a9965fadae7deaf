package brasaria.android.channels.Info;

public class Brasaria_Channels_Info {
	/**
	 * getClassName and getPackageName together name the channel class, Brasaria_360_Charging in
	 * brasaria.android.channels.m360; both must change together.
	 */
	private static final String ClassName = "Brasaria_360_Charging";// 渠道管理类
	private static final String PackageName = "brasaria.android.channels.m360";// 包名
	public  static final String CHANNELS_VER = "10056.018"; //渠道版本号
	public  static final String Other_VER = "v1.9.0_552"; //其他版本号
	
	public String getPackageName(){
		return PackageName;
	}
	
	public String getClassName(){
		return ClassName;
	}
	
	public String getChannelsVer(){
		return CHANNELS_VER;
	}
	
}
