package brimelin.ml.utils;

import android.content.Context;
import android.widget.EditText;

import java.util.List;

import brimelin.ml.activity.R;
import brimelin.ml.domain.Icon;

/**
 * Checks the title and address typed for a custom icon and, when both pass and no equal icon
 * exists, replaces the list's last entry with it and saves the whole list.
 */
public class CustomUtils
{

	public static boolean saveCustom( Context context, EditText  etTitle,  EditText  etUrl , List<Icon> listicon)
	{
		// 字符串名称
		String title = WebAddress.testUrl(etTitle, false,
				context.getString(R.string.custom_part_needs), null);
		// 网址

		String address = WebAddress.testUrl(etUrl, true,
				context.getString(R.string.custom_url_needs),
				context.getString(R.string.custom_url_needs_error));

		// Expects a non-empty list: with 4 icons index 3 is replaced, while an empty list gives -1
		// and set throws.
		int listsize = listicon.size() - 1;
		if (title != null && address != null)// 地址合理性测试
		{
			// 本地是否存在将要加入的图标

			Icon icon = new Icon(title, "#" + address);

			// Uses Icon's equality; on a match the error is shown on the title field and the list
			// is left untouched.
			if (listicon.contains(icon))
			{
				etTitle.setError(context.getText(R.string.custom_suggest));
				return false;
			}
			else
			{
				// 否则替换list集合中的最后一项
				
				listicon.set(listsize, icon);

				FileUtils.saveListIcons(context, listicon);

				return true;
			}
		}

		return false;
	}
}
