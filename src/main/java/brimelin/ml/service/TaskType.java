/*
 * Constants that link tasks to how their results are handled: task IDs become message codes in
 * MainService, and the activity names are compared with registered activities' simple class names.
 */
package brimelin.ml.service;

/**
 * 任务类型
 */
public class TaskType
{
	public final static int TASK_PARSEXML = 1;// 解析XML
	public final static int TASK_DOWNLOADXML = 2;// 下载XML
	public final static int TASK_REDOWNLOADXML = 3;// 重新下载xml
	public final static int TASK_LOGINWEIBO = 4;// 登录微博
	public final static int TASK_SHAREDWEIBO = 5;// 分享到微博
	public final static int TASK_UPDATEVERSION = 6;// 下载apk
	public final static int TASK_DATAREPORT = 7;// 统计上报
	public final static int TASK_FEEDBACK=8;//反馈信息
	/*
	 * 活动名字
	 */
	public final static String ACTIVITY_SHAREDWEIBO = "SharedWeibo";// 微博分享活动
	/**
	 * Each name must equal its activity class's simple name exactly, or the results meant for that
	 * activity are dropped.
	 */
	public final static String ACTIVITY_SPLASHSCREEN = "SplashScreen";// 启动画面活动
	public final static String ACTIVITY_BROWSER = "BrowserActivity";// 浏览器活动
	public final static String ACTIVITY_FEEDBACK="FeedBackActivity";//反馈活动
}
