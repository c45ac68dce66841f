package com.soldalia.kiosk;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int accent = 2131099673;

    public static int black = 2131099683;

    public static int black_transparent = 2131099684;

    public static int error = 2131099752;

    public static int gray = 2131099757;

    public static int light_gray = 2131099760;

    public static int primary = 2131100414;

    public static int primary_dark = 2131100415;

    public static int success = 2131100430;

    public static int warning = 2131100439;

    public static int white = 2131100440;
  }

  public static final class drawable {
    private drawable() {}

    public static int circle_gray = 2131230849;

    public static int circle_green = 2131230850;

    public static int circle_red = 2131230851;

    public static int circle_yellow = 2131230852;

    public static int ic_camera = 2131230888;
  }

  public static final class id {
    private id() {}

    public static int actionOverlay = 2131296306;

    public static int app_subtitle = 2131296339;

    public static int app_title = 2131296340;

    public static int app_version = 2131296341;

    public static int cancelButton = 2131296363;

    public static int captureButton = 2131296365;

    public static int clock_in_button = 2131296382;

    public static int clock_in_time = 2131296383;

    public static int clock_in_time_container = 2131296384;

    public static int clock_out_button = 2131296385;

    public static int continueButton = 2131296397;

    public static int countdownText = 2131296401;

    public static int current_site_distance = 2131296405;

    public static int current_site_name = 2131296406;

    public static int current_status = 2131296407;

    public static int daily_hours = 2131296411;

    public static int debug_location_text = 2131296414;

    public static int debug_site_text = 2131296415;

    public static int email_input = 2131296452;

    public static int email_input_layout = 2131296453;

    public static int employeeIdOverlay = 2131296455;

    public static int employeeNameOverlay = 2131296456;

    public static int employee_id = 2131296457;

    public static int footer_text = 2131296485;

    public static int get_location_button = 2131296490;

    public static int instructionsText = 2131296517;

    public static int loading_indicator = 2131296536;

    public static int login_button = 2131296537;

    public static int login_card = 2131296538;

    public static int logout_button = 2131296539;

    public static int password_input = 2131296644;

    public static int password_input_layout = 2131296645;

    public static int previewView = 2131296657;

    public static int progressBar = 2131296658;

    public static int progress_bar = 2131296659;

    public static int recent_activity_text = 2131296664;

    public static int refresh_site_button = 2131296666;

    public static int register_button = 2131296667;

    public static int site_status_indicator = 2131296706;

    public static int site_validation_message = 2131296707;

    public static int skipButton = 2131296708;

    public static int statusText = 2131296735;

    public static int status_text = 2131296736;

    public static int topOverlay = 2131296778;

    public static int user_name = 2131296794;

    public static int view_history_button = 2131296796;

    public static int welcome_text = 2131296805;
  }

  public static final class layout {
    private layout() {}

    public static int activity_dashboard = 2131492892;

    public static int activity_login = 2131492893;

    public static int activity_login_simple = 2131492894;

    public static int activity_photo_capture = 2131492895;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131755036;

    public static int app_subtitle = 2131755037;

    public static int app_version = 2131755038;

    public static int multi_tenant_version = 2131755195;

    public static int organization_loading = 2131755196;

    public static int organization_not_available = 2131755197;
  }

  public static final class style {
    private style() {}

    public static int Theme_SoldaLia = 2131821169;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2131951616;
  }
}
