/*
 * Describes a device for JSON exchange: Gson maps its five string fields to the names in
 * SerializedName, and equals and hashCode compare all five. create fills OS release, app
 * versionName, Instance ID and the given token; deviceType stays null unless set separately, and
 * toJson omits null fields by default, so that key is then absent from the JSON.
 */
package it.seat.pusho.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class Device {

    private static final Gson GSON = new GsonBuilder()
            .create();

    @SerializedName("osVersion")
    private String osVersion;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("deviceType")
    private String deviceType;

    @SerializedName("token")
    private String token;

    @SerializedName("uuid")
    private String uuid;

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Throws NameNotFoundException if the package lookup fails; flag 0 asks only for basic package
     * info, which includes versionName.
     */
    public static Device create(Context ctx, String token) throws PackageManager.NameNotFoundException {
        Device device = new Device();
        device.setOsVersion(Build.VERSION.RELEASE);

        PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        String appVersion = pInfo.versionName;

        device.setAppVersion(appVersion);

        String uuid = InstanceID.getInstance(ctx).getId();

        device.setUuid(uuid);
        device.setToken(token);

        return device;
    }

    public static String toJson(Device device) {
        return GSON.toJson(device);
    }

    /**
     * Returns null for null or empty input, as Gson does; fields missing from the JSON stay null.
     */
    public static Device fromJson(String json) {
        return GSON.fromJson(json, Device.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Any object that is not a Device, including null, is unequal.
        if (o instanceof Device) {
            Device two = (Device) o;

            // Each field check treats two nulls as equal and null against a value as unequal.
            if (getOsVersion() != null ? !getOsVersion().equals(two.getOsVersion()) : two.getOsVersion() != null)
                return false;

            if (getAppVersion() != null ? !getAppVersion().equals(two.getAppVersion()) : two.getAppVersion() != null)
                return false;

            if (getDeviceType() != null ? !getDeviceType().equals(two.getDeviceType()) : two.getDeviceType() != null)
                return false;

            if (getToken() != null ? !getToken().equals(two.getToken()) : two.getToken() != null) return false;
            return getUuid() != null ? getUuid().equals(two.getUuid()) : two.getUuid() == null;

        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields with multiplier 31 and 0 for null, so equal devices hash
        // equally; e.g. all fields null gives 0.
        int result = getOsVersion() != null ? getOsVersion().hashCode() : 0;
        result = 31 * result + (getAppVersion() != null ? getAppVersion().hashCode() : 0);
        result = 31 * result + (getDeviceType() != null ? getDeviceType().hashCode() : 0);
        result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
        result = 31 * result + (getUuid() != null ? getUuid().hashCode() : 0);
        return result;
    }
}
