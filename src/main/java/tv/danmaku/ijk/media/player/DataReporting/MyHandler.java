/*
 * Sends playback telemetry for a video player as JSON posts, driven by messages posted to this
 * Handler. Each message code is one stage: load, init, address lookup, execution, start, a
 * periodic report every minute, and end. Every payload carries the current flow id and a
 * timestamp, and the later stages add device details. sendDate posts each payload on a new thread
 * to the live or the VOD endpoint, with an hourly token and a stage id. The static fields hold the
 * timing and the periodic count between stages; LOAD_PLAYER is expected first because it creates
 * getPropUtil, which the other stages use.
 */
package tv.danmaku.ijk.media.player.DataReporting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Response;

import tv.danmaku.ijk.media.player.LogUtils;

/**
 * Cases run on the Looper this Handler is bound to, so all stages run one at a time on that thread
 * and share its fields without locking.
 */
public class MyHandler extends Handler {

    /**
     * Both base URLs end in "?" so sendDate can append the query string directly.
     */
    public String live_Url = "https://live-report.example/api/v1/sdk/report?";
    public String vod_Url = "https://vod-report.example/api/v1/sdk/report?";

    public static final String DEVICEOS_TYPE = "Android";

    /**
     * Stage ids go into the query as "player" plus the id, so "25" becomes type=player25.
     */
    public static final String LOAD_PLAYER_ID = "5";
    public static final String PLAYER_INIT_ID = "10";
    public static final String GET_PLAY_ADDRESS_ID = "15";
    public static final String EXECUTION_PLAY_ID = "20";
    public static final String START_PLAY_ID = "25";
    public static final String PERIODIC_REPORT_ID = "30";
    public static final String END_PLAY_ID = "35";

    /**
     * Message codes are consecutive from 257, so START_PLAY is 261 and END_PLAY is 263.
     */
    public static final int LOAD_PLAYER = 257;
    public static final int PLAYER_INIT = LOAD_PLAYER + 1;
    public static final int GET_PLAY_ADDRESS = LOAD_PLAYER + 2;
    public static final int EXECUTION_PLAY = LOAD_PLAYER +3;
    public static final int START_PLAY = LOAD_PLAYER +4;
    public static final int PERIODIC_REPORT = LOAD_PLAYER + 5;
    public static final int END_PLAY = LOAD_PLAYER +6;
    public static final int UPDATA_PROP = LOAD_PLAYER + 7;

    /**
     * These are static, so their values are shared across every MyHandler instance and survive a
     * new handler being created.
     */
    private static long startPlayTime;
    private static long executionTime;
    /**
     * Counts the periodic reports sent in the current flow; it is reset whenever the flow id is
     * regenerated.
     */
    private static int periodicTimes;

    /**
     * Stopped at END_PLAY, but only when both it and mAppContext are non-null.
     */
    Intent serviceIntent;
    GetPropUtil getPropUtil;


    /**
     * Overwritten on every sendDate call; the background thread assigns response once its post
     * returns.
     */
    Response response;
    String code;

    /**
     * Left null by the no-argument constructor, so GetPropUtil and the package-name lookup then
     * receive null.
     */
    protected Context mAppContext;

    public MyHandler() {
        super();
    }

    public MyHandler(Context context){
        mAppContext = context;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void handleMessage(Message msg) {
        // When reporting is switched off, every message is dropped, including END_PLAY, so a
        // periodic report already queued is not removed here.
        if(!PeriodicReportDate.getIsDataReport()){return;}
        super.handleMessage(msg);
        JSONObject jsonObject;

        switch (msg.what) {
            case LOAD_PLAYER:
                {
                    // The only place besides END_PLAY that creates getPropUtil; the other cases
                    // dereference it without a null check.
                    getPropUtil = new GetPropUtil(mAppContext);

                    PeriodicReportDate.cleanDataForFirst();

                    jsonObject = new JSONObject();
                    // Clears the change flag and always makes a fresh flow id, so each player load
                    // starts a new flow with zero periodic reports.
                    Data.setUuidShouldChange(false);

                    GetPropUtil.setUUID();
                    periodicTimes = 0;


                    jsonObject.put("flow_id", GetPropUtil.getUUID());
                    jsonObject.put("timestamp", getPropUtil.getTime());
                    jsonObject.put("deviceOS_type", DEVICEOS_TYPE);

                    LogUtils.v("---xb---handleMessage LOAD_PLAYER ijk= "+sendDate(jsonObject.toJSONString(), LOAD_PLAYER_ID));
                    break;
                }
            case PLAYER_INIT:
                {
                    jsonObject = new JSONObject();

                    jsonObject.put("flow_id", GetPropUtil.getUUID());
                    jsonObject.put("timestamp", getPropUtil.getTime());
                    jsonObject.put("deviceOS_type", DEVICEOS_TYPE);

                    sendDate(jsonObject.toJSONString(),PLAYER_INIT_ID);
                    LogUtils.v("---xb---handleMessage PLAYER_INIT ijk= ");
                    break;
                }
            case GET_PLAY_ADDRESS:
                {
                    // The flag is set by a previous END_PLAY whose reason was not 2; in that case
                    // a new flow id is made and the periodic count restarts.
                    if (Data.getUuidShouldChange()) {
                        GetPropUtil.setUUID();
                        periodicTimes = 0;
                    }
                    String ijkUrl = (String) msg.obj;

                    jsonObject = new JSONObject();

                    jsonObject.put("flow_id", GetPropUtil.getUUID());
                    jsonObject.put("timestamp", getPropUtil.getTime());
                    jsonObject.put("deviceOS_type", DEVICEOS_TYPE);
                    // Encodes the stored play URL with the platform default charset; NO_WRAP keeps
                    // the Base64 on one line inside the JSON.
                    jsonObject.put("url", Base64.encodeToString(PeriodicReportDate.getPlayUrl().getBytes(), Base64.NO_WRAP));

                    sendDate(jsonObject.toJSONString(), GET_PLAY_ADDRESS_ID);
                    LogUtils.v("---xb---handleMessage GET_PLAY_ADDRESS ijk= ");
                    break;
                }
            case EXECUTION_PLAY:
                {
                    // Marks the moment play was requested; START_PLAY subtracts it to get the
                    // startup delay.
                    executionTime = System.currentTimeMillis();

                    jsonObject = new JSONObject();

                    jsonObject.put("flow_id", GetPropUtil.getUUID());
                    jsonObject.put("timestamp", getPropUtil.getTime());

                    LogUtils.d("getTime EXECUTION_PLAY" + System.currentTimeMillis());
                    putInformationOfDeviceToJSON(jsonObject);

                    sendDate(jsonObject.toJSONString(), EXECUTION_PLAY_ID);
                    LogUtils.v("---xb---handleMessage EXECUTION_PLAY ijk= ");
                    break;
                }
            case START_PLAY:
                {
                    startPlayTime = System.currentTimeMillis();

                    String ijkjson = (String) msg.obj;

                    // msg.obj must be a JSON object string; the flow and device fields are added
                    // to it, replacing any keys of the same name.
                    jsonObject = JSON.parseObject(ijkjson);
                    jsonObject.put("flow_id", GetPropUtil.getUUID());
                    jsonObject.put("timestamp", getPropUtil.getTime());
                    // For example, execution at 1000 ms and start at 3500 ms gives up_Time "2500";
                    // before any EXECUTION_PLAY, executionTime is still 0.
                    jsonObject.put("up_Time", String.valueOf(startPlayTime - executionTime));
                    // StreamType is 1 for live and 0 for VOD.
                    jsonObject.put("StreamType",PeriodicReportDate.getIsLive()?1:0);
                    LogUtils.d("getTime START_PLAY" + System.currentTimeMillis());

                    putInformationOfDeviceToJSON(jsonObject);

                    sendDate(jsonObject.toJSONString(), START_PLAY_ID);

                    // The first periodic report is queued at once only while the count is 0; once
                    // it has run, the count is 1, so a later START_PLAY in the same flow does not
                    // start a second loop.
                    if(periodicTimes == 0){
                        sendEmptyMessageDelayed(PERIODIC_REPORT, 0);
                    }
                    LogUtils.v("---xb---handleMessage START_PLAY ijk= ");
                    break;
                }
            case PERIODIC_REPORT:
                {
                    // Incremented before sending, so the first report leaves the count at 1 and
                    // END_PLAY reports how many were sent.
                    periodicTimes ++;

                    jsonObject = new JSONObject();
                    jsonObject.put("flow_id", GetPropUtil.getUUID());
                    jsonObject.put("timestamp", getPropUtil.getTime());
                    jsonObject.put("FPS", PeriodicReportDate.getFps());
                    jsonObject.put("mem_load", GetPropUtil.getMemoryUse());
                    // The CPU rate is rounded up, so 12.3 becomes 13.
                    jsonObject.put("CPULoad", (int) Math.ceil(getPropUtil.getCpuRate()));
                    jsonObject.put("player_tatus", PeriodicReportDate.getPlayerStatus());
                    jsonObject.put("pause", PeriodicReportDate.getPause().toString());
                    jsonObject.put("play", PeriodicReportDate.getPlay().toString());
                    jsonObject.put("suspend", PeriodicReportDate.getSuspend());
                    jsonObject.put("resume", PeriodicReportDate.getResume());
                    jsonObject.put("seek", PeriodicReportDate.getSeek().toString());
                    jsonObject.put("playRate", PeriodicReportDate.getPlayRate());
                    jsonObject.put("bufferTimes", PeriodicReportDate.getBufferTimes());
                    jsonObject.put("bufferDuration", PeriodicReportDate.getBufferDuration());
                    jsonObject.put("seekDuration", PeriodicReportDate.getSeekDuration());
                    jsonObject.put("seekTimes",PeriodicReportDate.getSeekTimes());

                    putInformationOfDeviceToJSON(jsonObject);

                    sendDate(jsonObject.toString(), PERIODIC_REPORT_ID);

                    // Called only after the payload has been built and sent.
                    PeriodicReportDate.cleanData();
                    LogUtils.v("---xb---handleMessage PERIODIC_REPORT ijk= ");

                    // Re-posts itself every 60 seconds; the loop ends only when END_PLAY removes
                    // the pending message.
                    sendEmptyMessageDelayed(PERIODIC_REPORT, 60 * 1000);
                    break;
                }
            case END_PLAY:
                {
                    String stopJson = msg.obj.toString();

                    // Covers an END_PLAY that arrives on a handler that never handled LOAD_PLAYER.
                    if (getPropUtil == null) {
                        getPropUtil = new GetPropUtil(mAppContext);
                    }
                    jsonObject = JSON.parseObject(stopJson);
                    jsonObject.put("flow_id", GetPropUtil.getUUID());
                    jsonObject.put("timestamp", getPropUtil.getTime());
                    // Uses the last start and execution times, which may belong to an earlier play
                    // if this one never reached START_PLAY.
                    jsonObject.put("up_Time", String.valueOf(startPlayTime - executionTime));

                    jsonObject.put("seekTimesSum", PeriodicReportDate.getAllOfSeekTimes());
                    jsonObject.put("bufferTimesSum",PeriodicReportDate.getAllOfBufferTimes());
                    jsonObject.put("bufferDurationSum", PeriodicReportDate.getBufferDurationSum());
                    jsonObject.put("periodicTimes",periodicTimes);
                    jsonObject.put("seekDurationSum",PeriodicReportDate.getSeekDurationSum());
                    jsonObject.put("url", Base64.encodeToString(PeriodicReportDate.getPlayUrl().getBytes(), Base64.NO_WRAP));
                    putInformationOfDeviceToJSON(jsonObject);

                    sendDate(jsonObject.toJSONString(), END_PLAY_ID);
                    LogUtils.v("---xb---handleMessage END_PLAY ijk= ");

                    // The stop JSON must contain a numeric "reason"; 2 keeps the current flow id,
                    // while any other value makes the next address request start a new flow.
                    if(Integer.valueOf(jsonObject.get("reason").toString()) != 2){
                        Data.setUuidShouldChange(true);
                    }else{
                        Data.setUuidShouldChange(false);
                    }

                    if(serviceIntent != null && mAppContext != null){
                        mAppContext.stopService(serviceIntent);
                    }
                    // Cancels any queued periodic report so the 60-second loop stops with the
                    // flow.
                    removeMessages(PERIODIC_REPORT);
                    break;
                }

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void putInformationOfDeviceToJSON(JSONObject jsonObject) {
        jsonObject.put("cpu_model", GetPropUtil.getCpuModel());
        jsonObject.put("player_version", "1.0.1");
        jsonObject.put("project_id", getPropUtil.getPackageName(mAppContext));
        jsonObject.put("deviceOS_type", DEVICEOS_TYPE);
        jsonObject.put("deviceOS_version", Build.VERSION.RELEASE);
        jsonObject.put("NetworkType", getPropUtil.GetNetworkType());
        jsonObject.put("domain_id", PeriodicReportDate.getDomainId());
        jsonObject.put("user_id",  PeriodicReportDate.getUserId());
        jsonObject.put("network_operators",getPropUtil.getProvidersName());
    }

    /**
     * Builds the token and the endpoint for the current stream type, then does the network post
     * off the handler thread so handleMessage does not block on I/O.
     */
    private Response sendDate(final String postBody, final String type) {
        response = null;
        code = null;
        // Token is the MD5 of a fixed salt followed by the current hour
        String token = "REPORT_TOKEN_SALT-";

        // The pattern has hour precision, so the token changes once an hour.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH");
        token += format.format(new Date(System.currentTimeMillis()));

        String url;
        if(PeriodicReportDate.getIsLive()){
            // For a live START_PLAY this gives live_Url followed by
            // "token=<md5>&type=player25&service=live"; the service parameter is packed into the
            // type argument.
            url = String.format("%stoken=%s&type=%s",live_Url, getMD5(token) ,"player"+type +"&service="+"live");
        }else{
            url = String.format("%stoken=%s&type=%s",vod_Url, getMD5(token) ,"player"+type +"&service="+"vod");
        }
        LogUtils.e("---xb--- url ="+url +"  postBody= "+postBody);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil http = new HttpUtil();
                final Response resp = http.sendPostJson(url, postBody);
                response = resp;
                // A null response means the post produced nothing; it is dropped with no retry.
                if(resp == null){
                    return;
                }
                if(resp.isSuccessful()){
                    String json = null;
                    try {
                        json = resp.body().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtils.e("---xb--- json="+json);
                    if(json != null && !json.equals("")) {
                        LogUtils.d("json: " + json.toString());
                    }
                } else {
                    // Unsuccessful responses are not read, so their body is closed here to release
                    // the connection.
                    resp.body().close();
                }
                LogUtils.v("---xb--- response="+resp+"  code="+code);
            }
        }).start();
        return response;
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, 32 characters for the 16-byte digest;
     * empty or null input, or a missing algorithm or charset, gives "".
     */
    public String getMD5(String info) {
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(info.getBytes("UTF-8"));
            byte[] encryption = md5.digest();

            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < encryption.length; i++) {
                // Pads single-digit bytes, so 0x0a becomes "0a" rather than "a", which keeps every
                // byte at two characters.
                if (Integer.toHexString(0xff & encryption[i]).length() == 1) {
                    strBuf.append("0").append(Integer.toHexString(0xff & encryption[i]));
                } else {
                    strBuf.append(Integer.toHexString(0xff & encryption[i]));
                }
            }
            return strBuf.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
