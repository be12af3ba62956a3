/*
 * Holds thirteen plain values, each with a getter and setter: a start and end time, an action
 * code, a port, two reserved strings, a platform id, series, video and identity ids, uCityCode,
 * uIp and uProvinceCode. No method checks the values or relates them to one another.
 */
package com.jalrorix.tv.model;

public class JsonMode {
    /**
     * Both times are long, and nothing orders them, so infoEndTime may be set before
     * infoStartTime.
     */
    private long infoEndTime;
    private long infoStartTime;
    private int receiveActionCode;
    private int receiveInfoPort;
    /**
     * Reserved strings are stored as given and stay null when unset.
     */
    private String receiveInfoReserved1;
    private String receiveInfoReserved2;
    private int receivePlatformSelfId;
    private String tSelfSeriesId;
    private String uCityCode;
    private String uIdentityId;
    private String uIp;
    private int uProvinceCode;
    private String vSelfVideoId;

    public long getInfoEndTime() {
        return infoEndTime;
    }

    public void setInfoEndTime(long infoEndTime) {
        this.infoEndTime = infoEndTime;
    }

    public long getInfoStartTime() {
        return infoStartTime;
    }

    public void setInfoStartTime(long infoStartTime) {
        this.infoStartTime = infoStartTime;
    }

    /**
     * Returns long though the field and setter are int, so the value is widened and always lies
     * within int range; for example, 7 comes back as 7L.
     */
    public long getReceiveActionCode() {
        return receiveActionCode;
    }

    public void setReceiveActionCode(int receiveActionCode) {
        this.receiveActionCode = receiveActionCode;
    }

    public int getReceiveInfoPort() {
        return receiveInfoPort;
    }

    public void setReceiveInfoPort(int receiveInfoPort) {
        this.receiveInfoPort = receiveInfoPort;
    }

    public String getReceiveInfoReserved1() {
        return receiveInfoReserved1;
    }

    public void setReceiveInfoReserved1(String receiveInfoReserved1) {
        this.receiveInfoReserved1 = receiveInfoReserved1;
    }

    public String getReceiveInfoReserved2() {
        return receiveInfoReserved2;
    }

    public void setReceiveInfoReserved2(String receiveInfoReserved2) {
        this.receiveInfoReserved2 = receiveInfoReserved2;
    }

    public int getReceivePlatformSelfId() {
        return receivePlatformSelfId;
    }

    public void setReceivePlatformSelfId(int receivePlatformSelfId) {
        this.receivePlatformSelfId = receivePlatformSelfId;
    }

    /**
     * With its leading letter capitalised, getTSelfSeriesId exposes the bean property
     * TSelfSeriesId, not tSelfSeriesId; the U and V accessors below follow the same rule.
     */
    public String getTSelfSeriesId() {
        return tSelfSeriesId;
    }

    public void setTSelfSeriesId(String tSelfSeriesId) {
        this.tSelfSeriesId = tSelfSeriesId;
    }

    public String getUCityCode() {
        return uCityCode;
    }

    public void setUCityCode(String uCityCode) {
        this.uCityCode = uCityCode;
    }

    public String getUIdentityId() {
        return uIdentityId;
    }

    public void setUIdentityId(String uIdentityId) {
        this.uIdentityId = uIdentityId;
    }

    public String getUIp() {
        return uIp;
    }

    public void setUIp(String uIp) {
        this.uIp = uIp;
    }

    public int getUProvinceCode() {
        return uProvinceCode;
    }

    public void setUProvinceCode(int uProvinceCode) {
        this.uProvinceCode = uProvinceCode;
    }

    public String getVSelfVideoId() {
        return vSelfVideoId;
    }

    public void setVSelfVideoId(String vSelfVideoId) {
        this.vSelfVideoId = vSelfVideoId;
    }
}
