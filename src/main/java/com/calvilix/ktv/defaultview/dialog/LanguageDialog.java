/*
 * Shows fifteen language choices as icon-over-text cells in a five-column grid, reports the chosen
 * index to a LanguageListener and then closes. The listener comes from the constructor. The
 * adapter builds its name and icon arrays from the constructor's context when init creates it, and
 * each cell's click listener passes that cell's position. The HOME key also closes the dialog.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.playback.LanguageListener;
import com.tw.chan.ktv.R;

public class LanguageDialog extends BaseDialog {
	
	private static final String TAG = LanguageDialog.class.getSimpleName();
	private RecyclerView recyclerView;
	private Context context;
	private ImageView closeButton;
	private LanguageListener selectListener;
	
	public LanguageDialog(Context context,LanguageListener selectListener) {
		super(context);
		this.context = context;
		this.selectListener = selectListener;
	}
	

	/**
	 * Margins are applied only when the view's layout params already support them; otherwise the
	 * call does nothing. Because it reads the existing params, they must be set before this is
	 * called.
	 */
	public static void setViewMargins(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
	{
	    if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
	    {
	        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
	        view.requestLayout();
	    }
	}

	
	/**
	 * isPressHome becomes true only for HOME and is reset to false by any other key. Returning
	 * false leaves every key to the default dialog handling.
	 */
	private void installKeyListener(){
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				SingsKtvApplication.getmInstance().isPressHome = (keyCode == KeyEvent.KEYCODE_HOME  );
				if(keyCode == KeyEvent.KEYCODE_HOME){
					dismiss();
				}
				return false;
			}
		});
	}
	
	@Override
	protected void init() {
		this.setContentView(R.layout.layout_language);
		installKeyListener();
		recyclerView = (RecyclerView) findViewById(R.id.languageRecylerview);
		closeButton = (ImageView) findViewById(R.id.language_close);
		
		// Five columns and fifteen items give three full rows.
		recyclerView.setLayoutManager(new GridLayoutManager(context,5,GridLayoutManager.VERTICAL,false));
		recyclerView.setAdapter(new LanguageAdapter());
	}



	@Override
	protected void other() {
		
	}


	@Override
	protected void setListener() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
	}
	
	
	
	private class LanguageAdapter extends RecyclerView.Adapter{
		
		/**
		 * languageNames and languageIcons are parallel: the entry at an index gives both the label
		 * and the icon of one cell, and that index is the value sent to the listener. Reordering
		 * or inserting must therefore change both arrays together. getItemCount counts only the
		 * names, so a shorter icon array would make binding throw.
		 */
		final String[] languageNames = {
				context.getString(R.string.language_china),
				context.getString(R.string.language_taiwan),		
				context.getString(R.string.language_mlxy),	
				context.getString(R.string.language_india),	
				context.getString(R.string.language_han),		
				context.getString(R.string.language_ja),		
				context.getString(R.string.language_th),		
				context.getString(R.string.language_vi),		
				context.getString(R.string.language_english),		
				context.getString(R.string.language_jianpu),		
				context.getString(R.string.language_miandian),		
				context.getString(R.string.language_eyu),		
				context.getString(R.string.language_fayu),		
				context.getString(R.string.language_indiadu),		
				context.getString(R.string.language_laos)
		};
		
		final int[] languageIcons = {
			R.drawable.pressed_lan_foreign_guoyu,
			R.drawable.pressed_lan_foreign_yueyu	,			
			R.drawable.pressed_lan_foreign_malaixiya,		
			R.drawable.pressed_lan_foreign_yindunixiya	,		
			R.drawable.pressed_lan_foreign_hanyu	,			
			R.drawable.pressed_lan_foreign_riyu,				
			R.drawable.pressed_lan_foreign_taiguo,			
			R.drawable.pressed_lan_foreign_yuenan	,			
			R.drawable.pressed_lan_foreign_english	,			
			R.drawable.pressed_lan_foreign_jianpuzai,				
			R.drawable.pressed_lan_foreign_miandian	,		
			R.drawable.pressed_lan_foreign_eyu	,			
			R.drawable.pressed_lan_foreign_fayu		,		
			R.drawable.pressed_lan_foreign_yindu	,			
			R.drawable.pressed_lan_foreign_laowo	
		};
		
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			TextView textView = new TextView(getContext());
			// RecyclerView.LayoutParams extends MarginLayoutParams, so the setViewMargins call
			// below applies a 5-pixel left and right margin to this fixed 120 by 120 pixel cell.
			textView.setLayoutParams(new RecyclerView.LayoutParams(120, 120));
			setViewMargins(textView, 5, 0, 5, 0);
			textView.setSingleLine(true);
			textView.setTextSize(22);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setCompoundDrawablePadding(10);
			return new LanguageViewHolder(textView);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
			LanguageViewHolder languageViewHolder = (LanguageViewHolder) viewHolder;
			languageViewHolder.label.setText(languageNames[position]);
			// The icon sits above the text, separated from it by the 10-pixel padding set when the
			// cell was created.
			languageViewHolder.label.setCompoundDrawablesWithIntrinsicBounds(0,languageIcons[position],0,0);

			// A new listener replaces the old one on every bind, so a recycled cell always reports
			// the position it currently shows. With no selectListener, a click neither reports nor
			// dismisses.
			languageViewHolder.label.setOnClickListener(new View.OnClickListener() {
				//Local index
				private final int index = position;
				@Override
				public void onClick(View view) {
					if(selectListener != null){
						selectListener.notifyLanguage(index);
						dismiss();
					}
				}
			});
		}
		
		@Override
		public int getItemCount() {
			//总数量
			return languageNames.length;
		}


	}
	
	private class LanguageViewHolder extends RecyclerView.ViewHolder{
		
		TextView label;

		public LanguageViewHolder(@NonNull View itemView) {
			super(itemView);
			// Each item view is the TextView itself, so the holder just keeps it cast.
			label = (TextView) itemView;
		}

	}


}
