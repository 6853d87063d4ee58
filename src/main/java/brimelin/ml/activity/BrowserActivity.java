/*
 * Runs the home screen, where a grid of site icons swaps places with an embedded web page, with a
 * search box, a bar of navigation buttons and an options menu. init() builds the icons list from
 * the configuration map minus the stored deleted icons and saves it. The same list backs the grid
 * adapter. Each edit (add, long-press delete, reorder result) changes or replaces that list and
 * then rebinds the grid through showIcons(). Icon taps and searches go through loadUrl(), which
 * hides the grid; the home button and the back key bring the grid back. Reports, the update
 * download and the configuration refresh are queued as Task objects on MainService, and refresh()
 * turns the update and refresh results into a toast or an install dialog.
 */
package brimelin.ml.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import brimelin.ml.adapter.GridAdapter;
import brimelin.ml.domain.Icon;
import brimelin.ml.domain.Search;
import brimelin.ml.service.MainService;
import brimelin.ml.service.Task;
import brimelin.ml.service.TaskType;
import brimelin.ml.utils.CustomUtils;
import brimelin.ml.utils.FileUtils;
import brimelin.ml.utils.MDialog;
import brimelin.ml.utils.WebAddress;

/**
 * 主界面：图标网格、搜索栏和网页
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 是否换了皮肤，各界面据此设置背景
	 */
	public static boolean mbChangeSkin = false;
	/**
	 * Shared by the grid adapter, both click handlers, the reorder screen and addCustom.
	 * Long-press deletion changes it in place, while a reorder or a custom add replaces it, so
	 * showIcons() must run after either kind of change.
	 */
	private List<Icon> icons;
	private GridView gricon;
	private EditText seachEdit;
	/**
	 * Container shown instead of the grid while a page is on screen; onKeyDown uses its visibility
	 * to decide who handles the back key.
	 */
	private View web;
	private WebView webView;
	private ProgressBar webLoading;
	private Button back, forward, home, refresh, menu, seachButton;
	/**
	 * Intent that started this screen; its extras (report path, device data, staff, channel,
	 * screen size) feed the reports, the configuration address and the feedback screen.
	 */
	private Intent launch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		launch = getIntent();
		gricon = (GridView) findViewById(R.id.gricon);
		seachEdit = (EditText) findViewById(R.id.seach_edit);
		web = findViewById(R.id.web);
		webView = (WebView) findViewById(R.id.WebView);
		webLoading = (ProgressBar) findViewById(R.id.web_loading);
		seachButton = (Button) findViewById(R.id.seach_button);
		back = (Button) findViewById(R.id.back);
		forward = (Button) findViewById(R.id.forward);
		home = (Button) findViewById(R.id.home);
		refresh = (Button) findViewById(R.id.refresh);
		menu = (Button) findViewById(R.id.menu);
		// One listener serves all six buttons, and onClick tells them apart by object identity.
		for (View v : new View[] { seachButton, back, forward, home, refresh, menu })
			v.setOnClickListener(this);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				webLoading.setProgress(progress);
				// The bar stays visible below 100 and hides at 100, e.g. 40 shows it and 100 hides
				// it.
				webLoading.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		// 点击图标打开网址，点击“添加”自定义图标
		gricon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Icon icon = icons.get(position);
				// A null next URL marks the add tile, so tapping it opens the custom-icon dialog
				// instead of a page.
				if (icon.getIcon_nextUrl() == null) {
					addCustom();
					return;
				}
				String url = icon.getIcon_nextUrl();
				if (url.startsWith("#"))
					url = url.substring(1);
				loadUrl(WebAddress.fixUrl(url));
				// Icons that carry a report address also queue a data-report task for that
				// address.
				if (icon.getIconReport() != null)
					report(icon.getIconReport());
			}
		});
		// 长按删除图标
		gricon.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Icon icon = icons.get(position);
				// Returning false for the add tile leaves the long press unhandled, so that tile
				// can't be deleted.
				if (icon.getIcon_nextUrl() == null)
					return false;
				// The icon is removed by its text and the list is saved. It is then appended to
				// the stored deleted list so that init() can leave it out of the configuration
				// icons later.
				FileUtils.removeList(icon.getText(), icons);
				FileUtils.saveListIcons(BrowserActivity.this, icons);
				List<Icon> dicons = FileUtils.readDicon(BrowserActivity.this);
				// When no deleted list is stored yet, it is treated as empty.
				if (dicons == null)
					dicons = new ArrayList<Icon>();
				dicons.add(icon);
				FileUtils.saveDeletIcons(BrowserActivity.this, dicons);
				showIcons();
				Toast.makeText(BrowserActivity.this, R.string.custom_removeSuccess,
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		// 启动上报
		report(launch.getStringExtra("reportpath") + screen() + ".do?version="
				+ launch.getStringExtra("version") + "&imei="
				+ launch.getStringExtra("phoneIMEI") + "&staff="
				+ launch.getStringExtra("staff") + "&channel="
				+ launch.getStringExtra("channel") + "&model="
				+ launch.getStringExtra("model") + "&netType="
				+ launch.getIntExtra("netType", 0));
	}

	/**
	 * 配置文件的图标（除去删除过的），或保存的图标列表，“添加”在最后
	 */
	@Override
	public void init() {
		// Copies the configuration list, so that filtering out deleted icons cannot change the
		// list held in mMap.
		List<Icon> xicons = new ArrayList<Icon>((List<Icon>) mMap.get("icons"));
		List<Icon> dicons = FileUtils.readDicon(this);
		if (dicons != null)
			FileUtils.updateIconByDicon(this, xicons, dicons);
		// The merged result becomes the grid list and is written back straight away.
		icons = FileUtils.readListIcons(this, xicons);
		FileUtils.saveListIcons(this, icons);
		showIcons();
		// The skin menu also re-runs init() after setting mbChangeSkin, so the background follows
		// the chosen skin.
		findViewById(R.id.main).setBackgroundResource(
				mbChangeSkin ? R.drawable.bookmark_pg1 : R.drawable.bookmark_pg);
	}

	@Override
	public void refresh(Object... param) {
		// param[0] is the task type. param[1] is the result: a Boolean for the configuration
		// refresh, or the APK path (possibly null) for the update.
		switch ((Integer) param[0]) {
		case TaskType.TASK_REDOWNLOADXML:
			Toast.makeText(this, (Boolean) param[1] ? "配置更新成功" : "配置更新失败",
					Toast.LENGTH_LONG).show();
			break;
		case TaskType.TASK_UPDATEVERSION:
			final String apk = (String) param[1];
			// A null path gives a write-failure toast and no install dialog.
			if (apk == null) {
				Toast.makeText(this, R.string.writefilefail, Toast.LENGTH_LONG).show();
				break;
			}
			new AlertDialog.Builder(this).setTitle(R.string.updateTip)
					.setMessage(R.string.updateMessage)
					.setPositiveButton(R.string.setup, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Views the saved file with the package-archive MIME type so that the
							// system installer handles it.
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.fromFile(new File(apk)),
									"application/vnd.android.package-archive");
							startActivity(i);
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}

	private void showIcons() {
		gricon.setAdapter(new GridAdapter(this, icons));
	}

	/**
	 * Screen size as height*width, e.g. 470*320; missing extras give 0*0.
	 */
	private String screen() {
		return launch.getIntExtra("screenHeight", 0) + "*"
				+ launch.getIntExtra("screenWidth", 0);
	}

	/**
	 * The address goes under the key reproturl, spelled exactly as the report task expects.
	 */
	private void report(String url) {
		HashMap<Object, Object> taskparam = new HashMap<Object, Object>();
		taskparam.put("reproturl", url);
		MainService.addTask(new Task(TaskType.TASK_DATAREPORT, taskparam));
	}

	/**
	 * Starts the load first, then swaps the grid for the page container.
	 */
	private void loadUrl(String url) {
		webView.loadUrl(url);
		gricon.setVisibility(View.GONE);
		web.setVisibility(View.VISIBLE);
	}

	private void showGrid() {
		web.setVisibility(View.GONE);
		gricon.setVisibility(View.VISIBLE);
	}

	// 添加自定义图标
	private void addCustom() {
		View view = getLayoutInflater().inflate(R.layout.custom_part, null);
		final EditText etTitle = (EditText) view.findViewById(R.id.custom_part);
		final EditText etUrl = (EditText) view.findViewById(R.id.custom_url);
		// Wrapped in MDialog so that a bad title or address keeps the dialog open: the OK listener
		// calls dismiss only when saveCustom reports success.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.custom)
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (CustomUtils.saveCustom(BrowserActivity.this, etTitle, etUrl, icons)) {
							dialog.dismiss();
							// Re-reads the stored list, passing the current one, before rebinding
							// the grid.
							icons = FileUtils.readListIcons(BrowserActivity.this, icons);
							showIcons();
							Toast.makeText(BrowserActivity.this, R.string.custom_addSuccess,
									Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		new MDialog(dialog).show();
	}

	@Override
	public void onClick(View v) {
		if (v == seachButton) {
			String words = seachEdit.getText().toString().trim();
			// Blank or spaces-only input does nothing. Otherwise the words are URL-encoded as
			// UTF-8 and appended to the configured search URL, e.g. "a b" becomes ...a+b.
			if (words.length() > 0) {
				try {
					loadUrl(((Search) mMap.get("search")).getSearchUrl()
							+ URLEncoder.encode(words, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (v == back) {
			if (webView.canGoBack())
				webView.goBack();
		} else if (v == forward) {
			if (webView.canGoForward())
				webView.goForward();
		} else if (v == home) {
			// Home only hides the page, so the WebView keeps its page and history.
			showGrid();
		} else if (v == refresh) {
			webView.reload();
		} else if (v == menu) {
			openOptionsMenu();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键：网页后退，再回到图标，最后是退出对话框
		if (keyCode == KeyEvent.KEYCODE_BACK && web.getVisibility() == View.VISIBLE) {
			// While the page is showing, the key goes back in history, or returns to the grid when
			// there is no history left.
			if (webView.canGoBack())
				webView.goBack();
			else
				showGrid();
			return true;
		}
		// With the grid showing, the base class handles the key.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		// Ids 1 to 9 are the cases in onOptionsItemSelected; the tests select the items by these
		// numbers.
		m.add(0, 1, 0, R.string.addbookmark);
		m.add(0, 2, 0, R.string.bookmark);
		m.add(0, 3, 0, "意见反馈");
		m.add(0, 4, 0, "分享到微博");
		m.add(0, 5, 0, "图标排序");
		m.add(0, 6, 0, "皮肤管理");
		m.add(0, 7, 0, R.string.updateTip);
		m.add(0, 8, 0, "更新配置");
		m.add(0, 9, 0, R.string.exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Current page URL, null when nothing has loaded; the bookmark and share items use it.
		String url = webView.getUrl();
		switch (item.getItemId()) {
		case 1:
		case 2:
			Intent bookmark = new Intent(this, Bookmark.class);
			// Ids 1 and 2 open the same Bookmark screen, with add set to true only for 1, and pass
			// along the current page title and address.
			bookmark.putExtra("add", item.getItemId() == 1);
			bookmark.putExtra("title", webView.getTitle());
			bookmark.putExtra("address", url);
			startActivity(bookmark);
			break;
		case 3:
			startActivity(new Intent(this, FeedBackActivity.class).putExtras(launch));
			break;
		// With no page loaded the share text is empty; otherwise it is the title, a space and the
		// URL.
		case 4:
			startActivity(new Intent(this, SharedWeibo.class).putExtra("web",
					url == null ? "" : webView.getTitle() + " " + url));
			break;
		case 5:
			Intent order = new Intent(this, GridViewDemo.class);
			// Sends the icon list to the reorder screen under request code 0; the result is
			// handled in onActivityResult.
			order.putExtra("licons", (Serializable) icons);
			order.putExtra("screenHeight", launch.getIntExtra("screenHeight", 0));
			startActivityForResult(order, 0);
			break;
		case 6:
			new AlertDialog.Builder(this).setItems(R.array.skin_choice_menu,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Choice index 1 selects the alternate skin and any other index the
							// default; init() then reloads the icons and the background.
							mbChangeSkin = which == 1;
							init();
						}
					}).show();
			break;
		case 7:
			HashMap<Object, Object> update = new HashMap<Object, Object>();
			// The download address and package name go under the keys vpath and packname for the
			// update task.
			update.put("vpath", getString(R.string.ApkDownloadPath));
			update.put("packname", getString(R.string.pageName));
			MainService.addTask(new Task(TaskType.TASK_UPDATEVERSION, update));
			break;
		case 8:
			HashMap<Object, Object> xml = new HashMap<Object, Object>();
			// Configuration address: visitpath + screen size + .do?staff=...&channel=..., e.g.
			// ...470*320.do?staff=1001&channel=tg01.
			xml.put("savepath", getString(R.string.visitpath) + screen() + ".do?staff="
					+ launch.getStringExtra("staff") + "&channel="
					+ launch.getStringExtra("channel"));
			MainService.addTask(new Task(TaskType.TASK_REDOWNLOADXML, xml));
			break;
		case 9:
			// Shows the exit dialog through the dialog id inherited from the base class.
			showDialog(DIALOGID_EXIT);
			break;
		}
		// Every item counts as handled, including ids not listed above.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 图标排序的结果
		if (resultCode == 3) {
			// Only result code 3 carries a reordered list under licons; any other result leaves
			// the grid as it is.
			icons = (List<Icon>) data.getSerializableExtra("licons");
			showIcons();
		}
	}
}
