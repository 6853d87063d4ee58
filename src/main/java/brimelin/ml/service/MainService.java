/*
 * Runs queued background jobs for the app's activities on one worker thread and sends each result
 * back to the activity that should show it. Callers queue a Task with addTask. The worker started
 * in onStart polls the shared list and runs the head task in doTask, chosen by its ID. It then
 * removes the task and posts a Message whose what is that ID. The handler finds the target
 * activity by class simple name among the registered activities and calls refresh, skipping the
 * update when that activity is not registered.
 */
package brimelin.ml.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import brimelin.ml.activity.BaseActivity;
import brimelin.ml.activity.SharedWeibo;
import brimelin.ml.utils.AccessTokenUtils;
import brimelin.ml.utils.FileUtils;
import brimelin.ml.utils.NetWorkUtils;
import brimelin.ml.utils.PullPaserUtill;
import brimelin.ml.utils.SystemUtils;

import weibo4android.User;
import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * 主程序的后台服务
 * 1.元素构造：任务集合,任务类型,活动集合,图片集合
 */
public class MainService extends Service implements Runnable
{
	protected static final String TAG = "MainService";//调试标记
	/**
	 * Volatile so the worker loop sees the false written by onDestroy on another thread; onStart
	 * sets it true before starting the worker.
	 */
	public static volatile boolean isrun = false;//运行停止标记
	/**
	 * Tasks run in the order they were added, one at a time, and the head stays in the list until
	 * doTask finishes with it.
	 */
	private static List<Task> tasks = Collections.synchronizedList(new ArrayList<Task>());//任务集合，界面线程与工作线程共用
	public static ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();//活动集合

	public static HashMap<Integer, BitmapDrawable> icons = new HashMap<Integer, BitmapDrawable>();//图片集合

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * 启动服务
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// The flag doubles as a guard, so repeated start requests do not spawn a second worker;
		// after onDestroy clears it, the loop ends after its current pass and a later start
		// creates a new thread.
		if (!isrun)// 只开一个工作线程
		{
			isrun = true;
			new Thread(this).start();
		}
	}

	/**
	 * 销毁服务
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isrun = false;
	}

	/**
	 * 运行服务
	 * * 过程：如果有任务就进行一个任务，没有任务休息一下代码
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		while (isrun)
		{
			try
			{
				if (tasks.size() > 0)
				{
					Log.i("Other", "run()");
					doTask(tasks.get(0));
				}
				else
				{
					// When idle the worker checks again every two seconds, so a newly added task
					// may wait up to that long before it starts.
					Thread.sleep(2000);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 联网工具
	 */
	private NetWorkUtils workUtils;

	/**
	 * 完成任务
	 */
	private void doTask(Task task)
	{
		// The message's what carries the task ID so the handler can pick the receiving activity;
		// obj holds the result and stays null unless a branch sets it.
		Message message = handler.obtainMessage();
		message.what = task.getTaskID();// 设置标示符
		HashMap<Object, Object> taskparam = task.getTaskParam();
		// A new NetWorkUtils is built for every task, and the update branch hands this same
		// instance on to SystemUtils.
		workUtils=new NetWorkUtils(this);//启动联网工具
		switch (task.getTaskID())
		{
			case TaskType.TASK_PARSEXML:// 解析tg.xml文件
				try
				{
					// Opens the file named under "savepath" from the app's private files; on any
					// failure obj stays null, so the splash screen receives null.
					FileInputStream fis = openFileInput((String) taskparam.get("savepath"));
					message.obj = PullPaserUtill.getInformation(fis);
					fis.close();
					Log.i(TAG, "解析结束");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

			case TaskType.TASK_DOWNLOADXML://下载文件
				try
				{
					// Here "savepath" holds the address to fetch, while the downloaded body is
					// always written under the fixed name tg.xml.
					workUtils.openConnection((String) taskparam.get("savepath"));//开启地址
					HashMap<String,Object> map= workUtils.getInputStream(); 
					InputStream is=(InputStream) map.get("stream");
					boolean b = FileUtils.writeData2phone("tg.xml", is,MainService.this);//写入文件到手机中
					workUtils.close();
					message.obj = b;
					Log.i(TAG, "tg.xml文件下载!" + " 结果是b=" + b);
				}
				catch (Exception e)
				{
					// Setting false on failure means the receiver always gets a Boolean from this
					// task.
					message.obj = false;//下载失败
					e.printStackTrace();
				}
				break;
			// Repeats the download steps of TASK_DOWNLOADXML, but the handler sends its result to
			// the browser activity instead of the splash screen.
			case TaskType.TASK_REDOWNLOADXML:
				workUtils.openConnection((String) taskparam.get("savepath"));//开启地址
				HashMap<String,Object> map= workUtils.getInputStream(); 
				InputStream is=(InputStream) map.get("stream");
				boolean b = FileUtils.writeData2phone("tg.xml", is,MainService.this);
				workUtils.close();
				message.obj = b;
				Log.i(TAG, "重新下载tg.xml文件" + "! 结果=" + b);
				break;

			case TaskType.TASK_LOGINWEIBO://登录微博
				try
				{

					System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
					System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
					Weibo weibo = new Weibo();
					String username = (String) taskparam.get("username");
					String password = (String) taskparam.get("password");
					Log.i("weibo", "username=" + username);
					// The OAuth exchange runs only when no token is stored; if one is already
					// saved, nothing runs and obj stays null, the same value the failure path
					// sends.
					if (AccessTokenUtils.readAccessToken(MainService.this) == null)
					{
						RequestToken rt = weibo.getOAuthRequestToken();//获取令牌
						String url = rt.getAuthorizationURL(username, password);//加入验证参数
						// Fetching the authorization URL built with the user's name and password
						// returns JSON whose oauth_verifier is exchanged for an access token,
						// which is saved before the credentials are verified.
						String vecode = weibo.http.get(url).asJSONObject().getString("oauth_verifier");//获取验证码
						AccessToken at = rt.getAccessToken(vecode);
						AccessTokenUtils.savaAccessToken(MainService.this, at);
						weibo.setToken(at.getToken(), at.getTokenSecret());
						User u = weibo.verifyCredentials();	
						message.obj = u;
						// The follow step has its own try, so a failure there keeps the verified
						// user in obj and only sets arg1 to 1, which the handler passes to refresh
						// as a third argument.
						try
						{
							if (SharedWeibo.checked)// 微博关注
							{
								System.out.println(u.getName());
								String mysuid = String.valueOf(u.getId());
								String girlid = "1000000000";
								if (!weibo.existsFriendship(mysuid, girlid))
								{
									weibo.createFriendshipByUserid(girlid);
								}
							}
						}
						catch (Exception e)
						{
							message.arg1 = 1;
							e.printStackTrace();
						}
					}
				}
				catch (Exception e)
				{
					message.obj = null;//失败
					e.printStackTrace();
				}
				break;
			case TaskType.TASK_SHAREDWEIBO://分享到微博
				System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
				System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
				try
				{
					// The token comes in through the task parameters rather than from stored
					// preferences; if it is null, obj stays null.
					AccessToken token = (AccessToken) taskparam.get("accessToken");
					Log.i("time", token.toString());
					String blogcontent = (String) taskparam.get("blogcontent");
					Weibo weibo = new Weibo();//实例化登录微博
					if (token != null)
					{
						weibo.setToken(token.getToken(), token.getTokenSecret());//设置令牌
						weibo.updateStatus(blogcontent);//发微博
						message.obj = true;//发微博成功
					}
				}
				catch (Exception e)
				{
					message.obj = false;//发微博失败
					e.printStackTrace();
				}
				break;
			case TaskType.TASK_UPDATEVERSION://更新版本
				String vpath=(String)taskparam.get("vpath");//下载版本的路径
				String packname=(String)taskparam.get("packname");//apk文件的包名
				// Whatever updateVersion returns is forwarded unchanged to the browser activity.
				message.obj=SystemUtils.updateVersion( MainService.this,workUtils,vpath,packname);
				break;
			case TaskType.TASK_DATAREPORT:

				// The report response is only logged; the handler's case for this task does
				// nothing.
				workUtils.openConnection((String) taskparam.get("reproturl"));//开启地址
				String reportResult=FileUtils.getInputStream2String(workUtils.getInStream(), false);//获取返回结果
				workUtils.close();
				Log.i(TAG, "上报结果:"+reportResult);
				break;
			case TaskType.TASK_FEEDBACK:
				System.out.println("sssssssssssssssssssssssssssssssssssss");
				workUtils.openConnection((String) taskparam.get("feedback"));//开启地址
				System.out.println("反馈地址:"+taskparam.get("feedback"));
				// The feedback response text becomes obj, and the handler forwards it only when it
				// is non-null.
				message.obj=FileUtils.getInputStream2String(workUtils.getInStream(), false);//获取反馈返回信息
				workUtils.close();
				break;
		}
		// The task is removed by identity only after it has run, so a task added while this one
		// runs waits behind it.
		tasks.remove(task);// 移出任务
		handler.sendMessage(message);
	}

	/**
	 * 获取活动对象
	 * (根据名字)
	 * @return BaseActivity，找不到时为null
	 */
	public static BaseActivity getActivityByName(String activityname)
	{
		// Linear scan that returns the first registered activity whose class simple name equals
		// the given name exactly, such as the names in TaskType.
		BaseActivity bs = null;
		Iterator<BaseActivity> iterator = activities.iterator();
		while (iterator.hasNext())
		{
			bs = iterator.next();
			if (bs.getClass().getSimpleName().equals(activityname))
			{
				return bs;
			}
		}
		return null;
	}

	/**
	 * 注册一个活动
	 * @param baseActivity
	 * @return void
	 */
	public static void addActivity(BaseActivity baseActivity)
	{
		// Duplicates are not checked; an activity added twice stays listed twice, and
		// removeActivity removes only its first occurrence.
		activities.add(baseActivity);
	}

	/**
	 * 注销一个活动
	 * @param baseActivity
	 * @return void
	 */
	public static void removeActivity(BaseActivity baseActivity)
	{
		activities.remove(baseActivity);
	}

	/**
	 * 添加任务
	 * @param task
	 * @return void
	 */
	public static void addTask(Task task)
	{
		tasks.add(task);
	}

	/**
	 * 移除任务或失败任务
	 * @param task
	 * @return void
	 */
	public void removeTask(Task task)
	{
		tasks.remove(task);
	}

	/**
	 * 任务完成后的消息处理
	 */
	private Handler handler = new Handler()
	{
		// The handler is created while the service is being constructed, so messages are delivered
		// on that thread's looper rather than on the worker thread that sends them.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case TaskType.TASK_PARSEXML:// 解析xml完成
					BaseActivity splashscreen = MainService.getActivityByName(TaskType.ACTIVITY_SPLASHSCREEN);
					if (splashscreen != null)// 界面已关闭时不再更新
						splashscreen.refresh(msg.what, msg.obj);
					break;
				case TaskType.TASK_DOWNLOADXML://下载xml文件完成
					BaseActivity splashscreen2 = MainService.getActivityByName(TaskType.ACTIVITY_SPLASHSCREEN);
					if (splashscreen2 != null)
						splashscreen2.refresh(msg.what, msg.obj);
					break;
				case TaskType.TASK_REDOWNLOADXML://重新下载
					BaseActivity browseractivity = MainService.getActivityByName(TaskType.ACTIVITY_BROWSER);
					if (browseractivity != null)
						browseractivity.refresh(msg.what, msg.obj);
					break;
				case TaskType.TASK_UPDATEVERSION://更新版本
					BaseActivity browseractivity2 = MainService.getActivityByName(TaskType.ACTIVITY_BROWSER);
					if (browseractivity2 != null)
						browseractivity2.refresh(msg.what, msg.obj);
					break;
				case TaskType.TASK_LOGINWEIBO://登陆微博
					BaseActivity sharedweibo = MainService.getActivityByName(TaskType.ACTIVITY_SHAREDWEIBO);
					if (sharedweibo != null)
						sharedweibo.refresh(msg.what, msg.obj, msg.arg1);
					break;
				case TaskType.TASK_SHAREDWEIBO://分享微博
					BaseActivity sharedweibo0 = MainService.getActivityByName(TaskType.ACTIVITY_SHAREDWEIBO);
					if (sharedweibo0 != null)
						sharedweibo0.refresh(msg.what, msg.obj);
					break;
				case TaskType.TASK_FEEDBACK:
					if(msg.obj!=null)//反馈成功
					{
						
							BaseActivity v=MainService.getActivityByName(TaskType.ACTIVITY_FEEDBACK);
						if (v != null)
						   v.refresh(msg.what, msg.obj);
					}
					break;

				case TaskType.TASK_DATAREPORT://上报结果
					break;
			}
		}
	};

}
