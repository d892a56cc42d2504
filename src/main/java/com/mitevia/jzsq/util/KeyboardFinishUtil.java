/*
 * Drives a set of plate-number slot TextViews from an on-screen KeyboardView. Each slot click
 * makes that slot the selected one, highlights it and swaps in the keyboard layout for its
 * position. Key presses write into the selected slot and then move the selection forward or back
 * by calling performClick on a neighbouring slot, so every focus change runs through the same
 * click listener. A finish key collects the slots and, when exactly seven characters are present,
 * hands them to the hosting visitor-pass activity, clears the slots and returns to the first one.
 */
package com.mitevia.jzsq.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mitevia.jzsq.activity.VisitorPassActivity;
import com.mitevia.jzsq.activity.VisitorPassPolyActivity;
import com.lanvezo.activity.R;

/**
 * One instance serves one activity. Create it after the layout is inflated, because the
 * constructor dereferences every entry of numbers and looks up R.id.keyboard_view through
 * findViewById.
 */
public class KeyboardFinishUtil {

    // 车牌号字符个数
    private static final int NUMBER_LENGTH = 7;

    private boolean isChange = true;

    private String reg = "[\\u4e00-\\u9fa5]";

    private static final String tag = KeyboardFinishUtil.class.getSimpleName();

    private Context mContext;

    /**
     * The slot that key presses write to. It starts as numbers[0] and is replaced on every slot
     * click.
     */
    private TextView mSelectedTextView;
    private TextView[] mNumbersTextView = new TextView[NUMBER_LENGTH];

    // 省份简称键盘和字母数字键盘 省份简称
    private Keyboard province_keyboard;
    // 字母数字键盘
    private Keyboard number_keyboard;
    // 字母数字完成键盘
    private Keyboard finish_number_keyboard;

    // 用于键盘转换
    private int mShowingKeyboard = 0;

    private KeyboardView mKeyboardView;

    public KeyboardFinishUtil(Activity context, TextView[] numbers) {
        mContext = context;
        mNumbersTextView = numbers;
        // 默认第一个输入框获得焦点
        mSelectedTextView = numbers[0];
        // All slots share one listener, so its onClick reads the clicked view's id to decide which
        // keyboard to show.
        View.OnClickListener ls = createNumberListener();
        for (TextView mTextView : mNumbersTextView) {
            // edittext3 gets no listener, so it can never become the selected slot through a
            // click.
            if (mTextView.getId() !=R.id.edittext3) {
                // Sound is off because nextNumber and preNumber move focus with performClick,
                // which would otherwise play a click sound on every key press.
                mTextView.setSoundEffectsEnabled(false);
                mTextView.setOnClickListener(ls);
            }
        }

        // 省份简称键盘加载
        province_keyboard = new Keyboard(mContext, R.xml.province_abbreviation);
        // 字母数字键盘
        number_keyboard = new Keyboard(mContext, R.xml.number_or_letters);
        //完成的数字和字符键盘
        finish_number_keyboard = new Keyboard(mContext, R.xml.finish_number_or_letters);
        // No keyboard is put on the view here. The first slot click or changeKeyboard call sets
        // one, because mShowingKeyboard starts at 0, which matches no resource id.
        mKeyboardView = (KeyboardView) context.findViewById(R.id.keyboard_view);
        mKeyboardView.setEnabled(true);
        mKeyboardView.setPreviewEnabled(false);
        // listener is declared below, but Java runs field initializers before the constructor
        // body, so it is already non-null here.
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

        // Key codes: -1 hides the keyboard, -3 deletes backwards and -4 submits the plate. Any
        // other code is taken as the character itself, so 65 becomes "A".
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            //收起键盘
            if (primaryCode == -1) {
                hideKeyboard();
            } else if (primaryCode == -3) {
                // 删除
                preNumber();
            } else if(primaryCode == -4){
                // 输入完成
                if(mContext instanceof VisitorPassActivity){
                    // With the seven slots other than edittext3 each holding one character,
                    // getInput returns length 7. A blank slot shortens the result, and the toast
                    // is shown instead.
                    String carNum = getInput(mNumbersTextView);
                    if(carNum.length()==7){
                        ((VisitorPassActivity) mContext).addCarNum(carNum);
                        // Clearing first and then clicking numbers[0] leaves the user on an empty
                        // first slot with the province keyboard, ready for the next plate.
                        clearCarNumInputView();
                        //刷新视图
                        mNumbersTextView[0].performClick();
                    }else {
                        ToastUtil.toastShort(mContext,"请输完整的车牌号或切换至特殊车牌输入方式");
                    }
                }else if(mContext instanceof VisitorPassPolyActivity){
                    // Same flow for the other activity. With a context of any other type, the
                    // finish key does nothing.
                    String carNum = getInput(mNumbersTextView);
                    if(carNum.length()==7){
                        ((VisitorPassPolyActivity) mContext).addCarNum(carNum);
                        clearCarNumInputView();
                        //刷新视图
                        mNumbersTextView[0].performClick();
                    }else {
                        ToastUtil.toastShort(mContext,"请输完整的车牌号或切换至特殊车牌输入方式");
                    }
                }
            } else {
                String code = Character.toString((char) primaryCode);
                nextNumber(code);
            }
        }
    };

    /**
     * 清除车牌号输入框内容
     */
    private void clearCarNumInputView() {
        // Indices 0, 1 and 3 to 7 are cleared, so numbers must hold at least eight entries. Index
        // 2 is never written by nextNumber.
        mNumbersTextView[0].setText("");
        mNumbersTextView[1].setText("");
        mNumbersTextView[3].setText("");
        mNumbersTextView[4].setText("");
        mNumbersTextView[5].setText("");
        mNumbersTextView[6].setText("");
        mNumbersTextView[7].setText("");
    }

    /**
     * 输入框点击事件
     */
    private View.OnClickListener createNumberListener() {
        // The highlight moves from the old slot to the clicked one. edittext1 then gets the
        // province keyboard, edittext8 the finish keyboard, and any other slot the
        // letter-and-digit keyboard.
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
                    // mShowingKeyboard holds the XML id of the layout on screen, so setKeyboard
                    // runs only when the layout changes. For example, moving from edittext4 to
                    // edittext5 keeps the same keyboard.
                    if (mShowingKeyboard != R.xml.province_abbreviation) {
                        mShowingKeyboard = R.xml.province_abbreviation;
                        mKeyboardView.setKeyboard(province_keyboard);
                    }
                }
                //切换为完成键盘
                else if (i == R.id.edittext8) {
                    if (mShowingKeyboard != R.xml.finish_number_or_letters) {
                        mShowingKeyboard = R.xml.finish_number_or_letters;
                        mKeyboardView.setKeyboard(finish_number_keyboard);
                    }
                }
                else {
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
     * Clears the selected slot and steps the selection back by clicking the previous slot,
     * skipping index 2. For example, from edittext4 it clears numbers[3] and selects numbers[1].
     * On edittext1 it only clears the slot.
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
     * Overwrites the selected slot with the key, then clicks the next slot so the layout follows;
     * edittext2 jumps to numbers[3]. On edittext8 the selection stays put, so further keys
     * overwrite that last slot.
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
        }

    }


    /**
     * Joins the slots in array order, skipping empty ones and the edittext3 view, so a gap
     * shortens the result instead of leaving a space.
     */
    private String getInput(TextView[] text) {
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
     * Records the layout in mShowingKeyboard, so a later click on a slot of the same kind does not
     * reload it. The selected slot and its highlight stay unchanged.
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
     * GONE also frees the view's layout space. A view that is INVISIBLE is left INVISIBLE.
     */
    public void hideKeyboard() {
        if (mKeyboardView.getVisibility() == View.VISIBLE) {
            mKeyboardView.setVisibility(View.GONE);
        }
    }

}
