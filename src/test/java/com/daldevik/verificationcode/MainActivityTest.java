/*
 * Drives the main activity under Robolectric and checks the eight-digit code, the validity text,
 * the progress bar, saving and rejecting passwords, and how the countdown stops, resumes and ends
 * on the back key. Two clocks are in play: the code and its window come from the real
 * System.currentTimeMillis, while the countdown runs on the main Looper's virtual clock, which
 * idle advances. The @Before wait keeps the real clock inside one window, so expectedCode computed
 * at assertion time matches what the activity computed even after idling past a whole virtual
 * window.
 */
package com.daldevik.verificationcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldevik.verificationcode.utils.FormulaUtils;
import com.daldevik.verificationcode.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Five minutes in ms, the same window length DateUtils uses.
     */
    private static final long WINDOW = 300000;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void awayFromWindowEnd() throws InterruptedException
    {
        // The code follows the real clock: a test never spans two windows.
        while (WINDOW - System.currentTimeMillis() % WINDOW < 5000)
        {
            // Sleeps while fewer than 5000 ms remain, e.g. 297000 ms into a window it waits about
            // 3 s, until the next window begins.
            Thread.sleep(100);
        }
    }

    @Test
    public void launchShowsCodeOfSavedPasswordAndWindow()
    {
        PreferencesUtils.setPwd(RuntimeEnvironment.getApplication(), "246810");
        launch();

        assertEquals(8, row().getChildCount());
        assertEquals(expectedCode("246810"), code());
        // Integer division floors to the window start, e.g. 301500 becomes 300000, matching
        // DateUtils.getTiming.
        long start = System.currentTimeMillis() / WINDOW * WINDOW;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals(activity.getString(R.string.hint_1) + "\n" + format.format(new Date(start))
                + "-" + format.format(new Date(start + WINDOW)), validityText());
        long elapsed = System.currentTimeMillis() - start;
        assertEquals(WINDOW, progressBar().getMax());
        // Progress is the ms elapsed in the window when the activity launched, so it may trail the
        // current time by up to 2000 ms but never lead it.
        assertTrue(progressBar().getProgress() <= elapsed
                && progressBar().getProgress() > elapsed - 2000);

        EditText field = activity.findViewById(R.id.et_input_code);
        field.requestFocus();
        // Typing 5 and then A leaves only "5": the field keeps digits and drops letters.
        for (int key : new int[] { KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_A })
        {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("5", field.getText().toString());
    }

    @Test
    public void bottomHintSizeSpanCoversTheWholeSecondPart()
    {
        launch();
        String s1 = activity.getString(R.string.bottom_text_1);
        String s2 = activity.getString(R.string.bottom_text_2);
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.tv_bottom_text)).getText();
        int size = activity.getResources().getDimensionPixelSize(R.dimen.bottom_text_size);
        AbsoluteSizeSpan span = null;
        // Picks the span whose size equals bottom_text_size in pixels; if none matches, span stays
        // null, getSpanStart returns -1 and the assertions fail.
        for (AbsoluteSizeSpan each : text.getSpans(0, text.length(), AbsoluteSizeSpan.class))
        {
            if (each.getSize() == size)
            {
                span = each;
            }
        }
        assertEquals(s1.length(), text.getSpanStart(span));
        assertEquals(s1.length() + s2.length(), text.getSpanEnd(span));
    }

    @Test
    public void savedPasswordRenewsCodeAtOnceAndOnNextLaunch()
    {
        launch();
        save("13579246");
        assertEquals(expectedCode("13579246"), code());

        // A full destroy and relaunch shows that the new password was persisted, not only held by
        // the old activity.
        controller.pause().stop().destroy();
        launch();
        assertEquals(expectedCode("13579246"), code());
    }

    @Test
    public void rejectedPasswordShowsToastAndPreviousOneStaysInUse()
    {
        PreferencesUtils.setPwd(RuntimeEnvironment.getApplication(), "246810");
        launch();

        // Both an empty password and a five-character one are rejected, each with its own toast.
        save("");
        assertEquals(activity.getString(R.string.pwd_not_null), ShadowToast.getTextOfLatestToast());
        save("12345");
        assertEquals(activity.getString(R.string.pwd_length_limit),
                ShadowToast.getTextOfLatestToast());

        // Idling past a full virtual window forces the countdown to end and the code to be
        // renewed, and the renewal still uses the old password.
        idle(WINDOW + 1000);
        assertEquals(expectedCode("246810"), code());
        assertEquals("246810", PreferencesUtils.getPwd(activity));
    }

    @Test
    public void countdownEndRenewsCodeAndStartsNextCycle()
    {
        launch();
        int first = progressBar().getProgress();
        idle(2000);
        // Progress advances by exactly the virtual time idled, so it counts ms.
        assertEquals(first + 2000, progressBar().getProgress());

        View oldDigit = row().getChildAt(0);
        setValidityText("stale");
        // Idles to exactly the window end measured from the first reading; then the countdown
        // ends, the digit row is rebuilt with new views and the validity text is rewritten over
        // "stale".
        idle(WINDOW - first - 2000);
        assertNotSame(oldDigit, row().getChildAt(0));
        assertTrue(validityText().startsWith(activity.getString(R.string.hint_1) + "\n"));

        // After renewal, a new cycle starts and its progress keeps following the virtual clock.
        int next = progressBar().getProgress();
        idle(1000);
        assertEquals(next + 1000, progressBar().getProgress());
    }

    @Test
    public void stopHaltsCountdownAndResumeStartsFreshCycle()
    {
        launch();
        controller.pause().stop();
        int stopped = progressBar().getProgress();
        View digit = row().getChildAt(0);
        // While stopped, neither the progress nor the digit views change over a whole window.
        idle(WINDOW + 1000);
        assertEquals(stopped, progressBar().getProgress());
        assertSame(digit, row().getChildAt(0));

        setValidityText("stale");
        controller.restart().resume();
        // idle(0) runs what resume posted without advancing time.
        idle(0);
        assertTrue(validityText().startsWith(activity.getString(R.string.hint_1) + "\n"));
        int resumed = progressBar().getProgress();
        idle(1000);
        assertEquals(resumed + 1000, progressBar().getProgress());
    }

    @Test
    public void backKeyStopsCountdownAndFinishes()
    {
        launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // Back also makes the activity kill its own process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        int progress = progressBar().getProgress();
        idle(WINDOW + 1000);
        assertEquals(progress, progressBar().getProgress());
    }

    private void launch()
    {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void idle(long millis)
    {
        // Advances the main Looper's virtual clock by millis and runs every task due by then; with
        // 0, only tasks that are already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void save(String password)
    {
        ((EditText) activity.findViewById(R.id.et_input_code)).setText(password);
        activity.findViewById(R.id.btn_save_code).performClick();
    }

    private LinearLayout row()
    {
        return activity.findViewById(R.id.ly_pwd_content);
    }

    private String code()
    {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < row().getChildCount(); i++)
        {
            code.append(((TextView) row().getChildAt(i)).getText());
        }
        return code.toString();
    }

    /**
     * Uses the time array of the current real window, so it agrees with the activity only while
     * the real clock stays in the window the activity used.
     */
    private static String expectedCode(String password)
    {
        StringBuilder code = new StringBuilder();
        for (int digit : FormulaUtils.getInstence().getPwd(password, FormulaUtils.getTimeArray()))
        {
            code.append(digit);
        }
        return code.toString();
    }

    private ProgressBar progressBar()
    {
        return activity.findViewById(R.id.pb1);
    }

    private String validityText()
    {
        return ((TextView) activity.findViewById(R.id.tv_default_show_view)).getText().toString();
    }

    private void setValidityText(String text)
    {
        ((TextView) activity.findViewById(R.id.tv_default_show_view)).setText(text);
    }
}
