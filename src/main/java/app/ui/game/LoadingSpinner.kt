package app.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.theme.Spacing
import com.zalritec.khelwala.R

/** The spinner of a screen that is getting ready (the snakes launcher), with the word "Loading…" under it. */
@Composable
fun LoadingSpinner(modifier: Modifier = Modifier, showLabel: Boolean = false) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
        KwSpinner()
        if (showLabel) Text(stringResource(R.string.khel_loading))
    }
}
