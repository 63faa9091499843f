/*
 * Holds one game's settings as public mutable fields that other code reads directly, such as the
 * help and archive page links, key bindings, combos and cheats. The link setters build a full URL
 * by appending an id to the fixed subject-detail base, and they log the change.
 */
package com.valranex.app.config;

import android.net.Uri;

import com.valranex.app.k.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppConfig {

    public static final String SUBJECT_DETAIL_URL = "http://api.forum.example/api/v3/forum/subjectDetail/";
    public String romName;
    public String title;
    public String qqGroup = "123456789";
    /**
     * The int id is appended by string concatenation, so the default is the base URL followed by
     * 233696; calling setHelpId("233696") gives the same value.
     */
    public String helpUrl = SUBJECT_DETAIL_URL + 233696;
    public String archiveUrl = SUBJECT_DETAIL_URL + 233690;
    public String helpText = "“X”为A/B键的组合，功能：跳跃；“Y”为ABC键的组合，功能：跳跃扫射。";
    public int showTime = 8;
    public Uri gameUri;
    public File cacheFile;
    public String fileName;
    public String path;
    public List<KeyBinding> keyBindings = new ArrayList<KeyBinding>();
    public List<KeyCombo> combos = new ArrayList<KeyCombo>();
    public List<CheatItem> cheats = new ArrayList<CheatItem>();

    public void setQQGroup(String qq) {
        qqGroup = qq;
        Logger.log("setQQGroup", qq);
    }

    public void setHelpId(String id) {
        helpUrl = SUBJECT_DETAIL_URL + id;
        Logger.log("setHelpId", id);
        Logger.log("setArchiveId", helpUrl);
    }

    public void setArchiveId(String id) {
        archiveUrl = SUBJECT_DETAIL_URL + id;
        Logger.log("setArchiveId", id);
        Logger.log("setArchiveId", archiveUrl);
    }
}
