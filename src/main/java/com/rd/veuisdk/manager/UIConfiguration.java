/*
 * Public fields the host fills in before the editor runs, read directly by the screens. For
 * example, SubtitleFragment hands fontUrl to FontListController.
 */
package com.rd.veuisdk.manager;

import com.rd.veuisdk.model.CloudAuthorizationInfo;

/**
 * What the app sets for the editor's screens: the resource lists' addresses and the album's rules.
 */
public class UIConfiguration {
    /**
     * Resource lists (AppDataLoader's base address, asked by type).
     */
    public String musicUrl;
    public String newMusicUrl;
    public String cloudMusicUrl;
    public String newCloudMusicUrl;
    public String soundTypeUrl;
    public String soundUrl;
    public String stickerUrl;
    /**
     * Passed to the font grid; SubtitleFragment passes null instead when no UI configuration
     * exists.
     */
    public String fontUrl;
    /**
     * AE template list (type "template").
     */
    public String aeTemplateUrl;
    /**
     * Lookup filters (type "filter"), the special effects' types and the special effects.
     */
    public String filterUrl;
    public String effectTypeUrl;
    public String effectUrl;
    /**
     * Voice-over panel layout passed on to the music panel.
     */
    public int voiceLayoutTpye = 0;
    public boolean enableLocalMusic = true;
    /**
     * Cloud music's authorization shown by the music picker.
     */
    public CloudAuthorizationInfo mCloudAuthorizationInfo;
    /**
     * Pictures and videos that may be picked for one edit; 0 or less means no limit.
     */
    public int mediaCountLimit = 0;
    /**
     * Picking goes through the app's own album instead of the editor's gallery.
     */
    public boolean useCustomAlbum = false;
    /**
     * This class has no setter for it, so it starts false and is read through isHideDubbing.
     */
    private boolean hideDubbing = false;

    public boolean isHideDubbing() {
        return hideDubbing;
    }
}
