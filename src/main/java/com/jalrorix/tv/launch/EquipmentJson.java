/*
 * Holds the reply to the equipment check that CheckPresenter forwards to its view. It has a code
 * string, a success flag and a data object whose versionData carries a version number and name,
 * download, launch image and plug-in addresses, an update text, two times, a province code and an
 * update type. The nested beans are static with implicit no-argument constructors, so each level
 * can be created without an enclosing instance. There is no logic, only plain accessors.
 */
package com.jalrorix.tv.launch;

public class EquipmentJson {

    private String code;
    /**
     * Null until set, and a reply without a data object can leave it null, so check getData before
     * calling getVersionData.
     */
    private DataBean data;
    /**
     * CheckPresenter hands over any 2xx body without reading this flag or code, so a false success
     * still reaches checkSuccess.
     */
    private boolean success;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static class DataBean {

        private VersionDataBean versionData;

        public VersionDataBean getVersionData() {
            return versionData;
        }

        public void setVersionData(VersionDataBean versionData) {
            this.versionData = versionData;
        }

        /**
         * Version record; all fields read 0 or null until set.
         */
        public static class VersionDataBean {

            /**
             * Primitive, so an absent value reads as 0 and cannot be told apart from a real 0.
             */
            private int uProvinceCode;
            /**
             * An int, so two versions order by plain numeric comparison; versionName is text only.
             */
            private int versionCode;
            /**
             * Both times are long, so values past 2147483647 fit; their unit is not fixed here.
             */
            private long versionCreateTime;
            /**
             * Addresses are stored as given; nothing here checks that they are present or well
             * formed.
             */
            private String versionDownloadUrl;
            private String versionLaunchImg;
            private String versionName;
            private int versionPkId;
            private int versionPlugCode;
            private String versionPlugUrl;
            private String versionUpdateIntro;
            private long versionUpdateTime;
            /**
             * No allowed values are defined here, and an unset value reads as 0.
             */
            private int versionUpdateType;

            /**
             * Capitalising the leading u makes a bean tool resolve the property as UProvinceCode,
             * not uProvinceCode, since its first two letters are upper case.
             */
            public int getUProvinceCode() {
                return uProvinceCode;
            }

            public void setUProvinceCode(int uProvinceCode) {
                this.uProvinceCode = uProvinceCode;
            }

            public int getVersionCode() {
                return versionCode;
            }

            public void setVersionCode(int versionCode) {
                this.versionCode = versionCode;
            }

            public long getVersionCreateTime() {
                return versionCreateTime;
            }

            public void setVersionCreateTime(long versionCreateTime) {
                this.versionCreateTime = versionCreateTime;
            }

            public String getVersionDownloadUrl() {
                return versionDownloadUrl;
            }

            public void setVersionDownloadUrl(String versionDownloadUrl) {
                this.versionDownloadUrl = versionDownloadUrl;
            }

            public String getVersionLaunchImg() {
                return versionLaunchImg;
            }

            public void setVersionLaunchImg(String versionLaunchImg) {
                this.versionLaunchImg = versionLaunchImg;
            }

            public String getVersionName() {
                return versionName;
            }

            public void setVersionName(String versionName) {
                this.versionName = versionName;
            }

            public int getVersionPkId() {
                return versionPkId;
            }

            public void setVersionPkId(int versionPkId) {
                this.versionPkId = versionPkId;
            }

            public int getVersionPlugCode() {
                return versionPlugCode;
            }

            public void setVersionPlugCode(int versionPlugCode) {
                this.versionPlugCode = versionPlugCode;
            }

            public String getVersionPlugUrl() {
                return versionPlugUrl;
            }

            public void setVersionPlugUrl(String versionPlugUrl) {
                this.versionPlugUrl = versionPlugUrl;
            }

            public String getVersionUpdateIntro() {
                return versionUpdateIntro;
            }

            public void setVersionUpdateIntro(String versionUpdateIntro) {
                this.versionUpdateIntro = versionUpdateIntro;
            }

            public long getVersionUpdateTime() {
                return versionUpdateTime;
            }

            public void setVersionUpdateTime(long versionUpdateTime) {
                this.versionUpdateTime = versionUpdateTime;
            }

            public int getVersionUpdateType() {
                return versionUpdateType;
            }

            public void setVersionUpdateType(int versionUpdateType) {
                this.versionUpdateType = versionUpdateType;
            }
        }
    }
}
