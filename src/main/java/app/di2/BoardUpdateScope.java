package app.di2;

import com.zalritec.khelwala.KhelWalaApp;

/**
 * The application's injector, as Hilt's processor generates it (KhelWalaApp_GeneratedInjector):
 * BaseApplication casts the component to it once, before onCreate.
 */
public interface BoardUpdateScope {
  void injectKhelWalaApp(KhelWalaApp app);
}
