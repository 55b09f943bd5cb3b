package com.zalritec.khelwala;

/**
 * The build's constants, as Android's build would generate them: the links the account screen
 * opens (placeholder hosts).
 */
public final class BuildConfig {
  public static final String PRIVACY_URL = "https://khelwala.example/privacy";
  public static final String TERMS_URL = "https://khelwala.example/terms";
  public static final String WEBSITE_URL = "https://khelwala.example";
  public static final String PUBLISHER_STUDIO_URL = "https://studio.example";

  private BuildConfig() {}
}
