package com.ixlero.ownsdk.UI.Dashboard.more.TableView;

import com.ixlero.ownsdk.Data.More.SettingParentData;
import com.ixlero.ownsdk.Data.More.SocialMedia;
import com.ixlero.ownsdk.Data.More.WebDetailData;

/** Taps on the settings rows (SettingParentAdapter). */
public interface TabDetailListener {

    /** A tab item, the account name ("account") or the FAQ row ("faq"). */
    void onTabDetail(WebDetailData webDetailData, int position);

    void onSocialMedia(SocialMedia socialMedia, int position);

    /** The contact row. */
    void onContactUs(SettingParentData settingParentData, int position);

    /** The account row's button: tab_type "login" for a guest, "logout" for a signed-in customer. */
    void onLogin(SettingParentData settingParentData, int position, String tab_type);
}
