/*
 * Custom PIN-entry view. It inflates a keypad layout, wires ten digit buttons and a back button,
 * and shows one non-clickable RadioButton per PIN digit as an entry indicator. Each digit checks
 * the next indicator and extends currentPin. When currentPin reaches pinLength, the listener gets
 * the PIN and the entry is cleared two seconds later. The owner then calls showCorrectMessage or
 * showWrongMessage, which tint the indicators, play an animation and restore the normal look when
 * it ends.
 */
package com.selretro.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selretro.R;

import java.util.Objects;

public class KeyBoard extends LinearLayout implements View.OnClickListener {

    private final Context context;

    private LinearLayout linearLayoutPinView;
    /**
     * Has ten slots; only the first pinLength are created and used.
     */
    private final RadioButton[] radioButton = new RadioButton[10];
    /**
     * Digits entered so far; its length is also the index of the next indicator to check.
     */
    private String currentPin = "";
    private OnPinListener onPinListener;
    private final int pinLength;


    public KeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        TypedArray a = this.context.obtainStyledAttributes(attrs,
                R.styleable.KeyBoard, 0, 0);

        // The PIN length defaults to 4.
        int size = a.getInteger(R.styleable.KeyBoard_pinLength, 4);

        a.recycle();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // The layout is inflated into this view before setKeyListener, because that method looks
        // up the buttons and linearLayoutPinView by id.
        Objects.requireNonNull((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.keyboard, this, true);

        setKeyListener();

        // size is used as a countdown below, so pinLength keeps the original value.
        this.pinLength = size;

        // Fills the indicators from index 0 upward: with size 4, pinLength - size gives 0, 1, 2,
        // 3.
        while (size > 0) {
            radioButton[this.pinLength - size] = generateRadioButton();
            linearLayoutPinView.addView(radioButton[this.pinLength - size]);
            size--;
        }
    }

    /**
     * ok picks the right or the wrong tint and animation. Both branches reset to the normal
     * drawable in onAnimationEnd, so the tint lasts only as long as the animation.
     */
    private void Correct(boolean ok) {
        if (ok) {

            setPinColorRight();

            Animation an = AnimationUtils.loadAnimation(this.context, R.anim.right);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setPinColorNormal();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            linearLayoutPinView.startAnimation(an);
        } else {
            setPinColorWrong();

            Animation an = AnimationUtils.loadAnimation(this.context, R.anim.wrong);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setPinColorNormal();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            linearLayoutPinView.startAnimation(an);
        }
    }

    private void setPinColorNormal() {
        for (int i = 0; i < this.pinLength; i++) {
            this.radioButton[i].setButtonDrawable(getResources().getDrawable(R.drawable.radio_button_keyboard));
        }
    }

    private void setPinColorWrong() {
        for (int i = 0; i < this.pinLength; i++) {
            this.radioButton[i].setButtonDrawable(getResources().getDrawable(R.drawable.radio_button_keyboard_wrong));
        }
    }

    private void setPinColorRight() {
        for (int i = 0; i < this.pinLength; i++) {
            this.radioButton[i].setButtonDrawable(getResources().getDrawable(R.drawable.radio_button_keyboard_right));
        }
    }

    /**
     * Ignores null or a PIN of the wrong length. Otherwise it feeds each character through
     * pressKey as though typed, so a full PIN also fires pinComplete. Each character must be a
     * digit, or parseInt throws.
     */
    public void setPin(String pin) {
        if (pin == null || pin.length() != this.pinLength) return;
        for (int i = 0; i < pin.length(); i++) {
            pressKey(Integer.parseInt(String.valueOf(pin.charAt(i))));
        }
    }

    private void pressKey(int key) {
        int size = this.currentPin.length();

        // Accepts a digit only while fewer than pinLength are entered; index size is then the next
        // empty indicator.
        if (size <= this.pinLength - 1) {
            this.radioButton[size].setChecked(true);
            this.currentPin += String.valueOf(key);

            if (this.currentPin.length() == this.pinLength) {
                if (this.onPinListener != null) {
                    this.onPinListener.pinComplete(this, this.currentPin);
                }
                // The listener is called first, and the view resets after 2000 ms, which leaves
                // time for a result animation.
                new Handler().postDelayed(this::clear, 2000);
            }
        } else {
            // A key pressed when the PIN is already full adds nothing and just schedules another
            // clear.
            new Handler().postDelayed(this::clear, 2000);
        }

    }

    /**
     * Removes the last digit and unchecks its indicator; does nothing when the entry is empty.
     */
    private void pressDel() {

        int size = this.currentPin.length();

        if (size > 0) {
            size -= 1;
            this.radioButton[size].setChecked(false);
            this.currentPin = this.currentPin.substring(0, size);
        }
    }

    private void setKeyListener() {
        linearLayoutPinView = findViewById(R.id.linearLayoutPinView);
        findViewById(R.id.button0).setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button7).setOnClickListener(this);
        findViewById(R.id.button8).setOnClickListener(this);
        findViewById(R.id.button9).setOnClickListener(this);
        findViewById(R.id.imageButtonBack).setOnClickListener(this);
    }

    private RadioButton generateRadioButton() {
        RadioButton radioButton = new RadioButton(this.context);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this.context, null);
        params.setMargins(10, 10, 10, 10);
        radioButton.setLayoutParams(params);
        radioButton.setChecked(false);
        radioButton.setClickable(false);
        radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button_keyboard));
        return radioButton;
    }

    /**
     * Empties the entry and resets every indicator to unchecked with the normal drawable, which
     * also undoes any right or wrong tint.
     */
    public void clear() {

        this.currentPin = "";
        for (int i = 0; i < this.pinLength; i++) {
            this.radioButton[i].setChecked(false);
            this.radioButton[i].setButtonDrawable(getResources().getDrawable(R.drawable.radio_button_keyboard));
        }


    }

    public void showCorrectMessage() {
        Correct(true);
    }

    public void showWrongMessage() {
        Correct(false);
    }

    public void setPinListener(OnPinListener onPinListener) {
        this.onPinListener = onPinListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button0 || id == R.id.button1 || id == R.id.button2 || id == R.id.button3 || id == R.id.button4 || id == R.id.button5 || id == R.id.button6 || id == R.id.button7 || id == R.id.button8 || id == R.id.button9) {
            // The digit value comes from each button's tag, not its id, so every digit button
            // needs a numeric tag in the layout.
            this.pressKey(Integer.parseInt(v.getTag().toString()));
        } else if (id == R.id.imageButtonBack) {
            pressDel();
        }
    }

    public interface OnPinListener {
        void pinComplete(KeyBoard view, String pin);
    }

}
