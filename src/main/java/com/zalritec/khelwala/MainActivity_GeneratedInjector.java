package com.zalritec.khelwala;

/** Sets MainActivity's @Inject fields, as Hilt's processor generates it (app/di2's ActivityComponentImpl). */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity activity);
}
