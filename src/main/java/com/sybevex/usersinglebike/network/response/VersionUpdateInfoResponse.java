/*
 * Gson model of a version check reply. The data object holds download URL, description, force
 * flag, version code and name, id and two times, all as strings.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

public class VersionUpdateInfoResponse extends Response {

    public static class Data {

        /**
         * Keys are matched exactly as written, so these spellings must match the server's keys.
         */
        @SerializedName("versiohnUrl")
        public String versionUrl;

        @SerializedName("versiohnDesc")
        public String updateDesc;

        @SerializedName("isforce")
        public String isForce;

        public String versionCode;

        public String versionName;

        public String versionId;

        public String createTime;

        public String updateTime;

    }

    @SerializedName("data")
    public Data data;
}
