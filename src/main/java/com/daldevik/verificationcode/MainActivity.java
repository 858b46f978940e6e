/*
 * Shows a row of numbers derived from a saved password and the current time, and refreshes them
 * each time a countdown ends. onCreate wires the views and calls createPwd. createPwd loads the
 * saved password if none is held, asks FormulaUtils for an int array built from that password and
 * a time array, stores the password and draws one box per number. onResume wires the countdown
 * view and starts it through performClick, and each finish regenerates the numbers, resets the
 * progress bar and restarts the countdown. onStop stops and drops the countdown so the next
 * onResume sets it up again.
 */
package com.daldevik.verificationcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevik.verificationcode.utils.DateUtils;
import com.daldevik.verificationcode.utils.FormulaUtils;
import com.daldevik.verificationcode.utils.L;
import com.daldevik.verificationcode.utils.PreferencesUtils;

import java.util.Arrays;

public class MainActivity extends Activity
{
    /**
     * Scale of the progress bar: 1000 × 60 × 5 = 300000 ms, five minutes; the bar's max and
     * secondary progress both use it.
     */
    private static final int WINDOW_MILLIS = 1000 * 60 * 5;
    private LinearLayout lyPwdContent; // pwd内容view
    private TextView tvHead; // 头部
    private TextView tvBottom; // 底部文字提醒
    private TextView tvBeginTime;
    private TextView tvEndTime;
    private EditText inputText; // 输入框
    /**
     * Null until createCountDownTime finds it and attaches listeners, and set back to null in
     * onStop; the null check there keeps the listeners from being attached twice.
     */
    private CountDownProgress countDown; // 倒计时
    private FormulaUtils utils; // 工具类
    private ProgressBar progressBar;
    /**
     * Source for the numbers; empty until createPwd loads it from preferences or onClick replaces
     * it with accepted input.
     */
    private String password; // 生成密码用的密码
    private InputMethodManager imm; // 控制软键盘
    private String startTimeText;
    private String endTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        utils = FormulaUtils.getInstence();
        startTimeText = getResources().getString(R.string.begin_time);
        endTimeText = getResources().getString(R.string.end_time);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        lyPwdContent = findViewById(R.id.ly_pwd_content);
        inputText = findViewById(R.id.et_input_code);
        tvBottom = findViewById(R.id.tv_bottom_text);
        tvBeginTime = findViewById(R.id.tv_begin_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        progressBar = findViewById(R.id.pb1);
        setBottomText();
        // The key listener below limits typed characters to those in the can_input string
        // resource, while reporting a phone-class, password-variation input type.
        inputText.setInputType(InputType.TYPE_CLASS_PHONE);
        inputText.setKeyListener(new NumberKeyListener()
        {
            @Override
            public int getInputType()
            {
                return InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars()
            {
                return getResources().getString(R.string.can_input).toCharArray();
            }
        });
        // Draws numbers at once from the saved password, before any countdown has run.
        createPwd();
    }

    // 将随机数设置进textview
    private void setLinearContent(int[] pwds)
    {
        int count = pwds.length;
        // Clearing the old boxes first makes each call replace the numbers instead of appending to
        // them.
        lyPwdContent.removeAllViews();
        // Width 0 with weight 1 gives every box an equal share of the row; with six numbers each
        // takes one sixth, less the 15 px right margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params.rightMargin = 15;
        for (int i = 0; i < count; i++)
        {
            TextView tv = new TextView(this);
            tv.setText(Integer.toString(pwds[i]));
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setBackgroundResource(R.drawable.text_bg);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setTextColor(getResources().getColor(android.R.color.black));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.text_countDown_size));
            lyPwdContent.addView(tv, params);
        }
    }

    private void setBottomText()
    {
        String s1 = getResources().getString(R.string.bottom_text_1);
        String s2 = getResources().getString(R.string.bottom_text_2);
        String s3 = getResources().getString(R.string.bottom_text_3);
        SpannableString ss = new SpannableString(s1 + s2 + s3);
        // Span ranges follow the three concatenated parts. For example, with s1 of length 3 and s2
        // of length 4, s2's colour and size both cover [3, 7).
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#838B8B")), 0, s1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                s1.length(), s1.length() + s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(
                new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.bottom_text_size)),
                s1.length(), s1.length() + s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#838B8B")),
                s1.length() + s2.length(), s1.length() + s2.length() + s3.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(
                new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.bottom2_text_size)),
                s1.length() + s2.length(), s1.length() + s2.length() + s3.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvBottom.setText(ss);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_save_code:
            // 隐藏软键盘
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            String input = inputText.getText().toString();
            // Only input that is not empty and has at least six characters replaces the password;
            // "12345" shows the length toast and leaves the numbers unchanged, while "123456" is
            // stored and the numbers are regenerated.
            if (TextUtils.isEmpty(input))
            {
                Toast.makeText(getApplicationContext(), R.string.pwd_not_null,
                        Toast.LENGTH_SHORT).show();
                break;
            } else if (input.length() < 6)
            {
                Toast.makeText(getApplicationContext(), R.string.pwd_length_limit,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            password = input;
            createPwd();
            break;
        default:
            break;
        }
    }

    private int[] createPwd()
    {
        // An empty field means nothing was accepted in onClick, so the last saved password is
        // used; a password set by onClick skips this load.
        if (TextUtils.isEmpty(password))
        {
            // 获取上次保存的密码
            password = PreferencesUtils.getPwd(getApplicationContext());
        }
        int[] startTime = FormulaUtils.getTimeArray();
        int[] randomPwd = utils.getPwd(password, startTime);
        // Saving on every call keeps the preferences matching the password that produced the
        // numbers on screen.
        PreferencesUtils.setPwd(getApplicationContext(), password); // 将生成密码的密码保存
        L.v("生成时间>>" + DateUtils.getSeconds());
        L.v("生成时间数组>>" + Arrays.toString(startTime));
        L.v("temp1>>" + DateUtils.getTopSeconds());
        L.v("temp2>>" + DateUtils.getBottomSeconds());
        L.v("随机码>>" + randomPwd);
        setLinearContent(randomPwd);
        return randomPwd;
    }

    @Override
    public void onBackPressed()
    {
        // Stops the countdown, then finishes the activity and kills the whole process instead of
        // leaving it in the background.
        countDown.stopCountDown();
        countDown = null;
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        createCountDownTime();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Dropping the reference makes the next onResume run the full setup in createCountDownTime
        // again, including a fresh start.
        countDown.stopCountDown();
        countDown = null;
    }

    private void createCountDownTime()
    {
        if (countDown == null)
        {
            countDown = findViewById(R.id.countdownProgress);
            // Returning true consumes every touch, so taps never reach the click listener and the
            // countdown starts only through performClick.
            countDown.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {

                    return true;
                }
            });
            countDown.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Each click starts a countdown whose finish callback calls performClick
                    // again, so the timer loops until onStop or onBackPressed stops it.
                    countDown.startCountDownTime(new CountDownProgress.OnCountdownFinishListener()
                    {

                        @Override
                        public void countdownFinished()
                        {
                            // 倒计时走完
                            createPwd();
                            // The next duration is read from DateUtils at the moment of finishing
                            // rather than being a fixed length.
                            long millisLeft = DateUtils.getSeconds();
                            countDown.setCountdownTime(millisLeft);
                            long topTime = DateUtils.getTopSeconds();
                            long bottomTime = DateUtils.getBottomSeconds();
                            String topText = DateUtils.formatDuring(topTime);
                            String bottomText = DateUtils.formatDuring(bottomTime);
                            ((TextView) findViewById(R.id.tv_default_show_view)).setText(getResources()
                                    .getString(R.string.hint_1)
                                    + "\n" + bottomText + "-" + topText);
                            // Restarts the countdown through the click listener above, then the
                            // bar is reset to zero for the new window.
                            countDown.performClick();
                            progressBar.setMax(WINDOW_MILLIS);
                            progressBar.setSecondaryProgress(WINDOW_MILLIS);
                            progressBar.setProgress(0);
                        }

                        @Override
                        public void timerStart(long millisUntilFinished)
                        {
                            // Fills the bar with elapsed time: with 120000 left, progress is
                            // 300000 − 120000 = 180000, three fifths of the bar.
                            progressBar.setProgress((int) (WINDOW_MILLIS - millisUntilFinished));
                        }
                    });
                }
            });
            // The first setup mirrors the finish callback: label the window, reset the bar, set
            // the duration, then start with performClick.
            long millisLeft = DateUtils.getSeconds();
            long topTime = DateUtils.getTopSeconds();
            long bottomTime = DateUtils.getBottomSeconds();
            String topText = DateUtils.formatDuring(topTime);
            String bottomText = DateUtils.formatDuring(bottomTime);
            // The label shows the hint text, then on a new line the bottom time and the top time,
            // joined by a dash.
            String defaultText = getResources().getString(R.string.hint_1);
            ((TextView) findViewById(R.id.tv_default_show_view)).setText(defaultText + "\n"
                    + bottomText + "-" + topText);
            // 设置缓存的最大时间长度
            progressBar.setSecondaryProgress(WINDOW_MILLIS);
            progressBar.setMax(WINDOW_MILLIS);
            progressBar.setProgress(0);
            // The duration is set before performClick so the countdown that the click starts runs
            // for this length.
            countDown.setCountdownTime(millisLeft);
            countDown.performClick();
        }
    }
}
