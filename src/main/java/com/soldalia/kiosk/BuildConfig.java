package com.soldalia.kiosk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.timedesk.kiosk";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
  public static final String API_BASE_URL="https://api.timedesk.example/api/v1/";
public static final String API_BASE_URL_EMULATOR="https://api.timedesk.example/api/v1/";
public static final String API_BASE_URL_LOCAL_NETWORK="https://api.timedesk.example/api/v1/";
public static final Boolean ENABLE_API_TESTING=false;
public static final String WEBAUTHN_RP_ID="timedesk.example";
public static final String WEBAUTHN_RP_NAME="TimeDesk";
}
