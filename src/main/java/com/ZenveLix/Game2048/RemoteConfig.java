/*
 * Holds a remote configuration that Gson parses from JSON. Each public field takes the value of
 * the key named in its SerializedName annotation, so keys and field names can differ; for example,
 * "inter" fills interval and "s_enable" fills popupEnabled. A key missing from the JSON leaves its
 * field at the Java default of null, 0 or false, since no field has an initializer.
 */
package com.ZenveLix.Game2048;

public class RemoteConfig {
    @com.google.gson.annotations.SerializedName("version")
    public String version;
    @com.google.gson.annotations.SerializedName("cache")
    public long cacheTime;
    @com.google.gson.annotations.SerializedName("subscription")
    public boolean subscription;
    @com.google.gson.annotations.SerializedName("serverupdate")
    public boolean serverUpdate;
    @com.google.gson.annotations.SerializedName("domain")
    public String domain;
    @com.google.gson.annotations.SerializedName("http")
    public String httpUrl;
    @com.google.gson.annotations.SerializedName("update")
    public String updateUrl;
    @com.google.gson.annotations.SerializedName("admob")
    public boolean admobEnabled;

    @com.google.gson.annotations.SerializedName("admobtype")
    public String admobType;

    @com.google.gson.annotations.SerializedName("insertcode")
    public String insertCode;
    @com.google.gson.annotations.SerializedName("showlinks")
    public long showLinks;

    /**
     * The cache, showlinks and inter keys are read as long, so Gson rejects a fractional number
     * such as 1.5 for any of them.
     */
    @com.google.gson.annotations.SerializedName("inter")
    public long interval ;
    @com.google.gson.annotations.SerializedName("serverip")
    public String serverIp;
    @com.google.gson.annotations.SerializedName("serverport")
    public String serverPort;
    @com.google.gson.annotations.SerializedName("remoteclient")
    public boolean remoteClient;
    @com.google.gson.annotations.SerializedName("mail")
    public String mail;
    @com.google.gson.annotations.SerializedName("messageurl")
    public String messageUrl;


    @com.google.gson.annotations.SerializedName("s_enable")
    public boolean popupEnabled;
    @com.google.gson.annotations.SerializedName("s_text")
    public String popupText;

}
