/*
 * Posts the text passed in the "web" intent extra to Weibo. On create it reads a stored access
 * token. If there is none, it shows a login dialog prefilled from this activity's private
 * preferences, and that dialog queues a login task on MainService. Results come back through
 * refresh, keyed by task type: a successful login rereads the token and saves the credentials, and
 * a successful share closes the screen. The progress dialog pd is created just before each task is
 * queued and cancelled in refresh, so refresh relies on that order.
 */
package brimelin.ml.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.HashMap;

import brimelin.ml.service.MainService;
import brimelin.ml.service.Task;
import brimelin.ml.service.TaskType;
import brimelin.ml.utils.AccessTokenUtils;
import brimelin.ml.utils.MDialog;

import weibo4android.User;
import weibo4android.http.AccessToken;

public  class SharedWeibo extends BaseActivity{

	private EditText username;
	private EditText password;
	
		private EditText blogcontent;
		private Button shared;
		/**
		 * Mirrors guanZhucheckBox and starts true. Being static, its value outlives this activity
		 * instance within the process; refresh reads it after login.
		 */
		public static boolean checked=true; 
		public ProgressDialog pd;
		/**
		 * Static flag that decides whether the password is saved. It is overwritten from
		 * preferences whenever the login dialog is built, defaulting to true when nothing is
		 * stored.
		 */
		public static boolean SaveUserNameAndPassWord = true;
		CheckBox guanZhucheckBox;
		CheckBox saveuAndpcheckBox;
		/**
		 * A null value means not logged in. It is set here on create and again after a successful
		 * login, and the share button checks it before queuing anything.
		 */
		private AccessToken at;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.weiboshared);
			
			boolean changeSkin = BrowserActivity.mbChangeSkin;
			if(changeSkin){
				LinearLayout weibolayout= (LinearLayout)findViewById(R.id.weibo);
				weibolayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_pg));
				System.out.println(changeSkin);
			}else{
				LinearLayout weibolayout= (LinearLayout)findViewById(R.id.weibo);
				weibolayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_pg1));
				System.out.println(changeSkin);
			}
			Intent intent=this.getIntent();
			String web=intent.getStringExtra("web");
			blogcontent =(EditText)findViewById(R.id.edit_new_blog);
					blogcontent.setText(web);
			shared=(Button)findViewById(R.id.button_new_log);
			 // The login views are only inflated when no token exists, so username, password and
			 // both checkboxes stay null on the logged-in path.
			 at=AccessTokenUtils.readAccessToken(SharedWeibo.this);
			if (at==null)
			 { View view = LayoutInflater.from(this).inflate(R.layout.weibologin,
						null);
				username = (EditText) view.findViewById(R.id.username);
				password = (EditText) view.findViewById(R.id.password);
				guanZhucheckBox=(CheckBox) view.findViewById(R.id.checkboxweibo);
				guanZhucheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Reads the box itself rather than isChecked, which gives the same value.
						if(guanZhucheckBox.isChecked()){
						checked=guanZhucheckBox.isChecked();
						}else{
							checked=false;
						}
					}
					});
				SharedPreferences settings = getPreferences(MODE_PRIVATE);
				SaveUserNameAndPassWord = settings.getBoolean("SaveUserNameAndPassWord", true);
				String userName = settings.getString("username", "");
				String passWord = settings.getString("password", "");
				saveuAndpcheckBox = (CheckBox) view.findViewById(R.id.saveusernameandpassword);
				saveuAndpcheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(saveuAndpcheckBox.isChecked()){
							SaveUserNameAndPassWord = saveuAndpcheckBox.isChecked();
							SharedPreferences uiState = getPreferences(MODE_PRIVATE);   
							SharedPreferences.Editor editor = uiState.edit(); 
							editor.putBoolean("SaveUserNameAndPassWord", SaveUserNameAndPassWord);
							editor.commit();
						}else{
							// Unchecking also clears the stored password at once, so a password
							// saved earlier does not stay behind.
							SaveUserNameAndPassWord = false;
							SharedPreferences uiState = getPreferences(MODE_PRIVATE);   
							SharedPreferences.Editor editor = uiState.edit(); 
							editor.putBoolean("SaveUserNameAndPassWord", SaveUserNameAndPassWord);
							editor.putString("password", "");
							editor.commit();
						}
					}
					});
				
				
				username.setText(userName);
				// The password is only prefilled when saving is on. If the box was checked,
				// setChecked(false) also fires its listener, which writes false again and clears
				// the stored password.
				if(SaveUserNameAndPassWord){
					password.setText(passWord);
				}else{
					saveuAndpcheckBox.setChecked(false);
				}
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case AlertDialog.BUTTON_POSITIVE:
							Resources r = getResources();
							// Each break here leaves the switch before the task is queued, so an
							// empty field only gets an error marker.
							if (username.getText().toString().length() == 0) {
								username.setError(r
										.getText(R.string.weibo_needs_username));
								break;
							}
							if (password.getText().toString().length() == 0) {
								password.setError(r
										.getText(R.string.weibo_needs_password));
								break;
							}
							// 调用登录验证接口
							HashMap<Object, Object> taskparam = new HashMap<Object, Object>();
							taskparam.put("username", username.getText().toString());
							taskparam.put("password", password.getText().toString());
							// The login result is expected in refresh as [TASK_LOGINWEIBO, User or
							// null, follow result int].
							MainService.addTask(new Task(TaskType.TASK_LOGINWEIBO,
									taskparam));
							pd = new ProgressDialog(SharedWeibo.this);
							pd.setMessage("正在登录中请稍候...");
							pd.show();
							dialog.dismiss();
							break;
						case AlertDialog.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						}
					}

				};

				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.weibo_login_title).setView(view)
						.setPositiveButton(getString(R.string.login), listener)
						.setNegativeButton(getString(R.string.cancel), listener)
						.create();
				MDialog mDialog = new MDialog(alertDialog);
				mDialog.show();
			}
			shared.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no token (login cancelled or not yet finished), the only button on this
					// alert closes the activity.
					if(at==null)
					{AlertDialog dialog = new AlertDialog.Builder(SharedWeibo.this)
					 .setTitle(R.string.weibo_login_title)
					 .setMessage("您没有登录，无法发布")
					 .setNegativeButton(getString(R.string.sumbit),
					 new DialogInterface.OnClickListener() {    
					 public void onClick(DialogInterface arg0, int arg1) { 
					 finish();
					 }
					 }).create();
					 dialog.show();		
					}else{
						String blogct = blogcontent.getText().toString().trim();
						// Whitespace-only input counts as empty and gets a toast, but the
						// untrimmed text is what gets posted.
						if(!"".equals(blogct)&&blogct!=null){
						HashMap<Object, Object> taskparam = new HashMap<Object, Object>();
						taskparam.put("accessToken", at);
						taskparam.put("blogcontent", blogcontent.getText().toString());
						MainService.addTask(new Task(TaskType.TASK_SHAREDWEIBO, taskparam));
						pd = new ProgressDialog(SharedWeibo.this);
						pd.setMessage("正在发布微博中,请稍候...");
						pd.show();
						}else{
							Toast.makeText(SharedWeibo.this,R.string.shared_null, Toast.LENGTH_LONG).show();
						}
					}}
			});
		}		

		@Override
		public void init() {
			
		}

		@Override
		public void refresh(Object... param) {
			// param[0] is unboxed to an int, so the comparison is by value. This check and the
			// share check below are independent ifs, not an else chain.
			if ((Integer) param[0] == TaskType.TASK_LOGINWEIBO) {
				User user = (User) param[1];
				int followResult = (Integer) param[2];
				// Assumes pd was created by the login button before this result arrived.
				pd.cancel();
				if (user == null) {
					
					// A follow result of 1 adds an extra toast; login failure always closes the
					// screen afterwards.
					if (followResult == 1) {
						Toast.makeText(this,
								 "关注失败", Toast.LENGTH_LONG).show();
					}
					if(checked){
					Toast.makeText(this, getString(R.string.login_fail),
							Toast.LENGTH_LONG).show();
					}else{
					Toast.makeText(SharedWeibo.this,getString(R.string.login_fail),Toast.LENGTH_LONG).show();
					}
					finish();
				} else {
					// The token is reread from AccessTokenUtils instead of being taken from param,
					// so sharing becomes possible only if a token is now stored.
					at=AccessTokenUtils.readAccessToken(SharedWeibo.this);
					Toast.makeText(this, getString(R.string.login_success),
							Toast.LENGTH_LONG).show();
					System.out.println(username.getText().toString()+"~~~~~~~~~~~~~~~~~~~~~~~~~~~");
					SharedPreferences uiState = getPreferences(MODE_PRIVATE);   
					SharedPreferences.Editor editor = uiState.edit(); 
					// The username is always saved; the password only while the save flag is true.
					editor.putString("username", username.getText().toString());
					if(SaveUserNameAndPassWord){
						editor.putString("password", password.getText().toString());
					}
					editor.commit();
					if(checked){
						Toast.makeText(SharedWeibo.this,"关注了~！！！", Toast.LENGTH_LONG).show();
						System.out.println(checked+"!!!!!!!!!!!!");
					}
				}
			} if ((Integer) param[0] == TaskType.TASK_SHAREDWEIBO) {
				// param[1] is the share outcome. Success closes the screen, while failure keeps it
				// open so the text can be sent again.
				boolean boo= (Boolean) param[1];
				pd.cancel();
				if (boo) {
					Toast.makeText(this, getString(R.string.shared_success),
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(this, getString(R.string.shared_fail),
							Toast.LENGTH_LONG).show();
				}
		}}

		
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the back key is handled: it finishes the activity and returns true. Every other key
		// returns false without calling super.
		boolean ret = false;

		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			SharedWeibo.this.finish();
			ret = true;
			break;
	
		}
	  return ret;
	}
}
