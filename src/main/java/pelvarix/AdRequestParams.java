/*
 * Holds the settings a caller fills in before a request, through the setters and add methods or by
 * writing the public fields directly. The collections are final and built once, so their getters
 * hand out the live set, map or list, and changes made through them change this object. Keywords
 * and test devices keep the order of first insertion and drop duplicates. Both tag ints start at
 * -1, meaning not set.
 */
package pelvarix;

import android.location.Location;
import android.view.View;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.pojo.VponObstructView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What an ad request carries besides the ad unit: targeting, content and consent values.
 * Tags are -1 until set.
 */
public final class AdRequestParams {
    public Date birthday;
    /**
     * Defaults to UNSPECIFIED rather than null, so a reader always gets an enum value unless null
     * is set explicitly.
     */
    public VponAdRequest.Gender gender = VponAdRequest.Gender.UNSPECIFIED;
    public Location location;
    public boolean autoRefresh;
    /**
     * A LinkedHashSet: adding "news", "sport", "news" keeps two entries, in the order "news",
     * "sport".
     */
    public final Set<String> keywords = new LinkedHashSet<>();
    public final Set<String> testDevices = new LinkedHashSet<>();
    public String contentUrl;
    public final HashMap<String, Object> contentData = new HashMap<>();
    public String maxAdContentRating;
    /**
     * -1 means not set; any other int is stored as given, with no range check.
     */
    public int tagForUnderAgeOfConsent = -1;
    public int tagForChildDirectedTreatment = -1;
    public final List<VponObstructView> friendlyObstructions = new ArrayList<>();

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public VponAdRequest.Gender getGender() {
        return gender;
    }

    public void setGender(VponAdRequest.Gender gender) {
        this.gender = gender;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Returns the live set, not a copy, so adding to it is the same as calling addKeyword.
     */
    public Set<String> getKeywords() {
        return keywords;
    }

    public void addKeyword(String keyword) {
        keywords.add(keyword);
    }

    /**
     * Merges into the existing keywords instead of replacing them; a null set throws from addAll.
     */
    public void addKeywords(Set<String> keywords) {
        this.keywords.addAll(keywords);
    }

    public Set<String> getTestDevices() {
        return testDevices;
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public void addTestDevices(Set<String> deviceIds) {
        testDevices.addAll(deviceIds);
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public HashMap<String, Object> getContentData() {
        return contentData;
    }

    public void addContentData(String key, Object value) {
        contentData.put(key, value);
    }

    /**
     * Replaces every entry: with {a=1} held, passing {b=2} leaves only {b=2}.
     */
    public void setContentData(HashMap<String, Object> data) {
        contentData.clear();
        contentData.putAll(data);
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public void setMaxAdContentRating(String rating) {
        maxAdContentRating = rating;
    }

    public int getTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    public void setTagForUnderAgeOfConsent(int tag) {
        tagForUnderAgeOfConsent = tag;
    }

    public int getTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    /**
     * Stores the tag as given; passing -1 returns it to not set.
     */
    public void tagForChildDirectedTreatment(int tag) {
        tagForChildDirectedTreatment = tag;
    }

    public List<VponObstructView> getFriendlyObstructions() {
        return friendlyObstructions;
    }

    /**
     * Each call appends a new VponObstructView, so adding the same view twice gives two entries.
     */
    public void addFriendlyObstruction(View view, VponAdRequest.FriendlyObstructionPurpose purpose, String reason) {
        friendlyObstructions.add(new VponObstructView(view, purpose, reason));
    }
}
