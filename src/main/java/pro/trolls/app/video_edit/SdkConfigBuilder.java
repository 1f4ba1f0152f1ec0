/*
 * Builds the SdkService the editor starts with: a UI configuration pointing all eight resource
 * lists at one address, paired with a default export configuration.
 */
package pro.trolls.app.video_edit;

import com.rd.veuisdk.manager.ExportConfiguration;
import com.rd.veuisdk.manager.SdkService;
import com.rd.veuisdk.manager.UIConfiguration;

import pro.trolls.app.video_edit.dialog.ConfigData;

/**
 * The editor configuration the app starts the SDK with: every resource list (music, sounds, filters, effects,
 * stickers, fonts) is asked of the resource server at ConfigData's data address.
 */
public class SdkConfigBuilder {
    /**
     * A fresh ConfigData, so dataUrl is its default; settings saved in the hub's dialogs never
     * reach this builder.
     */
    private final ConfigData configData = new ConfigData();

    public SdkService build() {
        UIConfiguration uiConfig = new UIConfiguration();
        uiConfig.musicUrl = configData.dataUrl;
        uiConfig.cloudMusicUrl = configData.dataUrl;
        uiConfig.soundTypeUrl = configData.dataUrl;
        uiConfig.soundUrl = configData.dataUrl;
        uiConfig.stickerUrl = configData.dataUrl;
        uiConfig.fontUrl = configData.dataUrl;
        uiConfig.filterUrl = configData.dataUrl;
        uiConfig.effectUrl = configData.dataUrl;
        // Each call builds a new service from scratch.
        return new SdkService(uiConfig, new ExportConfiguration());
    }
}
