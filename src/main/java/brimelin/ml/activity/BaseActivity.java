/*
 * Base for the app's screens. Each instance adds itself to MainService's activity list on create
 * and removes itself on destroy, and it runs the subclass init() every time it starts. Pressing
 * back on any screen shows an exit dialog whose checkbox decides whether the WebView cache folder
 * is wiped. Confirming then deletes the saved access token, stops MainService, finishes every
 * registered activity and ends the process. The checkbox and the confirm button share the clean
 * field, which each new dialog resets to false.
 */
package brimelin.ml.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CacheManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import brimelin.ml.service.MainService;
import brimelin.ml.utils.AccessTokenUtils;

/**
 *基本窗口类，所有窗口均继承此窗口
 */
public abstract class BaseActivity extends Activity {
	public static HashMap<String, Object> mMap;
	/**
	 * Written by the dialog checkbox listener and read by the confirm button; it reflects only the
	 * most recently built exit dialog.
	 */
	private boolean clean;
	CheckBox cleancheckBox ;
	
	/**
	 * 初始化窗口数据
	 */
	public abstract void init();

	/**
	 *更新视图数据
	 */
	public abstract void refresh(Object... param);
	 
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here pairs with removal in onDestroy, so MainService.activities holds the
		// live screens that the exit path finishes.
		MainService.addActivity(this);
	}
	
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on first show and again whenever the screen comes back to the foreground,
		// so init() can run many times for one instance.
		init();
		
	}
	
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		MainService.removeActivity(this);
		
	}



	// 对话框ID常量
	public final int DIALOGID_EXIT = 1000;
	
	
	/**
	 * 监听返回键
	 * keyCode 按键码
	 * event 事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean boo = false;
		// Back is consumed because true is returned below, so the default finish never happens and
		// the screen closes only through the dialog's confirm button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// 自定义布局
			View view = LayoutInflater.from(this).inflate(R.layout.exit, null);
			cleancheckBox= (CheckBox)view.findViewById(R.id.clean);
			// Reset so a choice made in an earlier dialog cannot carry over into this one.
			clean = false;//新建的选框未选中
			cleancheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{


				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					clean = cleancheckBox.isChecked();
					System.out.println(cleancheckBox.isChecked());
					
				}

			});

			
			// 对话框
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(R.string.exitTip);
			ab.setView(view);
			ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog,int which) 
				// 确定
				{
					try
					{
						File file = new File("/data/data/" + getPackageName() + "/cache/webviewCache/");
						System.out.println(file.toString()+"!!!!!!!!!!!!!!!!!!!!!!");
						// The cache folder is touched only when it exists and the box was ticked;
						// otherwise the exit goes straight on to logging out.
						if(file.exists() && clean) // 若文件存在且选择了清除缓存
						{
							System.out.println(CacheManager.getCacheFileBaseDir());
							if(file != null && file.exists() && file.isDirectory())
							{
								// The folder's direct entries are deleted first because
								// File.delete removes a directory only once it is empty.
								for (File item: file.listFiles())
								{//遍历File[]数组
									item.delete();//删除该文件夹下的所有Files子文件
								}
								// 删除目录本目录
								file.delete();//删除File文件夹
								System.out.println("clean success");
							}
						}
					}
					catch(Exception e)
					{
						// A failure while clearing the cache is printed and swallowed, so logout
						// and shutdown still run.
						e.printStackTrace();
					}
					
					
					AccessTokenUtils.deleteToken(BaseActivity.this);//退出登录，删除token
					
					Intent it = new Intent(BaseActivity.this,MainService.class);
					stopService(it);//停止Service
					ArrayList<BaseActivity> activities = MainService.activities;
			    	Iterator<BaseActivity> iter = activities.iterator();
			    	while(iter.hasNext()){  //从队列中取出activity关闭
			    		iter.next().finish();			    		
			    	}
					// Runs after all screens have been asked to finish and ends the whole process.
					System.exit(0);
					
				}
			});
			
			ab.setNegativeButton(R.string.cancel, null);		
			ab.create().show();
			
			boo = true;
		}
		else
		{
			// Any other key keeps the platform's default handling.
			boo = super.onKeyDown(keyCode, event);
		}
		return boo;
	}
	
	
	/**
	 * 创建对话框
	 * id 对话框id 常量
	 */
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		
		Dialog dialog = null;
		// Builds the same exit dialog as the back-key path, but for the framework's managed
		// dialogs, and returns it without showing it.
		if(id == DIALOGID_EXIT)
		{
			
			
			// 自定义布局
			View view =  LayoutInflater.from(this).inflate(R.layout.exit, null);
			System.out.println(CacheManager.getCacheFileBaseDir());
			System.err.println(getCacheDir());  
			System.out.println(Environment.getDataDirectory());  
			cleancheckBox= (CheckBox)view.findViewById(R.id.clean);
			clean = false;//新建的选框未选中
			cleancheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{


				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					clean = cleancheckBox.isChecked();
					System.out.println(cleancheckBox.isChecked());
					
				}

			});
			System.out.println(cleancheckBox+"!!!!!!");
			// 对话框	
			dialog = new AlertDialog.Builder(this).setTitle(R.string.exitTip).setView(view)//设置标题
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()//设置“确定”按钮
				{
					public void onClick(DialogInterface dialog,int which)
					// 确定
					{
						try
						{
							File file = new File("/data/data/" + getPackageName() + "/cache/webviewCache/");
							if(file.exists()&&clean) // 若文件存在 
							{
								if(file == null || !file.exists() || !file.isDirectory())
									;//File文件夹不存在 
								else
								{
									for (File item: file.listFiles())
									{//遍历File[]数组
										item.delete();//删除该文件夹下的所有Files子文件
									}
									// 删除目录本目录
									file.delete();//删除File文件夹
									System.out.println("clean success");
								}
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						AccessTokenUtils.deleteToken(BaseActivity.this);//退出登录，删除token
						
						Intent it = new Intent(BaseActivity.this,MainService.class);
						stopService(it);//停止Service
						
						ArrayList<BaseActivity> activities = MainService.activities;
				    	Iterator<BaseActivity> iter = activities.iterator();
				    	while(iter.hasNext()){  //从队列中取出activity关闭
				    		iter.next().finish();			    		
				    	}
						System.exit(0);
					}
				}).setNegativeButton(R.string.cancel, null)//设置“取消”按钮的监听器 为空
				.create();//创建AlertDialog对象
			
			
		}
		else
		{
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	
}
