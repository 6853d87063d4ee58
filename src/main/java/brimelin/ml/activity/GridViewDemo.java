/*
 * Lets the user reorder a list of Icon objects by dragging them in a grid, then returns the new
 * order to the caller. On touch-down a bitmap copy of the cell floats in rl and the cell is
 * hidden. Moves drag that copy and record the target; on release FileUtils.trans rearranges the
 * list and the grid is redrawn. The last cell is a fixed reference that is never dragged. The OK
 * button saves the list, reads it back and returns it with result code 3.
 */
package brimelin.ml.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import brimelin.ml.adapter.GridAdapter;
import brimelin.ml.domain.Icon;
import brimelin.ml.utils.FileUtils;

public class GridViewDemo extends Activity {
	private List<Icon> licons;
	private GridView gridview;
	private GridAdapter adapter;
	private int screenHeight;
	private Button button;
	/**
	 * from and to hold the drag source and target positions, with -1 meaning none. to is set only
	 * while moving, so a tap without movement leaves the list unchanged.
	 */
	private int from = - 1;
	private int to = - 1;
	/**
	 * The last position under the finger. The final (reference) cell is never stored, so mposition
	 * keeps its previous value while the finger is over that cell.
	 */
	private int mposition;
	private RelativeLayout rl;
	/**
	 * The finger's offset inside the grabbed cell, so the floating copy keeps the same spot under
	 * the finger instead of jumping.
	 */
	private float mDragViewX;
	private float mDragViewY;
	private boolean doingAni = false;
	/**
	 * The source and target captured when an animation round starts; ACTION_MOVE compares the
	 * current position with this range.
	 */
	private int aniFrom;
	private int aniTo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_demo);
		gridview = (GridView) findViewById(R.id.grid_demo);
		
		Bundle bunde=getIntent().getExtras();
		licons=(List<Icon>)bunde.getSerializable("licons");
		screenHeight = bunde.getInt("screenHeight", screenHeight);
		
		
		adapter=new GridAdapter(this,licons);
		gridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		rl=(RelativeLayout) findViewById(R.id.rl);
		boolean b=BrowserActivity.mbChangeSkin;
		if(b==true){
			rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_pg1));
			System.out.println(b);
		}else{
			rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_pg));
			System.out.println(b);
		}
		
		gridview.setOnTouchListener(new View.OnTouchListener() {
			ImageView imageDrag = (ImageView) findViewById(R.id.itemImage);

			public boolean onTouch(View v, MotionEvent e) {
				int x = (int) e.getX();
				int y = (int) e.getY();
				int position = gridview.pointToPosition(x, y);
				if(position!=licons.size()-1){
					mposition=position;
				}
				
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mposition == AbsListView.INVALID_POSITION
							|| position == AbsListView.INVALID_POSITION)
						break;
					// Pressing the reference cell only shows a notice, and no drag starts.
					if(position==licons.size()-1){
						Toast.makeText(GridViewDemo.this, "此位置仅做参照位置", Toast.LENGTH_LONG).show();
						break;
					}
					from = mposition;
					View tempView = gridview.getChildAt(mposition);
					if (tempView != null) {
						mDragViewX = x - tempView.getLeft();
						mDragViewY = y - tempView.getTop();
						// Turning the cache off and on again drops any old bitmap, so
						// getDrawingCache renders the cell as it looks now.
						tempView.setDrawingCacheEnabled(false);
						tempView.setDrawingCacheEnabled(true);
						startDragging(tempView.getDrawingCache(), tempView
								.getTop(), tempView.getLeft());
						tempView.setVisibility(View.INVISIBLE);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled drag swaps nothing; it only puts the cell and the grid back.
					to = - 1;
				case MotionEvent.ACTION_UP:
					if(to>=0 && mposition<adapter.getCount()-1){
						Log.i("move","ACTION_UP from="+from);
						Log.i("move","ACTION_UP to="+to);
						Icon iconf=(Icon) adapter.getItem(from);
						Icon icont=(Icon) adapter.getItem(to);
						// The Icon objects are fetched by adapter position before the list
						// changes; notifyDataSetChanged below redraws the grid.
						FileUtils.trans(licons, iconf, icont);
					}
					View end = gridview.getChildAt(from);
					if (end != null) {
						end.setVisibility(View.VISIBLE);
					}
					// Removes the floating copy made by startDragging.
					rl.removeView(imageDrag);
					adapter.notifyDataSetChanged();
					to = - 1;
					
					break;
				case MotionEvent.ACTION_MOVE:
					Animation an = null;
					// Example: aniFrom 7, aniTo 2, finger at 5. Since 5 lies in (2, 7] and 5%5 is
					// 0, the copy starts 255 right and 85 up, then slides into place in 50 ms; at
					// 4 it would start 60 left.
					if (position>aniTo  && position<=aniFrom) {
						if(position%5==0){
							an = new TranslateAnimation(255,0,-85,0); 
						}else{
							an = new TranslateAnimation(-60,0,0,0); 
						}
						
						
					}else if(position<aniTo  && position>=aniFrom){
						if(position%5==4){
							an = new TranslateAnimation(-255,0,85,0); 
						}else{
							an = new TranslateAnimation(60,0,0,0); 
						}
						
					}
					if(an!=null){
						an.setDuration(50); 
						an.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								doingAni=false;
							}
						});
						imageDrag.setAnimation(an);
					}else{
						doingAni = false;
					}
					if (imageDrag != null) {
						to = mposition;
						RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						rllp.leftMargin = (int) (x-mDragViewX);
						rllp.topMargin = (int) (y-mDragViewY);
						imageDrag.setLayoutParams(rllp);
							// doingAni blocks a new animation range until the running 50 ms
							// animation ends, or until a move creates no animation.
							if(from != to && to != AbsListView.INVALID_POSITION && !doingAni){
							   aniFrom = from;
							   aniTo = to;
							   doingAni = true;
							}
						}
					break;
				}

				// Returning true consumes every event, so the GridView's own touch handling, such
				// as scrolling, does not run.
				return true;
			}
			// Places the bitmap at the cell's top-left in rl and points imageDrag at the new view,
			// so later moves and removeView act on it.
			private void startDragging(Bitmap tempBitmap, int top, int left) {
				ImageView iv=new ImageView(getApplication());
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rllp.leftMargin = left;
				rllp.topMargin = top;
				iv.setImageBitmap(tempBitmap);
				imageDrag = iv;
				rl.addView(imageDrag,rllp);
			}
		});
		button=(Button) findViewById(R.id.sureok);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileUtils.saveListIcons(GridViewDemo.this, licons);
				Intent i=new Intent(GridViewDemo.this,BrowserActivity.class);
				Bundle bundle=new Bundle();
				// licons is replaced by what readListIcons returns, and that list goes back in the
				// result.
				licons=FileUtils.readListIcons(GridViewDemo.this, licons);
				
				bundle.putSerializable("licons", (Serializable) licons);
				i.putExtras(bundle);
				GridViewDemo.this.setResult(3, i);
				GridViewDemo.this.finish();
			}
		});
		
		}
	
}
