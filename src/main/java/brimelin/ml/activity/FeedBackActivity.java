/*
 * Collects a feedback text and sends it as one query URL queued on MainService, together with
 * device and app details taken from the starting intent. Submitting shows a progress dialog and
 * starts a 10-second timer. The service's answer arrives in refresh, which cancels the timer,
 * dismisses the dialog and closes the screen on success. If the timer fires first, its handler
 * shows a network-failure toast and closes the screen.
 */
package brimelin.ml.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import brimelin.ml.service.MainService;
import brimelin.ml.service.Task;
import brimelin.ml.service.TaskType;
import brimelin.ml.utils.SystemUtils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	Button submit, cancel;
	EditText content;
	/**
	 * Each submit creates a new one in updateDialogStatus. refresh and onDestroy cancel it, so the
	 * timeout cannot fire after a reply or after the screen is gone.
	 */
	private Timer timer;
	private int screenWidth;
	private int screenHeight;
	private String phoneIMEI;
	private String version;
	private String suggestionPath;// 意见反馈接口
	private String model;// 手机型号
	private String staff;
	private String channel;
	/**
	 * Created once in onCreate and reused for every submit; it is hidden by refresh or by the
	 * timeout task.
	 */
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggesttion);
		submit = (Button) this.findViewById(R.id.submit);
		content = (EditText) this.findViewById(R.id.content);
		// 获取传递参数
		Intent i = getIntent();
		suggestionPath = getString(R.string.suggestionPath);
		// The defaults 240 and 320 apply when the caller passes no size; they end up in the URL
		// path as height*width.
		screenWidth = i.getIntExtra("screenWidth", 240);
		screenHeight = i.getIntExtra("screenHeight", 320);
		phoneIMEI = i.getStringExtra("phoneIMEI");
		version = i.getStringExtra("version");
		model = i.getStringExtra("model");
		staff = i.getStringExtra("staff");
		channel = i.getStringExtra("channel");
		boolean b=BrowserActivity.mbChangeSkin;
		System.out.println(b);
		//背景
		if(b==true){
			LinearLayout suggestionlayout = (LinearLayout) findViewById(R.id.suggestion);
			suggestionlayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bookmark_pg1));
			
		}else{
			LinearLayout suggestionlayout = (LinearLayout) findViewById(R.id.suggestion);
			suggestionlayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bookmark_pg));
		}
	

		submit.setOnClickListener(this);
		cancel = (Button) this.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		pd = new ProgressDialog(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
		// param[0] is the task type; TASK_FEEDBACK is the type that onClick submits, so only the
		// feedback reply is handled here.
		int action = ((Integer) param[0]).intValue();
		switch (action) {
		case TaskType.TASK_FEEDBACK:
			if ("success".equals(param[1])) {
				Toast.makeText(this, R.string.feedback_success,
						Toast.LENGTH_SHORT).show();
				// Keeps the 10-second task from later posting its failure message.
				timer.cancel();
				finish();
			} else {
				Toast.makeText(this, R.string.feedback_fail,
						Toast.LENGTH_SHORT).show();
				// On failure the screen stays open with the text intact, so the user can submit
				// again.
				timer.cancel();
			}
			pd.dismiss();
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		if (v == submit) {
			String reproturl;
			try {
				// The text is encoded with the platform default charset and decoded as UTF-8
				// before the empty check; only an empty field is rejected, so whitespace alone
				// passes.
				String feedback = new String(String.valueOf(content.getText())
						.getBytes(), "UTF-8");
				if (feedback.length() == 0) {
					Toast.makeText(this, "请填写意见！", Toast.LENGTH_SHORT).show();
				} else {
					if (SystemUtils.isNetWorking(this)) {
						pd.setMessage("正在提交反馈,请稍候...");
						pd.show();
						// Only the content is URL-encoded; the other values are appended as they
						// are, and a missing extra becomes the text null. Example: height 800 and
						// width 480 give suggestionPath +
						// "800*480.do?item=0&type=0&os=1&platform=...".
						reproturl = suggestionPath
								+ screenHeight
								+ "*"
								+ screenWidth
								+ ".do?item=0&type=0&os=1&platform="
								+ Build.VERSION.RELEASE
								+ "&version="
								+ version
								+ "&content="
								+ URLEncoder.encode(feedback, "UTF-8")
								+ "&imei=" + phoneIMEI + "&staff=" + staff
								+ "&channel=" + channel + "&model=" + model;
						HashMap<Object, Object> taskparam = new HashMap<Object, Object>();
						taskparam.put("feedback", reproturl);
						// The reply comes back through refresh with action TASK_FEEDBACK and the
						// result string in param[1].
						MainService.addTask(new Task(TaskType.TASK_FEEDBACK, taskparam));
						// Started after the task is queued; a second submit restarts the 10-second
						// window.
						updateDialogStatus();
					} else {
						Toast.makeText(this, "请设置网络", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else if (v == cancel) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭界面时停止计时器
		if (timer != null)
			timer.cancel();
	}

	/**
	 * Starts a one-shot 10-second timeout. The TimerTask runs off the UI thread, so the toast and
	 * finish are posted through myMessageHandler rather than called directly. An earlier timeout
	 * is cancelled first.
	 */
	public void updateDialogStatus() {
		// 监听计时器
		if (timer != null)
			timer.cancel();
		timer= new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				try {
					pd.cancel();
					// 在Handler中处理重连
					Message msg = new Message();
					msg.what = 1111;
					myMessageHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("error", e.getMessage());
				}
			}
		};
		timer.schedule(task, 10000);
	}

	/**
	 * Created during construction on the activity's thread, so handleMessage runs there and may
	 * touch views; 1111 is the only code it acts on.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1111:
				Toast.makeText(FeedBackActivity.this, "网络环境不好，发送失败！",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			super.handleMessage(msg);
		}
	};
}
