package com.example.nativefullscreen;

public final class R {

  private R() {}

  public static final class dimen {
    public static int activity_horizontal_margin = 0x7f070051;
    public static int activity_vertical_margin = 0x7f070052;

    private dimen() {}
  }

  public static final class drawable {
    public static int bg_circle = 0x7f0800b8;
    public static int bg_cta_button = 0x7f0800b9;
    public static int bg_pill_open_store = 0x7f0800ba;
    public static int btn_close_ads = 0x7f0800c5;
    public static int rounded_corner = 0x7f080300;

    private drawable() {}
  }

  public static final class id {
    public static int ad_app_icon = 0x7f0a0049;
    public static int ad_badge = 0x7f0a004b;
    public static int ad_body = 0x7f0a004c;
    public static int ad_call_to_action = 0x7f0a004d;
    public static int ad_headline = 0x7f0a0052;
    public static int ad_media = 0x7f0a0056;
    public static int ad_ui_container = 0x7f0a0059;
    public static int btn_close = 0x7f0a00a3;
    public static int btn_open_store = 0x7f0a00a4;
    public static int ll_text_container = 0x7f0a01dc;
    public static int native_ad_root = 0x7f0a031d;
    public static int native_ad_view_fullscreen = 0x7f0a0320;
    public static int tv_countdown = 0x7f0a0401;

    private id() {}
  }

  public static final class layout {
    public static int fullscreen_native_ad = 0x7f0d005c;
    public static int native_ad = 0x7f0d00fa;

    private layout() {}
  }

  public static final class string {
    public static int ad_attribution = 0x7f130021;
    public static int app_name = 0x7f130023;
    public static int load_ad = 0x7f130111;
    public static int more_menu = 0x7f130198;
    public static int privacy_settings = 0x7f1301f0;
    public static int show_ad = 0x7f130200;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f14000c;
    public static int AppTheme_AdAttribution = 0x7f14000d;

    private style() {}
  }
}
