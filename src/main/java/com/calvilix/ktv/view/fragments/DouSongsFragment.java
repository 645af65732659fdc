/*
 * Search page that lists songs matching what the user types and shows them in a
 * DouSongsContentFragment child. Input arrives two ways: the on-screen SoftKeyBoardView reports
 * results through the ISoftKeyboardListener callbacks, and the system input method types into
 * keyEdit, whose changes count only while it has focus. Every input change goes through
 * setSongFragment, which builds a fresh child and swaps it in. Focus on keyEdit decides which
 * input path is live, shows or hides the delete button, and is mirrored into
 * KtvHelper.isKeyLocked.
 */
package com.calvilix.ktv.view.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.LocaleManager;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.SoftKeyBoardView;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.keyboary.ISoftKeyboardListener;
import com.tw.chan.ktv.R;

import java.util.List;

public class DouSongsFragment
  extends BaseFragment
  implements ISoftKeyboardListener
{
  private static final String TAG = DouSongsFragment.class.getSimpleName();
  private ImageView btn_search_pop_asop;
  private DouSongsContentFragment contentFragment;
  private int flag;
  InputMethodManager inputMethodManager;
  /**
   * True only while keyEdit has focus. The text watcher rebuilds the list only then, so setText
   * calls made while keyEdit is unfocused, such as those in the keyboard callbacks, don't trigger
   * a second rebuild on top of the callback's own.
   */
  private boolean isEditText = false;

  private EditText keyEdit;
  /**
   * Handed to each child when it is built, so a listener set after a child exists only reaches the
   * next child.
   */
  private IFragmentListener listener = null;
  private ImageView mClear;
  private ImageView mDelete;
  private RadioGroup mradioGroup = null;
  private SoftKeyBoardView mSoftkeyBoardview;
  private TextView mTitle;
  private String maybeSingername = "";
  private SongCatalog presenter;

  private RadioButton radio_day;
  private RadioButton radio_month;
  private RadioButton radio_session;
  private RadioButton radio_week;
  private List<Song> songList = null;
  private int source;

  /**
   * Runs presenter.searchByName on a new thread with a start index of 0, then posts to the UI
   * thread. Results reach contentFragment only if the list is non-empty, so a search that finds
   * nothing leaves the earlier results on screen. songList is written by the worker thread and
   * read on the UI thread.
   */
  private void querySearchSong(final String paramString, final boolean paramBoolean)
  {
    // Search runs off the UI thread; results are posted back to it.
    new Thread(new Runnable()
    {
      public void run()
      {
        songList = presenter.searchByName(paramString, 0, paramBoolean);
        DouSongsFragment.this.getActivity().runOnUiThread(new Runnable()
        {
          public void run()
          {
            if ((songList != null) && (songList.size() > 0)) {
              contentFragment.searchResult(songList, paramString, paramBoolean);
            }
          }
        });
      }
    }).start();
  }

  /**
   * Each call discards the current child and builds a new one, passing all five arguments to its
   * setType unchanged. Callers use (1, true, text, isPinyin, -1) for a text query, (1, false, "",
   * ..., -1) for the full list and (1, true, "", true, n) for a number-board entry.
   */
  private void setSongFragment(int paramInt1, boolean paramBoolean1, String paramString, boolean paramBoolean2, int paramInt2)
  {
    contentFragment = new DouSongsContentFragment();
    contentFragment.setFragmentListener(this.listener);
    contentFragment.setType(paramInt1, paramBoolean1, paramString, paramBoolean2, paramInt2);
    setFragment(getChildFragmentManager(), contentFragment, R.id.id_songs_content_c);
    // The soft keyboard is pointed at the new child after the swap, so keyboard output goes to the
    // child now on screen rather than the one just replaced.
    this.contentFragment.setSoftListener(this.mSoftkeyBoardview);
    this.mSoftkeyBoardview.setFragment(this.contentFragment);
  }

  private void setTitleText(String paramString)
  {
    // Puts the given text into the first format placeholder of the resource string.
    paramString = String.format(getResources().getString(R.string.search_hotsongname), new Object[] { paramString });
    this.mTitle.setText(paramString);
  }

  protected View getContentView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    View view = paramLayoutInflater.inflate(R.layout.layout_new_song_page, paramViewGroup, false);
    // Created with the view and dropped in onDestroy.
    this.presenter =
            new SongCatalog();
    return view;
  }

  /**
   * Moving focus to the search button makes keyEdit lose focus, and its focus listener then clears
   * the text and shows the delete button. Any exception, such as fields still null before init, is
   * printed rather than thrown.
   */
  public void hideInputSoftKeyBoard()
  {
    try
    {
      this.inputMethodManager.hideSoftInputFromWindow(this.keyEdit.getWindowToken(), 0);
      this.btn_search_pop_asop.requestFocus();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  protected void init(View paramView)
  {
    this.mradioGroup = ((RadioGroup)paramView.findViewById(R.id.songs_type));
    this.mSoftkeyBoardview = ((SoftKeyBoardView)paramView.findViewById(R.id.SongsSoftKeyboards_c));
    this.keyEdit = ((EditText)paramView.findViewById(R.id.song_searcher_key_com));
    this.mDelete = ((ImageView)paramView.findViewById(R.id.back_delete_key_com));
    this.mClear = ((ImageView)paramView.findViewById(R.id.back_clear_key_com));
    this.mTitle = ((TextView)paramView.findViewById(R.id.hotrank_title));
    this.mSoftkeyBoardview.setKeyboardListener(this);
    // 8 is View.GONE, so the period radio buttons take no space on this page.
    this.mradioGroup.setVisibility(8);
    // Starts with the full, unfiltered list.
    setSongFragment(1, false, "", false, -1);
    setTitleText(getString(R.string.twk_song_douyin_txt));
    LocaleManager.getLocale(getActivity());
    this.mSoftkeyBoardview.changeKeyBoard();
    this.inputMethodManager = ((InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE));
    this.btn_search_pop_asop = ((ImageView)paramView.findViewById(R.id.btn_search_pop_asop_com));
    this.btn_search_pop_asop.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        Logger.i(TAG, "search");
        // The search button toggles editing: while editing it takes focus away and ends the edit,
        // otherwise it focuses keyEdit to open the system input method.
        if (DouSongsFragment.this.isEditText) {
          DouSongsFragment.this.btn_search_pop_asop.requestFocus();
        } else {
          DouSongsFragment.this.keyEdit.requestFocus();
        }
      }
    });
    this.keyEdit.setOnKeyListener(new View.OnKeyListener()
    {
      public boolean onKey(View paramAnonymousView, int paramAnonymousInt, KeyEvent paramAnonymousKeyEvent)
      {
        // 66 is KeyEvent.KEYCODE_ENTER. Enter ends editing by moving focus away. Returning false
        // lets the EditText still handle the key.
        if (paramAnonymousKeyEvent.getKeyCode() == 66)
        {
          Logger.i(TAG, "endter");
          DouSongsFragment.this.btn_search_pop_asop.requestFocus();
        }
        return false;
      }
    });
    this.keyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      public void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean)
      {
        if (!paramAnonymousBoolean)
        {
          // isEditText is cleared before setText(""), so clearing the field here does not make the
          // watcher rebuild the list.
          DouSongsFragment.this.isEditText = false;
          DouSongsFragment.this.inputMethodManager.hideSoftInputFromWindow(DouSongsFragment.this.keyEdit.getWindowToken(), 0);
          DouSongsFragment.this.mDelete.setVisibility(View.VISIBLE);
          DouSongsFragment.this.keyEdit.setText("");
        }
        else
        {
          // Flag 2 is InputMethodManager.SHOW_FORCED. The on-screen keyboard's input is cleared so
          // the two input paths don't mix.
          DouSongsFragment.this.inputMethodManager.showSoftInput(DouSongsFragment.this.keyEdit, 2);
          DouSongsFragment.this.mSoftkeyBoardview.clearCurrentInput(true);
          DouSongsFragment.this.isEditText = true;
          DouSongsFragment.this.mDelete.setVisibility(View.INVISIBLE);
        }
        // Stays true for exactly as long as keyEdit holds focus.
        KtvHelper.isKeyLocked = paramAnonymousBoolean;
      }
    });
    this.keyEdit.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable paramAnonymousEditable)
      {
        if (DouSongsFragment.this.isEditText) {
          // Any non-empty text becomes a name query, and empty text restores the full list.
          if (!"".equals(paramAnonymousEditable.toString())) {
            setSongFragment(1, true, paramAnonymousEditable.toString(), false, -1);
          } else {
            setSongFragment(1, false, "", false, -1);
          }
        }
      }

      public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
      {
      }

      public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
      {
      }
    });
  }

  public void notifyGetAlternative(int paramInt)
  {
  }

  public void notifykeyBoardswitch(boolean paramBoolean)
  {
  }

  /**
   * Handwriting result. It is shown in keyEdit and searched as a non-pinyin query, and an empty
   * result restores the full list.
   */
  public void onBackKeyboardResult(String paramString)
  {
    Logger.d(TAG, "Handwriteresult =" + paramString);
    this.keyEdit.setText(paramString);
    if (!"".equals(paramString)) {
      setSongFragment(1, true, paramString, false, -1);
    } else {
      setSongFragment(1, false, "", false, -1);
    }
  }

  /**
   * Handled the same way as onBackKeyboardResult.
   */
  public void onBackKeyboardResult_Ex(String paramString)
  {
    Logger.d(TAG, "Handwriteresult =" + paramString);
    this.keyEdit.setText(paramString);
    if (!"".equals(paramString)) {
      setSongFragment(1, true, paramString, false, -1);
    } else {
      setSongFragment(1, false, "", false, -1);
    }
  }

  public void onClearCurrentKey()
  {
  }

  public void onDestroy()
  {
    super.onDestroy();
    this.presenter = null;
    this.listener = null;
    SingsKtvApplication.getmInstance();
    // Resets the application-wide flag when this page goes away.
    SingsKtvApplication.isAbcd = false;
  }

  /**
   * A number-board entry searches with an empty text and passes the number as the last setType
   * argument.
   */
  public void onNumberboardResult(int paramInt)
  {
    setSongFragment(1, true, "", true, paramInt);
  }

  public void onPinyinboardResult(String paramString)
  {
    Logger.d(TAG, "Pinyinresult =" + paramString);
    // Pinyin is upper-cased before it is shown and searched, for example "abc" becomes "ABC", and
    // it is sent with the pinyin flag set.
    paramString = paramString.toUpperCase();
    this.keyEdit.setText(paramString);
    if (!"".equals(paramString)) {
      setSongFragment(1, true, paramString, true, -1);
    } else {
      setSongFragment(1, false, "", true, -1);
    }
  }

  public void onSearchListener(View paramView, boolean paramBoolean)
  {
  }

  /**
   * Same flow as the handwriting result, searched without the pinyin flag.
   */
  public void onTaiwenBoardResult(String paramString)
  {
    Logger.d(TAG, "taiwenresult =" + paramString);
    this.keyEdit.setText(paramString);
    if (!"".equals(paramString)) {
      setSongFragment(1, true, paramString, false, -1);
    } else {
      setSongFragment(1, false, "", false, -1);
    }
  }

  protected void other()
  {
  }

  public void setFragmentListener(IFragmentListener paramIFragmentListener)
  {
    this.listener = paramIFragmentListener;
  }

  protected void setListener()
  {
    this.mDelete.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // The delete button acts on the on-screen keyboard's input. It is visible only while
        // keyEdit is unfocused.
        mSoftkeyBoardview.delBack();
      }
    });
    this.mClear.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // Clears both input paths together so the field and the on-screen keyboard agree.
        mSoftkeyBoardview.clearCurrentInput(true);
        keyEdit.setText("");
      }
    });
  }

  public void setType(int paramInt1, String paramString, int paramInt2)
  {
    // Stores the caller's values as given.
    this.flag = paramInt1;
    this.maybeSingername = paramString;
    this.source = paramInt2;
  }
}
