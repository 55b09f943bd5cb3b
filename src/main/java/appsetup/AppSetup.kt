package appsetup

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

/**
 * Starts Firebase for the application (push messages and their token go through it). No Firebase
 * project can be had here, so it starts on local placeholder options; nothing leaves the machine.
 */
object AppSetup {
    private val LOCAL_OPTIONS = FirebaseOptions.Builder()
        .setApplicationId("1:000000000000:android:0000000000000000")
        .setProjectId("khelwala-local")
        .setApiKey("local-placeholder")
        .build()

    fun initialize(context: Context) {
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context, LOCAL_OPTIONS)
    }
}
