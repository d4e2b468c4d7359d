package com.ralvenia.client;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvenia.client";
  public static final String VERSION_NAME = "0.1.31-prod-v25";
  public static final int VERSION_CODE = 2026120505;

  public static final boolean ALLOW_SERVER_SELECTION = false;
  public static final boolean SHOW_STAGED_CITY_ART = true;
  public static final String HTTP_BASE_URL = "https://api.game.example";
  public static final String WS_BASE_URL = "wss://api.game.example";
  public static final String UI_CONTRACT = "hud-v2-four-way";
  public static final String SOURCE_COMMIT = "7ffc96f78bcd2117956eed0819f3f3081a492708";
  public static final String WORLD_CONTENT_COMMIT = "992ad2b0f75699ad66cda112221da4a4e4714736";
  public static final String FDROID_REPO_URL = "https://fdroid.game.example/fdroid/repo";
  public static final String PORTAL_ACCOUNT_URL = "https://game.example/account.html";
}
