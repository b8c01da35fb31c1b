/*
 * A PIN entry widget. It inflates a digit keypad and shows one unclickable radio-button dot per
 * PIN digit, with the count taken from the pinLength attribute (default 4). Each digit button's
 * tag gives its value. A key press fills the next dot; when the PIN is full the listener gets it
 * and a clear is scheduled two seconds later. showCorrectMessage and showWrongMessage tint every
 * dot and play an animation, then restore the normal drawable when the animation ends.
 */
package com.ixvivex.sderf.core;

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

import androidx.core.content.res.ResourcesCompat;

import com.ixvivex.sderf.R;

import java.util.Objects;

public class KeyBoard extends LinearLayout implements View.OnClickListener {
    private final Context context;
    /**
     * Has room for ten dots, so the pinLength attribute must be at most 10, or the constructor's
     * loop indexes past the array.
     */
    private final RadioButton[] radioButton = new RadioButton[10];
    private final int pinLength;
    private LinearLayout linearLayoutPinView;
    /**
     * The digits entered so far; its length is also the index of the next dot to fill.
     */
    private String currentPin = "";
    private OnPinListener onPinListener;
    /**
     * Created with the looper of the thread that builds the view, so the delayed clear runs on
     * that thread.
     */
    private final Handler handler = new Handler();
    /**
     * One shared Runnable instance, so removeCallbacks can cancel a pending clear before a new one
     * is scheduled.
     */
    private final Runnable clearLater = this::clear;

    public KeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KeyBoard, 0, 0);
        int pinLength = typedArray.getInteger(R.styleable.KeyBoard_pinLength, 4);
        typedArray.recycle();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        Objects.requireNonNull((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.keyboard, this, true);
        // Must run before the loop below, because it assigns linearLayoutPinView, which the loop
        // adds dots to.
        setKeyListener();
        this.pinLength = pinLength;
        // The local copy counts down while the field stays fixed, so the index runs upward: with 4
        // the dots go into slots 0, 1, 2 and 3.
        while (pinLength > 0) {
            radioButton[this.pinLength - pinLength] = generateRadioButton();
            linearLayoutPinView.addView(radioButton[this.pinLength - pinLength]);
            pinLength--;
        }
    }

    /**
     * Shows a success or failure tint, plays the matching animation on the row of dots, and resets
     * the tint to normal when the animation ends.
     */
    private void Correct(boolean correct) {
        if (correct) {
            setPinColorRight();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.right);
            animation.setAnimationListener(new Animation.AnimationListener() {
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
            linearLayoutPinView.startAnimation(animation);
        } else {
            setPinColorWrong();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.wrong);
            animation.setAnimationListener(new Animation.AnimationListener() {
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
            linearLayoutPinView.startAnimation(animation);
        }
    }

    private void setPinColorNormal() {
        for (int i = 0; i < pinLength; i++) {
            radioButton[i].setButtonDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.radio_button_keyboard, null));
        }
    }

    private void setPinColorWrong() {
        for (int i = 0; i < pinLength; i++) {
            radioButton[i].setButtonDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.radio_button_keyboard_wrong, null));
        }
    }

    private void setPinColorRight() {
        for (int i = 0; i < pinLength; i++) {
            radioButton[i].setButtonDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.radio_button_keyboard_right, null));
        }
    }

    @SuppressWarnings("unused")
    public void setPin(String pin) {
        if (pin != null && pin.length() == pinLength) {
            clear();
            for (int i = 0; i < pin.length(); i++) {
                int digit = Integer.parseInt(String.valueOf(pin.charAt(i)));
                pressKey(digit);
            }
        }
    }

    /**
     * Adds one digit: it checks the next dot and appends the digit, and the call that fills the
     * last dot reports the PIN.
     */
    private void pressKey(int digit) {
        int length = currentPin.length();
        // Digits past a full PIN are not stored and only schedule the clear again.
        if (length <= pinLength - 1) {
            radioButton[length].setChecked(true);
            currentPin += String.valueOf(digit);
            if (currentPin.length() == pinLength) {
                if (onPinListener != null) onPinListener.pinComplete(this, currentPin);
                // A clear is scheduled each time the PIN fills and runs two seconds later; a
                // newer one replaces one still pending.
                handler.removeCallbacks(clearLater);
                handler.postDelayed(clearLater, 2000);
            }
        } else {
            handler.removeCallbacks(clearLater);
            handler.postDelayed(clearLater, 2000);
        }
    }

    /**
     * Unchecks the last filled dot and drops the last digit; with nothing entered it does nothing.
     */
    private void pressDel() {
        int length = currentPin.length();
        if (length > 0) {
            length -= 1;
            radioButton[length].setChecked(false);
            currentPin = currentPin.substring(0, length);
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
        RadioButton radioButton = new RadioButton(context);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(context, null);
        layoutParams.setMargins(10, 10, 10, 10);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setChecked(false);
        radioButton.setClickable(false);
        radioButton.setButtonDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.radio_button_keyboard, null));
        return radioButton;
    }

    /**
     * Empties the PIN and also restores the normal dot drawable, which removes any right or wrong
     * tint still showing.
     */
    public void clear() {
        currentPin = "";
        for (int i = 0; i < pinLength; i++) {
            radioButton[i].setChecked(false);
            radioButton[i].setButtonDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.radio_button_keyboard, null));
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
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button0 ||
                id == R.id.button1 ||
                id == R.id.button2 ||
                id == R.id.button3 ||
                id == R.id.button4 ||
                id == R.id.button5 ||
                id == R.id.button6 ||
                id == R.id.button7 ||
                id == R.id.button8 ||
                id == R.id.button9) {
            // The digit comes from the button's tag, so each digit button in the layout needs a
            // numeric tag.
            pressKey(Integer.parseInt(view.getTag().toString()));
        } else if (id == R.id.imageButtonBack) {
            pressDel();
        }
    }

    /**
     * Receives the widget and the full PIN once all dots are filled.
     */
    public interface OnPinListener {
        void pinComplete(KeyBoard keyBoard, String pin);
    }
}
