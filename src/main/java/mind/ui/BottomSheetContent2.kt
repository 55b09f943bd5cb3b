/*
 * Renders the how-to sheet body inside the caller's Column: a fixed title, the instruction text
 * chosen by the MindInfo's howTo resource, and a full-width primary button. Pressing the button
 * sets the shared sheetVisible state to false, which the caller reads to decide whether to keep
 * showing the sheet.
 */
package mind.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

/**
 * Content of the how-to bottom sheet: title, the game's instructions and a button that closes the sheet.
 */
@Composable
fun ColumnScope.BottomSheetContent2(
	viewModelState: MindInfo,
	sheetVisible: MutableState<Boolean>,
) {
	val instructionTitle = stringResource(R.string.mind_instruction_title)
	Text(instructionTitle, color = AppColors.textPrimary, style = Typography.title)
	
	Spacer(modifier = Modifier.height(Spacing.small))
	
	val instruction = stringResource(viewModelState.howTo)
	Text(instruction, color = AppColors.textPrimary, style = Typography.body)
	
	Spacer(modifier = Modifier.height(Spacing.medium))
	
	val btnText = stringResource(R.string.mind_btn_got_it)
	// The click lambda is created once for this composition slot, so ChunkyButton gets the same
	// onClick on every recomposition; it writes to the sheetVisible it captured when first
	// composed.
	val swVisible = remember { { sheetVisible.value = false } }
	ChunkyButton(
		text = btnText,
		onClick = swVisible,
		modifier = Modifier.fillMaxWidth(),
		style = ButtonStyle.Primary
	)
	
	Spacer(modifier = Modifier.height(Spacing.medium))
}
