/*
 * Walks a reviewer through VerifyExercise exercises one interrupt at a time, with a position label
 * that counts across all interrupts and an elapsed-time counter. initData must run first to choose
 * the starting interrupt, load its exercises and count the exercises before it. The buttons move
 * between exercises, show the answer or analysis, and send a pass or fail verdict to the host
 * VerifyExerciseActivity. Going past either end of an interrupt stops the timer and opens a
 * summary dialog, whose button loads the neighbouring interrupt or finishes the activity.
 */
package com.valletix.wangxiao_plugin;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.VerifyExerciseActivity;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.VerifyExercise;
import com.jalrorix.wangxiao.util.WxUtils;

import java.util.List;

public class ExerciseVerifyFragment extends InteruptFragment {

    /**
     * Message code for the one-second tick. startTimer posts it, handleMessage reposts it, and
     * stopTimer removes it.
     */
    private static final int MSG_TIMER = 1;

    private VerifyExercise verifyExercise;

    private int interrupt_index;
    private TextView allIndexView;
    /**
     * Time of the last accepted tap, shared by all six buttons. Any tap within 1000 ms of an
     * accepted one is dropped, even on a different button.
     */
    private long clickTime;
    private long startTime;

    /**
     * Size of the list given to initData, used as the label's total. Switching interrupts never
     * changes it.
     */
    private int totalSize;
    @Keep
    public void initData(VerifyExercise verifyExercise, List<Exercise> exercises) {
        this.verifyExercise = verifyExercise;
        interrupt_index = verifyExercise.interrupt_index;
        int prevSize = 0;
        if (interrupt_index-1 >= 0) {
            for (int i = 0; i < interrupt_index; i++) {
                prevSize += verifyExercise.interrupts.get(i).exercises.size();
            }
        }
        setPrevSize(prevSize);
        setTotalSize(exercises.size());
        setExerciseList(verifyExercise.interrupts.get(interrupt_index).exercises);
        setCurrentIndex(0);
    }

    @Keep
    public void next() {
        exerciseCompleted();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each tick redraws the timer text and reposts itself one second later, so the counter
        // keeps running until stopTimer removes the pending message.
        if (msg.what == MSG_TIMER) {
            updateTime();
            handler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
            return true;
        }
        return super.handleMessage(msg);
    }

    private void updateTime() {
        setTimerText(WxUtils.makeTimeString(getTimeSec()));
    }

    private int getTimeSec() {
        // Integer division truncates, so 2999 ms shows as 2 seconds.
        return (int) ((System.currentTimeMillis() - startTime) / 1000L);
    }

    private VerifyExerciseActivity getVerifyExerciseActivity() {
        return (VerifyExerciseActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allIndexView = (TextView) view.findViewById(R.id.all_index);
        allIndexView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.screenShot).setVisibility(View.GONE);
        View prevView = view.findViewById(R.id.prev);
        prevView.setVisibility(View.VISIBLE);
        View nextView = view.findViewById(R.id.next);
        nextView.setVisibility(View.VISIBLE);
        View answerView = view.findViewById(R.id.answer);
        answerView.setVisibility(View.VISIBLE);
        View analysisView = view.findViewById(R.id.analysis);
        analysisView.setVisibility(View.VISIBLE);
        View passView = view.findViewById(R.id.pass);
        passView.setVisibility(View.VISIBLE);
        View notPassView = view.findViewById(R.id.not_pass);
        notPassView.setVisibility(View.VISIBLE);
        prevView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - clickTime < 1000) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                // On the first exercise this asks the base class's nextExercise for index -1.
                nextExercise(getCurrentIndex()-1);
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - clickTime < 1000) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                nextExercise(getCurrentIndex()+1);
            }
        });
        answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - clickTime < 1000) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                showAnswer(getCurrentExercise());
            }
        });
        analysisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - clickTime < 1000) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                getVerifyExerciseActivity().showExerciseAnalyse();
            }
        });
        passView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - clickTime < 1000) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                // Without _check data there is no verdict to send, so the tap is ignored.
                if (getCurrentExercise()._check == null) {
                    return;
                }
                getVerifyExerciseActivity().checkExercise(getCurrentExercise()._check.pass);
            }
        });
        notPassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - clickTime < 1000) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                if (getCurrentExercise()._check == null) {
                    return;
                }
                getVerifyExerciseActivity().checkExercise(getCurrentExercise()._check.fail);
            }
        });
    }

    @Override
    protected void showRightPanel() {

    }

    @Override
    protected void updateExerciseIndex() {
        super.updateExerciseIndex();
        // Numbers exercises across interrupts. With prevSize 7 at current index 0, it reads
        // exercise 8 of totalSize in interrupt interrupt_index + 1.
        allIndexView.setText(WxUtils.format("第%d题/共%d题（第%d个中断）", prevSize+getCurrentIndex()+1, totalSize, interrupt_index+1));
    }

    @Override
    protected void showExercise() {
        // Restarting here makes the counter measure time since the latest exercise was shown.
        super.showExercise();
        startTimer();
    }

    private int prevSize;

    private void setTotalSize(int size) {
        totalSize = size;
    }

    private void setPrevSize(int size) {
        prevSize = size;
    }

    private void show() {
        // Shows the first exercise of the newly loaded interrupt, then restarts the timer.
        nextExercise(0);
        startTimer();
    }

    @Override
    protected void noPrevExercise() {
        // The timer text stops updating. The dialog gets the elapsed seconds measured at this
        // moment.
        stopTimer();
        showInterruptResult(getTimeSec(), true);
    }

    @Override
    protected void noNextExercise() {
        stopTimer();
        showInterruptResult(getTimeSec(), false);
    }

    /**
     * duration is in milliseconds, so 90000 prints as 90 seconds. Confirming the dialog goes to
     * the previous interrupt when back is true, otherwise to the next one.
     */
    private void showInterruptResult(int timeSec, boolean back) {
        VerifyExercise.Interrupt interrupt = verifyExercise.interrupts.get(interrupt_index);
        String title = WxUtils.format("第%d个中断概况", interrupt_index+1);
        String message = WxUtils.format("PPT页面：%d页\n设定时间：%d秒\n实际用时：%d秒", interrupt.page, interrupt.duration/1000, timeSec);
        getVerifyExerciseActivity().showDialog(title, message, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (back) {
                    prevInterrupt();
                } else {
                    nextInterrupt();
                }
            }
        });
    }

    private void prevInterrupt() {
        // There is nothing before the first interrupt, so a toast is shown and the activity is
        // finished.
        if (interrupt_index <= 0) {
            getVerifyExerciseActivity().toast("前面没有了");
            getVerifyExerciseActivity().finish();
            return;
        }
        interrupt_index--;
        // The list must be replaced before show calls nextExercise(0), and prevSize is recomputed
        // for the label. For example, going back to index 1 after a first interrupt of 3 exercises
        // gives prevSize 3.
        setExerciseList(verifyExercise.interrupts.get(interrupt_index).exercises);
        int prevSize = 0;
        if (interrupt_index-1 >= 0) {
            for (int i = 0; i < interrupt_index; i++) {
                prevSize += verifyExercise.interrupts.get(i).exercises.size();
            }
        }
        setPrevSize(prevSize);
        setCurrentIndex(0);
        show();
    }

    private void nextInterrupt() {
        // With 3 interrupts, index 2 is the last, so confirming there finishes the activity.
        if (interrupt_index >= verifyExercise.interrupts.size()-1) {
            getVerifyExerciseActivity().toast("后面没有了");
            getVerifyExerciseActivity().finish();
            return;
        }
        interrupt_index++;
        setExerciseList(verifyExercise.interrupts.get(interrupt_index).exercises);
        int prevSize = 0;
        if (interrupt_index-1 >= 0) {
            for (int i = 0; i < interrupt_index; i++) {
                prevSize += verifyExercise.interrupts.get(i).exercises.size();
            }
        }
        setPrevSize(prevSize);
        setCurrentIndex(0);
        show();
    }

    private void startTimer() {
        // Posting at once updates the text without waiting a second for the first tick.
        startTime = System.currentTimeMillis();
        handler.sendEmptyMessage(MSG_TIMER);
    }

    private void stopTimer() {
        handler.removeMessages(MSG_TIMER);
    }
}
