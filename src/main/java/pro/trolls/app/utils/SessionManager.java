/*
 * Stores session and settings values as key-value pairs in one private SharedPreferences file,
 * with a getter and a setter per key. Getters fall back to a per-key default (null, false, 1,
 * "no_location" or a built-in value) when a key was never written. Setters, except setUserId,
 * write through a static editor that each constructor call replaces, and every setter commits at
 * once. Lists are kept as comma-joined strings and split back on reading, and UserSettings is
 * spread over six string keys. The static setSentTokenToServer needs an instance to have been
 * built first.
 */
package pro.trolls.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import app.models.user.settings.UserSettings;

public class SessionManager {

    /**
     * The read side of the same file the editors write to; getters see a committed value as soon
     * as commit returns.
     */
    private SharedPreferences preferences;

    /**
     * The only key held in a constant; every other key is a literal that its getter and setter
     * must spell identically.
     */
    private static final String FRIENDS_PHONE = "friends_phone";

    // Shared preferences editor
    public static SharedPreferences.Editor editor;


    public SessionManager(Context context) {
        // 0 is the value of Context.MODE_PRIVATE, so only this app can open the file.
        int PRIVATE_MODE = 0;
        String PREF_NAME = "PREF_NAME";
        preferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // Overwrites the static editor shared by all instances, so setters on an older instance
        // write through the newest one; since the file name is fixed, they all reach the same
        // file.
        editor = preferences.edit();
    }

    public void setUserId(String user_id) {
        SharedPreferences prefs = preferences;
        SharedPreferences.Editor editor = prefs.edit();
        // Uses a local editor instead of the shared one; commit writes synchronously on the
        // calling thread, as in every other setter here.
        editor.putString("user_id", user_id);
        // commit changes
        editor.commit();
    }



    /**
     * Defaults to 1 until setAdVersion stores a value; getServerVersion uses the same default.
     */
    public int getAdVersion() {
        return preferences.getInt("adVersion", 1);
    }

    public void setFriendUserId(String friend_user_id) {
        editor.putString("friend_user_id", friend_user_id);
        editor.commit();
    }

    public void setFriendsPhone(String friendsPhone) {
        editor.putString(FRIENDS_PHONE, friendsPhone);
        editor.commit();
    }

    public String getApiKey() {
        return preferences.getString("API_KEY", null);
    }
    /** A user is logged in once verification has stored the API key the backend issued. */
    public boolean isLoggedIn() {
        return getApiKey() != null;
    }

    public String getUserId() {
        return preferences.getString("user_id", null);
    }

    public String getName() {
        return preferences.getString("name", null);
    }

    public String getProfileImage() {
        return preferences.getString("profile_image", null);
    }

    /**
     * Puts a comma after each item, so [a, b] is saved as "a,b," and an empty list as ""; an item
     * that contains a comma comes back as two items.
     */
    public void setShareAppListUpload(ArrayList<String> shareAppListUpload) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < shareAppListUpload.size(); i++) {
            strBuilder.append(shareAppListUpload.get(i));
            strBuilder.append(",");
        }
        editor.putString("shareAppListUpload", strBuilder.toString());
        editor.commit();
    }


    public void setShareAppListNameUpload(ArrayList<String> shareAppListNameUpload) {

        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < shareAppListNameUpload.size(); i++) {
            strBuilder.append(shareAppListNameUpload.get(i));
            strBuilder.append(",");
        }
        editor.putString("shareAppListNameUpload", strBuilder.toString());
        editor.commit();
    }

    /**
     * split drops trailing empty strings, so "a,b," reads back as [a, b]; a missing key gives an
     * empty list, but a stored "" gives a list holding one empty string.
     */
    public ArrayList<String> getShareAppListUpload() {
        String itmStr = preferences.getString("shareAppListUpload", null);
        ArrayList<String> itmArr = new ArrayList<>();
        Log.e("MultiContactPicker", "shareAppList " + itmArr);
        if (itmStr != null) {
            itmArr = new ArrayList<>(Arrays.asList(itmStr.split(",")));
        }
        return itmArr;
    }

    /**
     * Same format and empty-value behaviour as getShareAppListUpload, under its own key.
     */
    public ArrayList<String> getShareAppListNameUpload() {
        String itmStr = preferences.getString("shareAppListNameUpload", null);
        ArrayList<String> itmArr = new ArrayList<>();
        Log.e("MultiContactPicker", "shareAppListNAme " + itmArr);
        if (itmStr != null) {
            itmArr = new ArrayList<>(Arrays.asList(itmStr.split(",")));
        }
        return itmArr;
    }


    public void setScreenRatio(float screenRatio) {
        editor.putFloat("screenRatio", screenRatio);
        editor.commit();
    }

    /**
     * Defaults to 1 when no ratio has been stored.
     */
    public float getScreenRatio() {
        return preferences.getFloat("screenRatio", 1);
    }

    public void setLocationCountry(String locationCountry) {
        editor.putString("locationCountry", locationCountry);
        editor.commit();
    }

    /**
     * The three location getters default to the marker "no_location" rather than null, so callers
     * get a non-null string even before any location is saved.
     */
    public String getLocationCountry() {
        return preferences.getString("locationCountry", "no_location");
    }

    public void setLocationCity(String locationCity) {
        editor.putString("locationCity", locationCity);
        editor.commit();
    }

    public void setAdLink(String link) {
        editor.putString("adLink", link);
        editor.commit();
    }

    public String getAdLink() {
        return preferences.getString("adLink", null);
    }

    public String getLocationCity() {
        return preferences.getString("locationCity", "no_location");
    }

    public void setServerIp(String serverIp) {
        editor.putString("serverIp", serverIp);
        editor.commit();
    }

    /**
     * Falls back to a built-in endpoint until setServerIp stores another.
     */
    public String getServerIp() {
        return preferences.getString("serverIp", "http://203.0.113.10/api/v1/index.php");
    }

    /**
     * Being static, this writes through the editor left by the latest constructor; if no
     * SessionManager exists yet, the editor is null and the call throws NullPointerException.
     */
    public static void setSentTokenToServer(boolean sentTokenToServer) {
        editor.putBoolean("sentTokenToServer", sentTokenToServer);
        editor.commit();
    }

    public void setProfileImage(String profileImage) {
        editor.putString("profile_image", profileImage);
        editor.commit();
    }

    public void setName(String name) {
        editor.putString("name", name);
        editor.commit();
    }

    public void setVerifiedPhone(String verified_phone) {
        editor.putString("verified_phone", verified_phone);
        editor.commit();
    }

    public void setForceUpdate(boolean IsForceUpdate) {
        editor.putBoolean("IsForceUpdate", IsForceUpdate);
        editor.commit();
    }

    public void setWaitingForSms(boolean IsWaitingForSms) {
        editor.putBoolean("IsWaitingForSms", IsWaitingForSms);
        editor.commit();
    }

    public void setAdUpdateAvailable(boolean isAdUpdateAvailable) {
        editor.putBoolean("isAdUpdateAvailable", isAdUpdateAvailable);
        editor.commit();
    }

    public String getPoolId() {
        return preferences.getString("pool_id", null);
    }

    public void setPoolId(String poolId) {
        editor.putString("pool_id", poolId);
        editor.commit();
    }

    public void setServerVersion(int serverVersion) {
        editor.putInt("serverVersion", serverVersion);
        editor.commit();
    }

    public void setNextDisplayed(boolean isNextDisplayed) {
        editor.putBoolean("isNextDisplayed", isNextDisplayed);
        editor.commit();
    }

    public boolean isNextDisplayed() {
        return preferences.getBoolean("isNextDisplayed", false);
    }

    public boolean isCreatePostDisplayed() {
        return preferences.getBoolean("isCreatePostDisplayed", false);
    }

    public int getServerVersion() {
        return preferences.getInt("serverVersion", 1);
    }

    public void setNewDownload(boolean new_download) {
        editor.putBoolean("new_download", new_download);
        editor.commit();
    }

    public boolean isAdUpdateAvailable() {
        return preferences.getBoolean("isAdUpdateAvailable", false);
    }

    public boolean isWaitingForSms() {
        return preferences.getBoolean("IsWaitingForSms", false);
    }

    public void setAdVersion(int version) {
        editor.putInt("adVersion", version);
        editor.commit();
    }

    /**
     * Writes all six fields in one commit; a null field value is stored via putString(null), which
     * removes that key.
     */
    public void setUserSettings(UserSettings userSettings) {
        editor.putString("user_settings_name", userSettings.getName());
        editor.putString("user_settings_description", userSettings.getDescription());
        editor.putString("user_settings_website", userSettings.getWebsite());
        editor.putString("user_settings_username", userSettings.getUsername());
        editor.putString("user_settings_email", userSettings.getEmail());
        editor.putString("user_settings_phone", userSettings.getPhone());
        editor.commit();
    }

    /**
     * Builds a new UserSettings on every call; each missing key reads as an empty string, so no
     * field comes back null.
     */
    public UserSettings getUserSettings() {
        UserSettings userSettings = new UserSettings();
        userSettings.setName(preferences.getString("user_settings_name", ""));
        userSettings.setDescription(preferences.getString("user_settings_description", ""));
        userSettings.setWebsite(preferences.getString("user_settings_website",""));
        userSettings.setUsername(preferences.getString("user_settings_username", ""));
        userSettings.setEmail(preferences.getString("user_settings_email", ""));
        userSettings.setPhone(preferences.getString("user_settings_phone", ""));
        return userSettings;
    }

    public String getVerifiedPhone() {
        return preferences.getString("verified_phone", null);
    }

    public void setNewDownloadWithLocation(boolean new_download_with_location) {
        editor.putBoolean("new_download_with_location", new_download_with_location);
        editor.commit();
    }

    public void setPhone(String phone) {
        editor.putString("phone", phone);
        editor.commit();
    }

    public String getPhone() {
        return preferences.getString("phone", null);
    }

    /**
     * Decodes the string written by setSeenList, with the same trailing-comma and empty-string
     * rules as the share lists.
     */
    public ArrayList<String> getSeenList() {
        String itemStr = preferences.getString("seenList", null);
        ArrayList<String> itemArr = new ArrayList<>();
        if (itemStr != null) {
            itemArr = new ArrayList<>(Arrays.asList(itemStr.split(",")));
        }
        return itemArr;
    }

    public void setDoubleTapDisplayed(boolean isDoubleTapDisplayed) {
        editor.putBoolean("isDoubleTapDisplayed", isDoubleTapDisplayed);
        editor.commit();
    }

    public boolean isDoubleTapDisplayed() {
        return preferences.getBoolean("isDoubleTapDisplayed", false);
    }

    public void setAwsEndpoint(String aws_endpoint) {
        editor.putString("aws_endpoint", aws_endpoint);
        editor.commit();
    }

    /**
     * Falls back to a built-in endpoint until setAwsEndpoint stores another.
     */
    public String getAwsEndpoint() {
        return preferences.getString("aws_endpoint", "https://files.example");
    }

    public void setAccessKey(String access_key) {
        editor.putString("access_key", access_key);
        editor.commit();
    }

    /**
     * A non-null key makes isLoggedIn true; storing null removes the key, so isLoggedIn turns
     * false again.
     */
    public void setApiKey(String API_KEY) {
        editor.putString("API_KEY", API_KEY);
        editor.commit();
    }

    public void setSecretKey(String secret_key) {
        editor.putString("secret_key", secret_key);
        editor.commit();
    }

    public void setBucketName(String bucket_name) {
        editor.putString("bucket_name", bucket_name);
        editor.commit();
    }

    public String getAccessKey() {
        return preferences.getString("access_key", "lgVdiB79Vag+7DIkXSiULW+BZ4JL19eg05fje8n1qUM=]71Z8wSmdDCAVsp/gyLB7Ig==]i9GIj4WEHn3odyn19asflmVJhfho8qkiX+2Nha/xHE4=");
    }

    public String getSecretKey() {
        return preferences.getString("secret_key", "vtbVEpphBmlbE184yo7S5KBXHa/iKItt0GD+7MdM/9Q=]uUD+6737NBeikBPBbtzrGw==]hrN48T/Yr8+GLsu3XO44QZAMAKvImovACXLqd6zRgMBoUIw8CG5T3rTgs6jGxwPT");
    }


    /**
     * Falls back to a built-in bucket name until setBucketName stores another.
     */
    public String getBucketName() {
        return preferences.getString("bucket_name", "media-bucket");
    }

    public boolean isUpdateAvailable() {
        return preferences.getBoolean("isUpdateAvailable", false);
    }

    public void setUpdateAvailable(boolean isUpdateAvailable) {
        editor.putBoolean("isUpdateAvailable", isUpdateAvailable);
        editor.commit();
    }


    public String getFriendUserId() {
        return preferences.getString("friend_user_id", null);
    }

    public void setRegId(String regId) {
        editor.putString("reg_id", regId);
        editor.commit();
    }

    public String getRegId() {
        return preferences.getString("reg_id", null);
    }

    public void setLocationState(String locationState) {
        editor.putString("locationState", locationState);
        editor.commit();
    }

    public String getLocationState() {
        return preferences.getString("locationState", "no_location");
    }

    /**
     * Replaces the whole stored list, so adding one item means reading the list, appending to it
     * and writing all of it back.
     */
    public void setSeenList(ArrayList<String> seen) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < seen.size(); i++) {
            strBuilder.append(seen.get(i));
            strBuilder.append(",");
        }
        editor.putString("seenList", strBuilder.toString());
        editor.commit();
    }

    public boolean isNewDownload() {
        return preferences.getBoolean("new_download", false);
    }
    public boolean isNewDownloadWithLocation() {
        return preferences.getBoolean("new_download_with_location", false);
    }
    /**
     * Reads false until markVerified runs; nothing in this class writes false back, so the flag
     * stays set once it is set.
     */
    public boolean isVerified() {
        return preferences.getBoolean("isVerified", false);
    }

    /**
     * A one-way flag of the same kind, set only by markPlugged.
     */
    public boolean isPlugged() {
        return preferences.getBoolean("isPlugged", false);
    }

    /**
     * Like the other *Displayed flags, reads false until its setter stores true.
     */
    public boolean isFollowTapDisplayed() {
        return preferences.getBoolean("isFollowTapDisplayed", false);
    }

    public void setFollowTapDisplayed(boolean isFollowTapDisplayed) {
        editor.putBoolean("isFollowTapDisplayed", isFollowTapDisplayed);
        editor.commit();
    }

    public boolean isMuted() {
        return preferences.getBoolean("isMuted", false);
    }

    public void setSwipeDisplayed(boolean isSwipeDisplayed) {
        editor.putBoolean("isSwipeDisplayed", isSwipeDisplayed);
        editor.commit();
    }

    public void setCreatePostDisplayed(boolean isCreatePostDisplayed) {
        editor.putBoolean("isCreatePostDisplayed", isCreatePostDisplayed);
        editor.commit();
    }


    public boolean isSwipeDisplayed() {
        return preferences.getBoolean("isSwipeDisplayed", false);
    }

    /**
     * The boxed Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public void setMuted(Boolean isMuted) {
        editor.putBoolean("isMuted", isMuted);
        editor.commit();
    }

    public void markPlugged() {
        editor.putBoolean("isPlugged", true);
        editor.commit();
    }

    /**
     * Always stores true and commits immediately.
     */
    public void markVerified() {
        editor.putBoolean("isVerified", true);
        editor.commit();
    }


}
