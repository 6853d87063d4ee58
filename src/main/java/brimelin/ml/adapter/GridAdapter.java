/*
 * Supplies grid cells from a list of Icon objects, reusing inflated views through a holder kept in
 * the view tag. Each cell shows the icon text and an image chosen by its next URL: a null next URL
 * shows the add drawable, and one starting with "#" shows the custom drawable. Any other icon
 * loads its image URL from the .tg folder on external storage if the file is there. Otherwise it
 * uses AsyncImageLoader, which shows a cached bitmap or a placeholder until the download arrives.
 */
package brimelin.ml.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import brimelin.ml.activity.R;
import brimelin.ml.domain.Icon;
import brimelin.ml.utils.SystemUtils;

/**
 * grid适配器
 */
public class GridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<Icon> icons;

	public GridAdapter(Context c, List<Icon> icons) {
		this.context = c;
		this.icons = icons;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public Object getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GridHolder holder;
		// New cells are inflated once and their child views stored in a GridHolder; recycled cells
		// reuse that holder and skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item, null);
			holder = new GridHolder();
			holder.appImage = (ImageView) convertView
					.findViewById(R.id.itemImage);
			holder.appName = (TextView) convertView.findViewById(R.id.itemText);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		Icon icon = icons.get(position);
		// A null entry leaves a recycled cell showing its previous item's text and image.
		if (icon != null) {
			holder.appName.setText(icon.getText());
			// A recycled view drops the address of the image it showed before.
			holder.appImage.setTag(null);
			if (icon.getIcon_nextUrl() == null) {
				holder.appImage.setImageResource(R.drawable.custom_add);
			} else if (icon.getIcon_nextUrl().startsWith("#")) {
				holder.appImage.setImageResource(R.drawable.custom);
			} else {
				// AsyncImageLoader's callback finds this ImageView by this tag via findViewWithTag
				// on convertView, so the tag must be set before loading.
				holder.appImage.setTag(icon.getIconUrl());
				String imagepath = SystemUtils.getSdcard() + "/.tg/"
						+ SystemUtils.getFileName(icon.getIconUrl());
				if (!(new File(imagepath).exists())) {
					Bitmap cachedImage = AsyncImageLoader.loadBitmap(
							icon.getIconUrl(), convertView, context);
					if (cachedImage == null)
						holder.appImage.setImageResource(R.drawable.placepic);
					else
						holder.appImage.setImageBitmap(cachedImage);
				} else
					holder.appImage
							.setImageBitmap(BitmapFactory.decodeFile(imagepath));
			}
		}
		return convertView;
	}

	private class GridHolder {
		ImageView appImage;
		TextView appName;
	}

}
