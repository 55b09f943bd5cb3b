package provider;

/**
 * A provider of one binding of the app's component, as Dagger's generated code holds them
 * (app/di2's SwitchProvider and ViewModelFactory); a javax.inject Provider, so Hilt's view-model
 * map takes it as it is.
 */
public interface InstanceProvider extends javax.inject.Provider<Object> {
}
