/*
 * Sets up the app's two font families and the text styles built on them. AppFonts loads one font
 * resource per family, and Typography first defines a scale of full TextStyle values, then roles
 * that mostly point at a scale entry. Restyling a scale entry such as bodySmall therefore changes
 * every role that names it, from rowSubtitle to shareStyle. All values are created once, when each
 * object is first accessed.
 */
package app.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.zalritec.khelwala.R

/** The app's font families, the same two fonts the game screens load (see Assets). */
object AppFonts {
    /** Headings, scores and avatar initials. */
    val display: FontFamily = FontFamily(Font(R.font.baloo2_extrabold, FontWeight.ExtraBold))
    /**
     * Each family holds a single font, so every weight a style asks of it, such as Normal for body
     * text, is drawn from that one font file.
     */
    val body: FontFamily = FontFamily(Font(R.font.mukta_semibold, FontWeight.SemiBold))
}

/**
 * Text styles from the type scale (display 32 down to caption 12), and the
 * named roles the screens use, each one a style of the scale.
 */
object Typography {
    // ── Scale ───────────────────────────────────────────────────────────────
    val displayLarge = TextStyle(fontFamily = AppFonts.display, fontWeight = FontWeight.ExtraBold, fontSize = 40.sp, lineHeight = 46.sp)
    /**
     * Line heights run a few sp above the font size, for example 32.sp text on a 38.sp line; sp
     * values scale with the user's font size setting.
     */
    val display = TextStyle(fontFamily = AppFonts.display, fontWeight = FontWeight.ExtraBold, fontSize = 32.sp, lineHeight = 38.sp)
    val headline = TextStyle(fontFamily = AppFonts.display, fontWeight = FontWeight.Bold, fontSize = 26.sp, lineHeight = 32.sp)
    val heading = headline
    val title = TextStyle(fontFamily = AppFonts.display, fontWeight = FontWeight.Bold, fontSize = 22.sp, lineHeight = 28.sp)
    val titleSmall = TextStyle(fontFamily = AppFonts.display, fontWeight = FontWeight.Bold, fontSize = 18.sp, lineHeight = 24.sp)
    val subtitle = TextStyle(fontFamily = AppFonts.body, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, lineHeight = 22.sp)
    val bodyLarge = TextStyle(fontFamily = AppFonts.body, fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 22.sp)
    val body = TextStyle(fontFamily = AppFonts.body, fontWeight = FontWeight.Normal, fontSize = 15.sp, lineHeight = 21.sp)
    val bodyMedium = TextStyle(fontFamily = AppFonts.body, fontWeight = FontWeight.Medium, fontSize = 14.sp, lineHeight = 20.sp)
    val bodySmall = TextStyle(fontFamily = AppFonts.body, fontWeight = FontWeight.Normal, fontSize = 13.sp, lineHeight = 18.sp)
    /**
     * copy keeps body's family, 15.sp size and 21.sp line height and changes only the weight; it
     * must stay below body, since a style read before its val is initialized would be null.
     */
    val bodyBold = body.copy(fontWeight = FontWeight.Bold)
    val bodyEmphasis = body.copy(fontWeight = FontWeight.SemiBold)
    val labelLarge = TextStyle(fontFamily = AppFonts.body, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, lineHeight = 20.sp)
    val label = TextStyle(fontFamily = AppFonts.body, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, lineHeight = 18.sp)
    val labelMedium = TextStyle(fontFamily = AppFonts.body, fontWeight = FontWeight.SemiBold, fontSize = 13.sp, lineHeight = 16.sp)
    val labelSmall = TextStyle(fontFamily = AppFonts.body, fontWeight = FontWeight.SemiBold, fontSize = 12.sp, lineHeight = 16.sp)
    val caption = TextStyle(fontFamily = AppFonts.body, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 16.sp)
    val small = TextStyle(fontFamily = AppFonts.body, fontWeight = FontWeight.Normal, fontSize = 11.sp, lineHeight = 14.sp)
    /**
     * letterSpacing adds 1.2.sp between characters, about a tenth of the 11.sp font size.
     */
    val overline = TextStyle(fontFamily = AppFonts.body, fontWeight = FontWeight.Bold, fontSize = 11.sp, lineHeight = 14.sp, letterSpacing = 1.2.sp)

    // ── Numbers ─────────────────────────────────────────────────────────────
    val number = TextStyle(fontFamily = AppFonts.display, fontWeight = FontWeight.ExtraBold, fontSize = 24.sp, lineHeight = 28.sp)
    /**
     * numeric and statValue are the same TextStyle instance as number, so they always match it.
     */
    val numeric = number
    val score = TextStyle(fontFamily = AppFonts.display, fontWeight = FontWeight.ExtraBold, fontSize = 28.sp, lineHeight = 32.sp)
    val statValue = number
    val rankNumber = TextStyle(fontFamily = AppFonts.display, fontWeight = FontWeight.ExtraBold, fontSize = 18.sp, lineHeight = 22.sp)
    val timer = TextStyle(fontFamily = AppFonts.display, fontWeight = FontWeight.Bold, fontSize = 20.sp, lineHeight = 24.sp)
    val countStyle = labelMedium
    val goalXp = labelLarge

    // ── Roles ───────────────────────────────────────────────────────────────
    val titleStyle = title
    val sectionTitle = titleSmall
    val cardTitle = titleSmall
    val resultTitle = headline
    val goalTitle = subtitle
    val lead = bodyLarge
    val bodyStyle = body
    val textStyle = body
    val input = bodyLarge
    val row = body
    val rowTitle = subtitle
    val rowSubtitle = bodySmall
    val nameStyle = label
    val subtitleStyle = bodySmall
    val helper = bodySmall
    val resultReason = bodySmall
    val mutedStyle = bodySmall
    val hintStyle = bodySmall
    val shareStyle = bodySmall
    val snackbarMessage = bodyMedium
    val captionStyle = caption
    val separator = caption
    val forfeit = caption
    val labelStyle = label
    val tabLabel = labelSmall
    val badge = labelSmall
    val badgeLabel = labelSmall
    val badgeStyle = labelSmall
    val bubble = bodyMedium
    /**
     * button is defined here in full rather than as a scale alias: it uses the display family at
     * 16.sp, whereas the 16.sp scale entries use body.
     */
    val button = TextStyle(fontFamily = AppFonts.display, fontWeight = FontWeight.ExtraBold, fontSize = 16.sp, lineHeight = 20.sp)
    val buttonLabel = button
    val chip = labelMedium
    val chipCompact = labelSmall
    val eyebrow = overline
    /**
     * iconStyle sets only size and line height; family and weight are left unspecified, so they
     * come from the style it is merged with or the platform default.
     */
    val iconStyle = TextStyle(fontSize = 24.sp, lineHeight = 28.sp)
}
