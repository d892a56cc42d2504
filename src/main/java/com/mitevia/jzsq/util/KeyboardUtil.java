/*
 * Runs the same slot-and-keyboard scheme with two layouts: the province keyboard for edittext1 and
 * the letter-and-digit keyboard for the other slots. Slot clicks move the highlight and pick the
 * layout. Key presses write the selected slot and advance by performClick, and delete steps back
 * the same way. Writing edittext8, the last slot, hides the keyboard, after which callers can read
 * the plate through getInput.
 */
package com.mitevia.jzsq.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvezo.activity.R;

/**
 * Build this after the activity layout is set; numbers needs at least eight entries, because
 * indices up to 7 are used.
 */
public class KeyboardUtil {

    // 车牌号字符个数
    private static final int NUMBER_LENGTH = 7;

    private boolean isChange = true;

    private String reg = "[\\u4e00-\\u9fa5]";

    private Context mContext;

    private TextView mSelectedTextView;
    private TextView[] mNumbersTextView = new TextView[NUMBER_LENGTH];

    // 省份简称键盘和字母数字键盘 省份简称
    private Keyboard province_keyboard;
    // 字母数字键盘
    private Keyboard number_keyboard;

    // 用于键盘转换
    private int mShowingKeyboard = 0;

    private KeyboardView mKeyboardView;


    public KeyboardUtil(Activity context, TextView[] numbers) {
        mContext = context;
        mNumbersTextView = numbers;
        // 默认第一个输入框获得焦点
        mSelectedTextView = numbers[0];
        View.OnClickListener ls = createNumberListener();
        for (TextView mTextView : mNumbersTextView) {
            // edittext3 is skipped and sound is disabled, because focus moves by performClick on
            // every key press.
            if (mTextView.getId() !=R.id.edittext3) {
                mTextView.setSoundEffectsEnabled(false);
                mTextView.setOnClickListener(ls);
            }
        }

        // 省份简称键盘加载
        province_keyboard = new Keyboard(mContext, R.xml.province_abbreviation);
        // 字母数字键盘
        number_keyboard = new Keyboard(mContext, R.xml.number_or_letters);
        mKeyboardView = (KeyboardView) context.findViewById(R.id.keyboard_view);
        // The province layout is set at once and recorded, so a first click on edittext1 does not
        // reload it.
        mKeyboardView.setKeyboard(province_keyboard);
        mShowingKeyboard = R.xml.province_abbreviation;
        mKeyboardView.setEnabled(true);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(listener);
    }

    /**
     * 软键盘点击事件
     */
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onPress(int primaryCode) {
        }

        // -1 hides the keyboard and -3 deletes backwards. There is no submit code here, so every
        // other code is written as the char it encodes.
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            //收起键盘
            if (primaryCode == -1) {
                hideKeyboard();
            } else if (primaryCode == -3) {
                // 删除
                preNumber();
            } else {
                String code = Character.toString((char) primaryCode);
                nextNumber(code);
            }
        }
    };

    /**
     * 输入框点击事件
     */
    private View.OnClickListener createNumberListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上一个选中的输入框背景恢复白色
                if (mSelectedTextView != null) {
                    mSelectedTextView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                }
                // 赋值
                mSelectedTextView = (TextView) v;
                // 获得焦点对应输入框切换背景
                mSelectedTextView.setBackgroundColor(mContext.getResources().getColor(R.color.polyblue));
                // 切换为省份简称键盘
                int i = v.getId();
                if (i == R.id.edittext1) {
                    if (mShowingKeyboard != R.xml.province_abbreviation) {
                        mShowingKeyboard = R.xml.province_abbreviation;
                        mKeyboardView.setKeyboard(province_keyboard);
                    }
                } else if (i == R.id.edittext3) {
                    mNumbersTextView[2].setBackgroundColor(mContext.getResources().getColor(R.color.white));
                } else {
                    if (mShowingKeyboard != R.xml.number_or_letters) {
                        mShowingKeyboard = R.xml.number_or_letters;
                        mKeyboardView.setKeyboard(number_keyboard);
                    }
                }
                mKeyboardView.invalidateAllKeys();
                mKeyboardView.invalidate();

            }
        };
    }

    /**
     * Clears the selected slot, then clicks the previous slot, skipping index 2. For example, from
     * edittext2 it clears numbers[1] and selects numbers[0]. On edittext1 it only clears the slot.
     */
    private void preNumber() {
        int displayedId = mSelectedTextView.getId();
        if (displayedId == R.id.edittext1) { // edit1
            mNumbersTextView[0].setText("");
        } else if (displayedId == R.id.edittext2) { // edit2
            mNumbersTextView[1].setText("");
            mNumbersTextView[0].performClick();
        }
        else if (displayedId == R.id.edittext4) { // edit4
            mNumbersTextView[3].setText("");
            mNumbersTextView[1].performClick();
        } else if (displayedId == R.id.edittext5) { // edit5
            mNumbersTextView[4].setText("");
            mNumbersTextView[3].performClick();
        } else if (displayedId == R.id.edittext6) { // edit6
            mNumbersTextView[5].setText("");
            mNumbersTextView[4].performClick();
        } else if (displayedId == R.id.edittext7) { // edit7
            mNumbersTextView[6].setText("");
            mNumbersTextView[5].performClick();
        } else if (displayedId == R.id.edittext8) { // edit8
            mNumbersTextView[7].setText("");
            mNumbersTextView[6].performClick();
        }
    }

    /**
     * Overwrites the selected slot and clicks the next one, jumping from numbers[1] to numbers[3].
     * The click re-runs the listener, so the layout switches, for example after the province key
     * on edittext1.
     */
    private void nextNumber(String code) {
        int displayedId = mSelectedTextView.getId();

        if (displayedId == R.id.edittext1) { // edit1
            mNumbersTextView[0].setText(code);
            mNumbersTextView[1].performClick();
        }
        else if (displayedId == R.id.edittext2) { // edit2
            mNumbersTextView[1].setText(code);
            mNumbersTextView[3].performClick();
        }
        else if (displayedId == R.id.edittext4) { // edit4
            mNumbersTextView[3].setText(code);
            mNumbersTextView[4].performClick();
        } else if (displayedId == R.id.edittext5) { // edit5
            mNumbersTextView[4].setText(code);
            mNumbersTextView[5].performClick();
        } else if (displayedId == R.id.edittext6) { // edit6
            mNumbersTextView[5].setText(code);
            mNumbersTextView[6].performClick();
        } else if (displayedId == R.id.edittext7) { // edit7
            mNumbersTextView[6].setText(code);
            mNumbersTextView[7].performClick();
        } else if (displayedId == R.id.edittext8) { // edit8

            mNumbersTextView[7].setText(code);

            // After the last slot is filled the keyboard closes. The selection stays on edittext8,
            // so showing the keyboard again lets that slot be overwritten.
            hideKeyboard();
        }

    }


    /**
     * Joins non-empty slots in array order, skipping the edittext3 view. A fully filled set gives
     * seven characters if each slot holds one.
     */
    public String getInput(TextView[] text) {
        StringBuilder content = new StringBuilder(text.length);
        for (TextView txt : text) {
            String value = String.valueOf(txt.getText());
            if (!TextUtils.isEmpty(value)&&txt.getId() !=R.id.edittext3) {
                content.append(value);
            }
        }

        return content.toString();
    }

    /**
     * true selects the letter-and-digit layout, false the province layout. Recording it keeps the
     * click listener from reloading the same layout.
     */
    public void changeKeyboard(boolean isParking){
        if(isParking){
            mKeyboardView.setKeyboard(number_keyboard);
            mShowingKeyboard = R.xml.number_or_letters;
        }else {
            mKeyboardView.setKeyboard(province_keyboard);
            mShowingKeyboard = R.xml.province_abbreviation;
        }
    }
    public boolean isShow() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    public void showKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a VISIBLE view is changed, and GONE also frees its layout space.
     */
    public void hideKeyboard() {
        if (mKeyboardView.getVisibility() == View.VISIBLE) {
            mKeyboardView.setVisibility(View.GONE);
        }
    }

}
