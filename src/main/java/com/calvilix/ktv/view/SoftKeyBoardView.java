package com.calvilix.ktv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.Logger;
import com.fentaria.bases.BaseFragment;
import com.fentaria.keyboary.ISoftKeyboardListener;
import com.googlecode.brinerel.legacy.WnnWord;
import com.tw.chan.ktv.R;

import java.util.List;

/**
 * On-screen keyboard of the search screens. The keys are built in code for the language in
 * SingsKtvApplication.mLangType (see changeKeyBoard) and the whole typed text is reported after
 * every key through the listener method of the current mode:
 * <ul>
 * <li>pinyin: letters as spelling initials, onPinyinboardResult</li>
 * <li>handwriting: a writing pad and a row of candidate characters taken from the names on the
 * current page (asked of the fragment with notifyGetAlternative), onBackKeyboardResult. There is
 * no recognition engine, so only the candidates type text.</li>
 * <li>foreign: letters typed as words, onBackKeyboardResult_Ex</li>
 * <li>Thai: Thai letters, onTaiwenBoardResult</li>
 * <li>number: the number of characters of the name, onNumberboardResult</li>
 * </ul>
 */
public class SoftKeyBoardView extends LinearLayout {
    private static final String TAG = SoftKeyBoardView.class.getSimpleName();

    private static final int MODE_PINYIN = 0;
    private static final int MODE_HANDWRITING = 1;
    private static final int MODE_FOREIGN = 2;
    private static final int MODE_THAI = 3;
    private static final int MODE_NUMBER = 4;

    private static final String[] LETTER_ROWS = {"ABCDEFG", "HIJKLMN", "OPQRSTU", "VWXYZ"};
    // Extra letters of the Vietnamese alphabet, shown while isVietname is set.
    private static final String VIETNAMESE_ROW = "ĂÂĐÊÔƠƯ";
    private static final String[] NUMBER_ROWS = {"123", "456", "789", "0"};
    private static final String THAI_VOWELS = "ะาำิีึืุูเแโใไ่้๊๋็์ั";
    private static final int THAI_KEYS_PER_ROW = 12;
    // Wait for a new content fragment to load its page before asking it for candidates.
    private static final long CANDIDATE_DELAY = 600;

    /**
     * Set by the song screens for Vietnamese songs; adds the Vietnamese letters to the letter
     * keys.
     */
    public boolean isVietname = false;

    private ISoftKeyboardListener keyboardListener;
    private BaseFragment fragment;
    private StringBuilder input = new StringBuilder();
    private int mode = MODE_PINYIN;
    private String foreignText;

    private LinearLayout tabRow;
    private HorizontalScrollView candidateScroll;
    private LinearLayout candidateRow;
    private HandWritingPad writingPad;
    private LinearLayout keyArea;

    public SoftKeyBoardView(Context context) {
        this(context, null);
    }

    public SoftKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        foreignText = context.getString(R.string.songs_title_english);
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(HORIZONTAL);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        candidateScroll = new HorizontalScrollView(context);
        candidateRow = new LinearLayout(context);
        candidateRow.setOrientation(HORIZONTAL);
        candidateScroll.addView(candidateRow);
        addView(candidateScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        keyArea = new LinearLayout(context);
        keyArea.setOrientation(VERTICAL);
        addView(keyArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        writingPad = new HandWritingPad(context);
        changeKeyBoard();
    }

    public void setKeyboardListener(ISoftKeyboardListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * The fragment showing the current list; it supplies the handwriting candidates.
     */
    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
        if (mode == MODE_HANDWRITING) {
            removeCallbacks(candidateRequest);
            postDelayed(candidateRequest, CANDIDATE_DELAY);
        }
    }

    /**
     * Label of the foreign-letters key board tab.
     */
    public void setmForgeinRadioText(String text) {
        foreignText = text;
        changeKeyBoard();
    }

    /**
     * Rebuilds the keyboard for SingsKtvApplication.mLangType: Thai (7) gets the Thai letters,
     * Chinese (0, 1, 13) pinyin and handwriting, every other language pinyin and foreign
     * letters; all get the number keys. The typed text is dropped without a report.
     */
    public void changeKeyBoard() {
        int lang = SingsKtvApplication.mLangType;
        int[] modes;
        if (lang == 7) {
            modes = new int[]{MODE_THAI, MODE_PINYIN, MODE_NUMBER};
        } else if (lang == 0 || lang == 1 || lang == 13) {
            modes = new int[]{MODE_PINYIN, MODE_HANDWRITING, MODE_NUMBER};
        } else {
            modes = new int[]{MODE_PINYIN, MODE_FOREIGN, MODE_NUMBER};
        }
        tabRow.removeAllViews();
        for (final int tabMode : modes) {
            Button tab = createKey(tabLabel(tabMode));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMode(tabMode);
                }
            });
            tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        Logger.d(TAG, "changeKeyBoard lang =" + lang + " isVietname =" + isVietname);
        clearKey();
        showMode(modes[0]);
    }

    /**
     * Drops the typed text, the candidates and the pad strokes without telling the listener.
     */
    public void clearKey() {
        input.setLength(0);
        candidateRow.removeAllViews();
        writingPad.clear();
    }

    /**
     * Drops the typed text without telling the listener; with clearCandidates also the
     * candidate row and the pad strokes.
     */
    public void clearCurrentInput(boolean clearCandidates) {
        input.setLength(0);
        if (clearCandidates) {
            candidateRow.removeAllViews();
            writingPad.clear();
        }
    }

    /**
     * Removes the last typed character and reports the shorter text.
     */
    public void delBack() {
        if (input.length() == 0)
            return;
        input.deleteCharAt(input.length() - 1);
        writingPad.clear();
        reportInput();
    }

    /**
     * Shows the candidate characters of the handwriting pad.
     */
    public void nextSelectedAlternative(List<WnnWord> list) {
        candidateRow.removeAllViews();
        if (list == null)
            return;
        for (final WnnWord word : list) {
            if (word == null || word.candidate == null || word.candidate.length() == 0)
                continue;
            Button key = createKey(word.candidate);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeText(word.candidate);
                }
            });
            candidateRow.addView(key, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private Runnable candidateRequest = new Runnable() {
        @Override
        public void run() {
            requestCandidates();
        }
    };

    /**
     * Asks the fragment for the characters that follow the typed text in the shown names.
     */
    private void requestCandidates() {
        if (mode == MODE_HANDWRITING && fragment != null) {
            fragment.notifyGetAlternative(input.length());
        }
    }

    private String tabLabel(int tabMode) {
        switch (tabMode) {
            case MODE_HANDWRITING:
                return "\u270D";
            case MODE_FOREIGN:
                return foreignText;
            case MODE_THAI:
                return "ไทย";
            case MODE_NUMBER:
                return "123";
            default:
                return "ABC";
        }
    }

    private void showMode(int newMode) {
        boolean wasNumber = mode == MODE_NUMBER;
        if (newMode != mode) {
            input.setLength(0);
        }
        mode = newMode;
        keyArea.removeAllViews();
        candidateRow.removeAllViews();
        candidateScroll.setVisibility(mode == MODE_HANDWRITING ? VISIBLE : GONE);
        switch (mode) {
            case MODE_HANDWRITING:
                writingPad.clear();
                keyArea.addView(writingPad, new LayoutParams(LayoutParams.MATCH_PARENT, dp(160)));
                addFunctionRow(false);
                requestCandidates();
                break;
            case MODE_THAI:
                addThaiRows();
                addFunctionRow(false);
                break;
            case MODE_NUMBER:
                for (String row : NUMBER_ROWS) {
                    addKeyRow(row);
                }
                break;
            case MODE_FOREIGN:
                for (String row : LETTER_ROWS) {
                    addKeyRow(row);
                }
                if (isVietname) {
                    addKeyRow(VIETNAMESE_ROW);
                }
                addFunctionRow(true);
                break;
            default:
                for (String row : LETTER_ROWS) {
                    addKeyRow(row);
                }
                if (isVietname) {
                    addKeyRow(VIETNAMESE_ROW);
                }
                addFunctionRow(false);
                break;
        }
        if (wasNumber != (mode == MODE_NUMBER) && keyboardListener != null) {
            keyboardListener.notifykeyBoardswitch(mode == MODE_NUMBER);
        }
    }

    private void addThaiRows() {
        StringBuilder letters = new StringBuilder();
        // Thai consonants ก (U+0E01) to ฮ (U+0E2E), then the vowels and tone marks.
        for (char c = '\u0E01'; c <= '\u0E2E'; c++) {
            letters.append(c);
        }
        letters.append(THAI_VOWELS);
        for (int start = 0; start < letters.length(); start += THAI_KEYS_PER_ROW) {
            addKeyRow(letters.substring(start, Math.min(start + THAI_KEYS_PER_ROW, letters.length())));
        }
    }

    private void addKeyRow(String keys) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (int i = 0; i < keys.length(); i++) {
            final String key = keys.substring(i, i + 1);
            Button button = createKey(key);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey(key);
                }
            });
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        keyArea.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Space (foreign letters only), delete and clear keys.
     */
    private void addFunctionRow(boolean withSpace) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        if (withSpace) {
            Button space = createKey("SPACE");
            space.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeText(" ");
                }
            });
            row.addView(space, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        }
        Button delete = createKey("\u2190");
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delBack();
            }
        });
        row.addView(delete, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button clear = createKey("C");
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearKey();
                if (keyboardListener != null) {
                    keyboardListener.onClearCurrentKey();
                }
                reportInput();
            }
        });
        row.addView(clear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        keyArea.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void onKey(String key) {
        if (mode == MODE_NUMBER) {
            if (keyboardListener != null) {
                keyboardListener.hideInputSoftKeyBoard();
                keyboardListener.onNumberboardResult(Integer.parseInt(key));
            }
            return;
        }
        typeText(key);
    }

    private void typeText(String text) {
        input.append(text);
        writingPad.clear();
        reportInput();
    }

    /**
     * Sends the whole typed text to the listener method of the current mode.
     */
    private void reportInput() {
        String result = input.toString();
        Logger.d(TAG, "mode =" + mode + " input =" + result);
        if (keyboardListener == null)
            return;
        keyboardListener.hideInputSoftKeyBoard();
        // KtvHelper.lastStatus tells the list screens how to search the text: 1 written
        // characters, 2 foreign words, 3 spelling initials.
        switch (mode) {
            case MODE_HANDWRITING:
                KtvHelper.lastStatus = 1;
                keyboardListener.onBackKeyboardResult(result);
                break;
            case MODE_FOREIGN:
                KtvHelper.lastStatus = 2;
                keyboardListener.onBackKeyboardResult_Ex(result);
                break;
            case MODE_THAI:
                KtvHelper.lastStatus = 3;
                keyboardListener.onTaiwenBoardResult(result);
                break;
            case MODE_PINYIN:
                KtvHelper.lastStatus = 3;
                keyboardListener.onPinyinboardResult(result);
                break;
        }
    }

    private Button createKey(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setAllCaps(false);
        button.setSingleLine(true);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setPadding(dp(4), dp(4), dp(4), dp(4));
        return button;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * A plain writing pad: shows the strokes drawn on it and asks for fresh candidates after each
     * stroke.
     */
    private class HandWritingPad extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HandWritingPad(Context context) {
            super(context);
            setBackgroundColor(Color.DKGRAY);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(dp(4));
        }

        void clear() {
            path.reset();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    requestCandidates();
                    break;
                default:
                    return super.onTouchEvent(event);
            }
            invalidate();
            return true;
        }
    }
}
