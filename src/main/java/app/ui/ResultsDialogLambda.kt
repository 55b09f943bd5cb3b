package app.ui

import android.graphics.Typeface
import fonts.FontLoader

// Index 0 loads the regular typeface, 4 the bold one; 1 to 3 close the dialog and run a button action.
class ResultsDialogLambda(private val owner: ResultsDialog, private val index: Int) : () -> Any {
	override fun invoke(): Any = when (index) {
		// Any exception from the loader, or a null result, falls back to a platform typeface, so
		// the lazy value can always be cast to Typeface.
		0 -> { val activity = owner.activity; runCatching { FontLoader.load(2131230722, activity) }.getOrNull() ?: Typeface.DEFAULT }
		1->{ owner.dismissDialog(); owner.primaryAction.invoke(); Unit }
		2->{ owner.dismissDialog(); owner.secondaryAction!!.invoke(); Unit }
		3->{ owner.dismissDialog(); owner.primaryAction.invoke(); Unit }

		else -> { val activity = owner.activity; runCatching { FontLoader.load(2131230720, activity) }.getOrNull() ?: Typeface.DEFAULT_BOLD }

	}
}
