/*
 * Stores, loads and clears the Weibo OAuth access token in the private preferences file "at",
 * under the keys token and tokenSecret.
 */
package brimelin.ml.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

import weibo4android.http.AccessToken;

/**
 * 关于微博
 * 1.元素构造:0.保存,1.读取，2，删除
 */
public class AccessTokenUtils
{
	/**
	 * 保存accesstoken
	 * @param ac
	 */
	public static void savaAccessToken(Context con,AccessToken ac)
	{
		SharedPreferences sp=con.getSharedPreferences("at",Context.MODE_PRIVATE);
		// commit writes synchronously, so a readAccessToken call right afterwards already sees the
		// new pair.
		sp.edit().putString("token", ac.getToken()).putString("tokenSecret", ac.getTokenSecret()).commit();
	}
	/**
	 * 重新获取accesstoken
	 * @return
	 */
	public static AccessToken readAccessToken(Context con)
	{
		AccessToken at=null;
		SharedPreferences sp=con.getSharedPreferences("at",Context.MODE_PRIVATE);
		String token=sp.getString("token", null);
		String tokenSecret=sp.getString("tokenSecret", null);
		// Only the token decides whether a pair exists; the secret may still be null in the
		// returned AccessToken.
		if(token!=null)
		{
		   at=new AccessToken(token, tokenSecret);
		}
		return at;
	}
	/**
	 * 删除accesstoken
	 */
	public static void deleteToken(Context con)
	{
		// 先清空内存中的设置，否则本进程仍读到旧token
		con.getSharedPreferences("at",Context.MODE_PRIVATE).edit().clear().commit();
		// After the preferences are cleared, the backing at.xml file is located by a path built
		// from the package name and deleted if it exists.
		File file=new File("/data/data/"+con.getPackageName()+"/shared_prefs","at.xml");
		Log.i("delete***********","删除成功！"+file.getAbsolutePath());
		if (file.exists())
		{
			file.delete();
		}
	}
}
