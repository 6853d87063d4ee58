/*
 * show() displays the dialog. For AlertDialogs only, it then reads the private mAlert controller
 * by reflection and swaps each present button's click listener for one that sends a copy of that
 * button's stored message. Any reflection failure is printed, and the buttons keep their default
 * closing behaviour.
 */
package brimelin.ml.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import java.lang.reflect.Field;

/**
 * 按钮点击后不自动关闭的对话框：是否关闭由按钮的监听器调用 dismiss() 决定，
 * 输入有误时对话框保持打开
 */
public class MDialog {
	/**
	 * Parallel arrays: index i pairs a button constant with the controller field that holds its
	 * message.
	 */
	private static final int[] BUTTONS = { AlertDialog.BUTTON_POSITIVE,
			AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
	private static final String[] MESSAGES = { "mButtonPositiveMessage",
			"mButtonNegativeMessage", "mButtonNeutralMessage" };
	private Dialog dialog;

	public MDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void show() {
		// Has to come first, because getButton returns the buttons only after the dialog has been
		// shown.
		dialog.show();
		if (!(dialog instanceof AlertDialog))
			return;
		try {
			// 按钮原本发送监听器消息后再发送关闭消息，这里只发送监听器消息
			Field alert = AlertDialog.class.getDeclaredField("mAlert");
			alert.setAccessible(true);
			Object controller = alert.get(dialog);
			for (int i = 0; i < BUTTONS.length; i++) {
				Button button = ((AlertDialog) dialog).getButton(BUTTONS[i]);
				Field field = controller.getClass().getDeclaredField(MESSAGES[i]);
				field.setAccessible(true);
				final Message message = (Message) field.get(controller);
				if (button != null && message != null) {
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sends a copy made with Message.obtain so that the stored message
							// stays usable for later clicks.
							Message.obtain(message).sendToTarget();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
