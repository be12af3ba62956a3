package com.jalrorix.wangxiao;

import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.util.Logger;
import com.jalrorix.wangxiao.event.WsErrorEvent;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import skin.support.annotation.Skinable;

@Skinable
@Route(path = "/jalrorixWangXiao/openClass")
public class WangXiaoActivity extends BaseActivity {
    private static final String MESSAGE_FORMAT = "{\"type\":\"%s\",\"data\":%s}";


    //------------websocket--------------
    boolean isConnectSuccess = false;
    boolean isConnected;


    //------------断开重连--------------
    private long reconnectDelayTime;


    private Disposable pingDisposable;

    private void sendWsMessage(String name, String json) {
        // Messages are silently dropped, not queued, while disconnected.
        if (!isConnected) {
            return;
        }
        // The json is inserted raw and must already be valid JSON; null becomes an empty object.
        // For example, name "x" with null gives {"type":"x","data":{}}.
        String message = String.format(MESSAGE_FORMAT, name, json == null ? "{}" : json);
        WsHelper.getInstance().sendWsMessage(message);
    }

    private void setPingTimer() {
        // Cancels the old timer so repeated calls never stack pings. The first ping goes out after
        // 10 s, not at once.
        stopPingTimer();
        //每10秒发一次ping
        Observable.interval(10000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                pingDisposable = d;
            }

            @Override
            public void onNext(@NonNull Long aLong) {
                sendPing();
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void stopPingTimer() {
        if (pingDisposable != null && !pingDisposable.isDisposed()) {
            pingDisposable.dispose();
        }
    }

    private void showError(String hint, boolean reconnect) {
        stopPingTimer();
        handler.removeMessages(101);
        if (reconnect) {
            stopWs();
            //断线重连
            Logger.d("静默重连: " + hint);
            delayReconnect(true);
        } else {
            Logger.d("showError: " + hint);
            // Once cleared, sendWsMessage becomes a no-op.
            isConnected = false;
            disposeOritation();
            stopStageTimer();
            EventBus.getDefault().post(new WsErrorEvent());
            if (isInvite) {
                finish();
            } else {
                showDialog("温馨提示", hint, "退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    private void delayReconnect(boolean increase) {
        // Clears any pending reconnect first so only one is ever queued, whatever the call rate.
        handler.removeMessages(107);
        // The delay grows by 5000–9000 ms per call only while it is under 30000 ms, so it can end
        // up to 9000 ms above that cap. For example, 0 becomes 7000, then 13000.
        if (increase && reconnectDelayTime < 30 * 1000) {
            reconnectDelayTime += randomTime();
        }
        Logger.d("delay " + reconnectDelayTime + "ms 后重连...");
        handler.sendEmptyMessageDelayed(107, reconnectDelayTime);
    }

    private static long randomTime() {
        Random rand = new Random();
        // nextInt(5) gives 0–4, so the result is 5000–9000 ms in whole seconds.
        return (rand.nextInt(5) + 5) * 1000;
    }

    @Override
    protected void handleWsClose(int code, String reason) {
        super.handleWsClose(code, reason);
        removeWxLoading();
        String hint;
        boolean reconnect = false;
        switch (code) {
            case 3001:
                hint = "网课不存在\n错误码：" + code;
                break;
            case 3002:
                hint = "网课没有开始\n错误码：" + code;
                break;
            case 3003:
                if (isOtt || answer_model) {
                    hint = "课程已经结束啦，下次再来";
                } else {
                    hint = "网课已经结束了\n错误码：" + code;
                }
                break;
            case 3004:
                hint = "没权限进入教室\n错误码：" + code;
                break;
            case 3005:
                hint = "需要登录\n错误码：" + code;
                break;
            case 3006:
                if (isOtt || answer_model) {
                    hint = "您已在其他设备登录，请退出或重新进入";
                } else {
                    hint = "已在其它设备登录\n错误码：" + code;
                }
                break;
            case 3007:
                hint = "课程已重置\n错误码：" + code;
                break;
            // Only these codes and unknown ones reconnect; every other close code is final.
            case 3008:
            case 3009:
            case 3010:
                hint = "正在为您重新连接...错误码：" + code;
                reconnect = true;
                break;
            default:
                hint = "未知错误 错误码：" + code;
                reconnect = true;
                break;
        }
        // In this stage a school instructor gets neither a reconnect nor a dialog.
        if (isSchoolInstructor && isCurrentStage("回放制作中")) {
            return;
        }
        showError(hint, reconnect);
    }

    @Override
    protected void handleWsFail(int code, String reason) {
        super.handleWsFail(code, reason);
        removeWxLoading();
        // Only a drop after a successful connect is retried; a failed first connect ends the
        // session.
        if (isConnectSuccess) {
            //断线重连
            showError("正在为您重新连接...\n错误码：" + code, true);
        } else {
            //连接报错，退出重试
            showError("连接异常，请退出重试", false);
        }
    }

    @Override
    protected void handleWsError(Throwable t) {
        super.handleWsError(t);
        removeWxLoading();
        if (isConnectSuccess) {
            //断线重连
            showError("连接异常，正在重新连接...", true);
        } else {
            //连接报错，退出重试
            showError("连接异常，请退出重试", false);
        }
    }

    @Override
    protected void handleWsMessage(String text) {
        super.handleWsMessage(text);
        try {
            JsonElement root = new JsonParser().parse(text);
            if (root instanceof JsonObject) {
                handleJson(root.getAsJsonObject());
            } else if (root instanceof JsonArray) {
                JsonArray array = root.getAsJsonArray();
                // Array items that are not objects are skipped.
                for (JsonElement element : array) {
                    if (element instanceof JsonObject) {
                        handleJson(element.getAsJsonObject());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("socket消息处理出错");
        }
    }
}
