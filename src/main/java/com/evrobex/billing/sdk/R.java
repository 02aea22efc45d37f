package com.evrobex.billing.sdk;

public final class R {
  private R() {}

  public static final class bool {
    public static final int dialog_wallet_install_has_image = 2131427335;

    private bool() {
    }
  }

  public static final class color {
    public static final int btn_end_gradient_color = 2131296358;

    public static final int btn_start_gradient_color = 2131296359;

    public static final int dialog_wallet_install_download_button_text_color = 2131296360;

    public static final int transparent = 2131296361;

    public static final int white = 2131296362;

    private color() {
    }
  }

  public static final class drawable {
    public static final int background_card = 2130837652;

    public static final int dialog_wallet_install_download_button_background = 2130837653;

    public static final int dialog_wallet_install_empty_image = 2130837654;

    public static final int dialog_wallet_install_graphic = 2130837655;

    public static final int dialog_wallet_install_icon = 2130837656;

    public static final int dialog_wallet_install_parent_background = 2130837657;

    public static final int dialog_wallet_install_shape_color_normal = 2130837658;

    public static final int dialog_wallet_install_shape_color_pressed = 2130837659;

    public static final int gradient_progress = 2130837660;

    private drawable() {
    }
  }

  public static final class id {
    public static final int dialog_wallet_install_button_cancel = 2131230988;

    public static final int dialog_wallet_install_button_download = 2131230989;

    public static final int dialog_wallet_install_image_graphic = 2131230990;

    public static final int dialog_wallet_install_image_icon = 2131230991;

    public static final int dialog_wallet_install_text_message = 2131230992;

    public static final int loading_dialog_install = 2130903089;

    public static final int progressBar = 2131230994;

    private id() {
    }
  }

  public static final class layout {
    public static final int install_dialog_activity = 2130903088;

    public static final int loading_dialog_install = 2130903089;

    public static final int wallet_install_dialog = 2130903090;

    private layout() {
    }
  }

  public static final class string {
    public static final int app_wallet_install = 2131165280;

    public static final int app_wallet_install_wallet_from_ads = 2131165281;

    public static final int app_wallet_install_wallet_from_iab = 2131165282;

    public static final int app_wallet_skip = 2131165283;

    public static final int app_wallet_wallet_missing = 2131165284;

    private string() {
    }
  }
}
