package app.di2

import androidx.compose.runtime.Composable
import app.navigation.navHost

/** Shows the navigation host with both arguments left null. */
internal val ContentLambda: @Composable () -> Unit = { navHost() }
