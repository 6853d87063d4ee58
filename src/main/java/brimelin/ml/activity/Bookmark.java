/*
 * Shows the bookmarks stored through DBHelper in a list. Tapping a row opens its address in Show,
 * a long press offers a home-page shortcut, and each row carries a checkbox. The selected map,
 * keyed by bookmark id, records those checkboxes and decides whether the delete button is enabled;
 * delete() uses it after the user confirms. When the screen is started with the "add" extra, it
 * pre-fills a title and address and opens an update dialog if the address is already stored, or an
 * add dialog otherwise. Dialog outcomes are posted to mHandler, which turns their arg1 code into a
 * toast.
 */
package brimelin.ml.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import brimelin.ml.domain.Icon;
import brimelin.ml.utils.DBHelper;
import brimelin.ml.utils.FileUtils;
import brimelin.ml.utils.MDialog;
import brimelin.ml.utils.WebAddress;

/**
 *书签类
 *
 *书签属性有 标题，网址
 */
public class Bookmark extends BaseActivity implements View.OnClickListener
       {
	
	//定义“书签”函数变量
	//在书签里面添加一个删除按钮
	
	private List<Icon> icons;
	private final String TAG = "Bookmark";
	private ListView bookmarklist; // 显示书签列表
	/**
	 * The launching intent's extras.
	 */
	private Bundle extras; // 声明Bundle
	private DBHelper mDbHelper;
	/**
	 * Shared by the add and update dialogs, so both read the same two text fields.
	 */
	private View addView; // 自定义视图，用来在“添加书签”和“修改书签”时，能够输入书签的相关信息
	private EditText etTitle; // 标题文本框
	private EditText etAddress; // 地址文本框
	/**
	 * Row of the stored bookmark whose address matched the one passed in; the update dialog writes
	 * to this row.
	 */
	private long rowId; // 某条书签·的行号（id）
	/**
	 * Maps each bookmark id to its checkbox state; the adapter fills it with false for every
	 * listed row, and delete() removes ids once their rows are gone.
	 */
	private HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>(); // 存储某条记录是否被选中（主要用于checkbox）
	private ImageButton delete; // 删除按钮
	private ImageButton back; // 返回按钮
	/**
	 * Built with the no-argument constructor, so it handles messages on the thread that creates
	 * the activity; arg1 selects one of the four result codes declared below.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.arg1) {
			case RESULT_SUCCESS:
				// 已保存的书签
				Toast.makeText(Bookmark.this, R.string.bookmark_saved, Toast.LENGTH_LONG).show();
				break;

			case RESULT_FAIL:
				// 保存书签失败
				Toast.makeText(Bookmark.this, R.string.bookmark_not_saved, Toast.LENGTH_LONG).show();
				break;
			case DEL_SUCCESS:
				// 删除成功
				Toast.makeText(Bookmark.this, "成功删除选中数据", Toast.LENGTH_LONG).show();
				break;
				
			case DEL_FAIL:
				// 删除失败
				Toast.makeText(Bookmark.this, "数据删除失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			
		}
		
	};

	private final int BOOKMARKDIALOG_DELETE = 0; // 删除对话框
	private final int BOOKMARKDIALOG_ADD = 1; // 添加对话框
	private final int BOOKMARKDIALOG_UPDATE = 2; // 修改对话框

	/**
	 * Result codes carried in Message.arg1; they must stay distinct because the handler's switch
	 * tells them apart by value alone.
	 */
	private final int RESULT_SUCCESS = 0; // 操作成功
	private final int RESULT_FAIL = 1; // 操作失败
	private final int DEL_SUCCESS = 2; // 删除成功
	private final int DEL_FAIL = 3; // 删除失败

	/* (non-Javadoc)
	 * @see brimelin.ml.activity.BaseActivity#init()
	 */
	@Override
	public void init() {
		
	}

	/* (non-Javadoc)
	 * @see brimelin.ml.activity.BaseActivity#refresh(java.lang.Object[])
	 */
	@Override
	public void refresh(Object... param) {}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_bookmark);
		
		bookmarklist = (ListView)findViewById(R.id.bookmarklist);
		
		// 新建DBHelper
		mDbHelper = new DBHelper(this);
		// 打开数据库（即，初始化）
		mDbHelper.open();
		
		// 取出bundle中的值
		Intent mIntent = getIntent();
		// Read without a null check, so the launching intent must carry extras that include the
		// "add" flag.
		extras = mIntent.getExtras();
		
		// 删除按钮
		delete = (ImageButton)findViewById(R.id.delete);
		// Starts disabled because no checkbox is ticked yet; the checkbox listener turns it on
		// once any row is selected.
		delete.setEnabled(false);
		delete.setOnClickListener(this);
		

		
		back = (ImageButton)findViewById(R.id.backr);
		back.setOnClickListener(this);
		
		if(extras.getBoolean("add"))
		{
			// 获取自定义视图
		    LayoutInflater factory = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);        
			addView = factory.inflate(R.layout.add_bookmark, null);
			etTitle = (EditText)addView.findViewById(R.id.title);
			etAddress = (EditText)addView.findViewById(R.id.address);
			String tit = extras.getString("title");
			String addr = extras.getString("address");
			etTitle.setText(tit);
			etAddress.setText(addr);
			// The address is fixed before the lookup, so the existing-bookmark check compares
			// normalised URLs.
			rowId =  mDbHelper.isExist(WebAddress.fixUrl(addr));
			// Example: an address already stored at row 5 gives rowId 5 and opens the update
			// dialog; a negative rowId or a null address opens the add dialog.
			if(addr!=null&&rowId>=0)
			{
				// The dialog comes from calling onCreateDialog directly rather than through the
				// framework, so it is built fresh each time.
				MDialog mDialog = new MDialog(onCreateDialog(BOOKMARKDIALOG_UPDATE));
				mDialog.show();
			}
			else
			{
				MDialog mDialog = new MDialog(onCreateDialog(BOOKMARKDIALOG_ADD));
				mDialog.show();
			}
		}
		
		//皮肤转变
		boolean changeSkin = BrowserActivity.mbChangeSkin;
		if (changeSkin)
		{
			LinearLayout bookmarklayout = (LinearLayout)findViewById(R.id.linear);
			bookmarklayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_pg1));
			System.out.println(changeSkin);
		}else
		{
			LinearLayout bookmarklayout = (LinearLayout)findViewById(R.id.linear);
			bookmarklayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_pg));
			System.out.println(changeSkin);
		}
		
		// Runs last, after the database has been opened, because the adapter reads its rows from
		// it.
		prepareData();
	}
	
	//加载数据
	private void prepareData(){
		
		// Each row map needs "title", "address" and "id"; the adapter reads all three.
		List<HashMap<String, Object>> data = mDbHelper.getBookmarks();
		//匹配相应数据
		SimpleAdapter adapter = new BookmarkAdapter(this,data,R.layout.list_bookmark_row,new String[]{"title", "address", "id"},new int[]{R.id.title, R.id.address, R.id.checkbox});
		bookmarklist.setAdapter(adapter);
	}
	
	/**
	 * Builds rows itself in getView instead of relying on SimpleAdapter's from/to binding.
	 */
	private final class BookmarkAdapter extends SimpleAdapter {
		
		private List<? extends Map<String, ?>> data;
        private int resource;
        private LayoutInflater inflater;
        private CheckBox checkBox;
		public BookmarkAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.data = data;
            this.resource = resource;
            //实例化LayoutInflater
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // Runs on every prepareData call, so rebuilding the list unticks every listed
            // checkbox; ids missing from the new data keep their old entry.
            for (Map<String, ?> item : data) {
                //先将CheckBox初始化为false
                Integer id = new Integer(item.get("id").toString());
                selected.put(id, false);
            }
		}

		//完成item的匹配应该重写getView()
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused when given; every value and listener below is set
			// again so nothing carries over from the row it showed before.
			if(convertView==null)
			{
				convertView=inflater.inflate(resource, null);
			}
				//匹配相应id
				TextView etTitle = (TextView) convertView.findViewById(R.id.bookmark_title);
					etTitle.setText((String) data.get(position).get("title"));
				TextView etAddress = (TextView) convertView.findViewById(R.id.bookmark_url);
					etAddress.setText((String) data.get(position).get("address"));
					LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.linearlayout);
					//为linearlayout设置监听器，当点击linearlayout时打开浏览
					layout.setOnClickListener(new View.OnClickListener(){
						// Looks up the address inside the clicked row layout, so it opens the row
						// that was tapped.
						public void onClick(View v){
							//从按下处获取文本框中的网址
							TextView view = (TextView)v.findViewById(R.id.bookmark_url);
							//转到Show类，启用浏览功能
							Intent intent = new Intent(Bookmark.this,Show.class);
								intent.putExtra("nextUrl", view.getText().toString());
								intent.putExtra("netType", 0);
								startActivity(intent);
								Log.i(TAG, view.getText().toString());
						}
					});
					layout.setOnLongClickListener(new View.OnLongClickListener(){

						@Override
						public boolean onLongClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(Bookmark.this);
							builder.setTitle(R.string.bookmark_add_gridtitle)
							.setMessage(R.string.bookmark_add_gridmessage)
							.setPositiveButton(R.string.sumbit, new DialogInterface.OnClickListener()
							{
								

								public void onClick(DialogInterface dialog,int which) 
								// 确定
								{
									
									// Reloads the saved home-page icons before each add, so the
									// size check and the duplicate check see the current saved
									// list.
									icons=FileUtils.readListIcons(Bookmark.this, icons);
									//获取图标列表的长度
									int index=icons.size();
									String btitle = etTitle.getText().toString();
									String bbtitle;
									// Short labels: titles of up to six characters stay whole, and
									// longer ones are cut to six characters, or to the text after
									// the last dash when a dash appears past the first character.
									// Example: "Daily-News" becomes "News" and "Weather" becomes
									// "Weathe", shown as "News.." and "Weathe..".
									if(btitle.length()>6)
									{
										bbtitle = btitle.substring(0,6);
										if(btitle.indexOf("-")>0)
										bbtitle = btitle.substring(btitle.lastIndexOf("-")+1,btitle.length());
									}
									else
										bbtitle = btitle;
									String badress = etAddress.getText().toString();
									Icon icon = new Icon();
									icon.setIcon_nextUrl("#"+badress);
									icon.setText(bbtitle+"..");
									// At 16 or more icons the add is refused with a toast.
									if(index<16)
									{
										boolean flag =false ;
										for (Icon listIcon:icons){
											// Duplicates are found by the shortened label, so two
											// different sites with the same label count as the
											// same entry.
											if (listIcon.getText().equals(bbtitle+"..")){
												flag =true;
												Toast.makeText(Bookmark.this, "此网站已经被添加过", Toast.LENGTH_LONG).show();
												break;
											}
										}
										if (false == flag ){
										// Replaces the last icon in the list rather than
										// appending, so the list length stays the same; with 10
										// icons, slot 9 is overwritten.
										icons.set(index-1, icon);
										FileUtils.saveListIcons(Bookmark.this, icons);
										Toast.makeText(Bookmark.this, "添加到首页成功", Toast.LENGTH_LONG).show();
										}
									}
									else
									{
										Toast.makeText(Bookmark.this, "对不起，首页网站不能超过16个！", Toast.LENGTH_LONG).show();
									}
								}
							})
							.setNegativeButton(R.string.cancel, null)
							.show();
							return true;
						}
						
					}
					);
					checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					//为checkbox设置id为tag
					int id = new Integer(data.get(position).get("id").toString());
					// The tag carries the bookmark id, so the listener knows which map entry to
					// update even on a recycled view.
					checkBox.setTag(id);
					//为checkbox设置监听器，在选中的同时记录下被选中的id，该id主要用于删除时记录对应行号
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			            @Override
			            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			                selected.put(new Integer(buttonView.getTag().toString()), isChecked);
			                // The delete button is enabled exactly while at least one bookmark is
			                // selected.
			                if(selected.containsValue(true)){
			                	delete.setImageResource(R.drawable.delete);
			                	delete.setEnabled(true);
			                }else{
			                	delete.setImageResource(R.drawable.delete_un);
			                	delete.setEnabled(false);
			                }
			            }
			        });
					//根据id来填充checkbox的选中状态，初始化时作用
					checkBox.setChecked(selected.get(id));
			//返回视图
			return convertView;
			
		}
	}
	
	/**
	 * 创建对话框
	 * 
	 * @param id
	 * @return
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		
		Dialog dialog = null;
		// One message per dialog creation, shared by that dialog's button listener to carry the
		// result code to mHandler.
		Message msg = new Message();
		switch (id)
		{
		case BOOKMARKDIALOG_DELETE:
			// 删除书签对话框
			// 对话框
			dialog = new AlertDialog.Builder(Bookmark.this).setTitle(R.string.deleteTip).setMessage(R.string.deleteMessage)//设置标题和内容
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()//设置“确定”按钮
					{
						public void onClick(DialogInterface dialog,int which)
						// 确定
						{
							// On success the list is rebuilt, which unticks every shown checkbox,
							// so the button state is then worked out again from the map.
							if(delete()){
								msg.arg1 = DEL_SUCCESS;
								prepareData();
								if(selected.containsValue(true)){
									delete.setImageResource(R.drawable.delete);
									delete.setEnabled(true);
								}else{
									delete.setImageResource(R.drawable.delete_un);
									delete.setEnabled(false);
								}
							}else{
								// Failure only reports a toast; the list is not reloaded.
								msg.arg1 = DEL_FAIL;
							}
							mHandler.sendMessage(msg);
						}
					}).setNegativeButton(R.string.cancel, null)//设置“取消”按钮的监听器 为空
					.create();//创建AlertDialog对象
			break;
		case BOOKMARKDIALOG_ADD:
			// 添加书签对话框
			// 对话框
			dialog = new AlertDialog.Builder(Bookmark.this).setTitle(R.string.addbookmark)//设置标题
			.setView(addView)
			.setPositiveButton(R.string.add, new DialogInterface.OnClickListener()//设置“确定”按钮
			{
				public void onClick(DialogInterface dialog,int which)
				// 确定
				{
					// 取出对话框上输入的标题
					String Title = WebAddress.testUrl(etTitle,
							false,
							getString(R.string.bookmark_needs_title),
							null);
					// 取出对话框上输入的地址
					String Address = WebAddress.testUrl(etAddress,
							true,
							getString(R.string.bookmark_needs_url),
							getString(R.string.bookmark_url_not_valid));
					// Both fields must pass testUrl; a null from either leaves the database
					// unchanged and sends no message.
					if ((Title != null) && (Address != null))
					{
						dialog.dismiss();
						// A positive id from add counts as success; zero or a negative value
						// reports failure.
						long id = mDbHelper.add(Title,Address);
						if(id>0){
							prepareData();
							msg.arg1 = RESULT_SUCCESS;
						}else{
							msg.arg1 = RESULT_FAIL;
						}
						mHandler.sendMessage(msg);
					}
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface dialog,
						int which)
				{
					dialog.dismiss();
				}
			})
			.create();//创建AlertDialog对象
			break;
		case BOOKMARKDIALOG_UPDATE:
			// 修改对话框	
			// 对话框
			dialog = new AlertDialog.Builder(Bookmark.this).setTitle(R.string.updatebookmark)//设置标题
			.setView(addView)
			.setPositiveButton(R.string.update, new DialogInterface.OnClickListener()//设置“确定”按钮
			{
				public void onClick(DialogInterface dialog,int which)
				// 确定
				{
					// 取出对话框上输入的标题
					String Title = WebAddress.testUrl(etTitle,
							false,
							getString(R.string.bookmark_needs_title),
							null);
					// 取出对话框上输入的地址
					String Address = WebAddress.testUrl(etAddress,
							true,
							getString(R.string.bookmark_needs_url),
							getString(R.string.bookmark_url_not_valid));
					if ((Title != null) && (Address != null))
					{
						dialog.dismiss();
						// Writes to the row found in onCreate through rowId, so the edited values
						// replace the bookmark that matched.
						boolean is = mDbHelper.update(rowId, Title,Address);
						if(is){
							// 重新加载书签列表
							prepareData();
							msg.arg1 = RESULT_SUCCESS;
						}else{
							msg.arg1 = RESULT_FAIL;
						}
						mHandler.sendMessage(msg);
					}
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface dialog,
						int which)
				{
					dialog.dismiss();
				}
			})
			.create();//创建AlertDialog对象		
			break;
		}
		
		// Any id other than the three bookmark dialogs, including the base class exit dialog id,
		// falls through the switch and returns null.
		return dialog;
	}
	
	/**
	 * 删除操作
	 * @return
	 */
	public boolean delete(){
		// Stops at the first failed delete; ids already deleted before the failure are still
		// removed from the map, while the failed and unprocessed ones stay selected.
		boolean boo = true;
		List<Integer> list = new ArrayList<Integer>();
		Iterator<Map.Entry<Integer, Boolean>> iterator = selected.entrySet().iterator();  
		while(iterator.hasNext()){
			Map.Entry<Integer,Boolean> entry = iterator.next();
			if(entry.getValue()){
				//根据记录id，删除所在行
				boo = mDbHelper.delete(entry.getKey().intValue());
				//保存被删除的key值，删除完后从selected中移除
				if(boo)
					list.add(entry.getKey());
			}
			if(!boo){
				break;
			}
		}
		// Keys are removed only after the loop, because removing from the map while iterating its
		// entry set would throw ConcurrentModificationException.
		Iterator<Integer> keyIterator = list.iterator();
		while(keyIterator.hasNext()){
			Integer key = keyIterator.next();
			selected.remove(key);
		}
		return boo;
	}
	
		/**
		 * 点击事件
		 * 
		 * @param v
		 *            被点击的视图
		 */
		@Override
		public void onClick(View v)
		{
			if(v==delete)
			{
				// Does nothing when no row is selected.
				if(selected.containsValue(true))
				{
					onCreateDialog(BOOKMARKDIALOG_DELETE).show();
				}
			}
			else if(v==back)
			{
				//关闭数据库
				mDbHelper.close();
				// The database is closed before finishing; onDestroy closes it again.
				finish();
			}
		}
		
		@Override
		protected void onDestroy(){
			// Closing here as well covers leaving the screen by any route other than the back
			// button.
			super.onDestroy();
			//关闭数据库
			mDbHelper.close();
		}
	}
