package com.pelvarix.ads;

import android.location.Location;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** @deprecated use com.evrerio.ads.VponAdRequest; WrapperUtil converts. */
@Deprecated
public class PelvarixAdRequest {
    public enum Gender {
        MALE, FEMALE, UNKNOWN
    }

    public enum PelvarixErrorCode {
        INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL, EXCEED_ENDURANCE
    }

    public Date birthday;
    public Gender gender = Gender.UNKNOWN;
    public Location location;
    public boolean autoRefresh;
    public Set<String> testDevices = new HashSet<>();
    public Set<String> keywords = new HashSet<>();

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public Set<String> getTestDevices() {
        return testDevices;
    }

    public void setTestDevices(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }
}
