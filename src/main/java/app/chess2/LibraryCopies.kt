/*
 * Decompiled copies of library code that R8 had merged into ChessGame.kt: Tink's key serialisation
 * (the five-argument constructor and create) and AppCompat's tint lookups (the no-argument
 * constructor, getIconTint, buildTint, createProgressDrawable, applyTint), moved here in their
 * original order. The app uses Tink and AppCompat themselves; this file stays out of the build.
 */
package app.chess2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import app.proto.KeyMaterialType
import app.proto.OutputPrefixType
import color.ColorMath
import ui.ActivityHelper
import widget.Theme
import widget.ThemeAttrs
import widget.TintCache
import java.io.Serializable
import java.security.GeneralSecurityException

/**
 * Each field's real type depends on the constructor. The FEN constructor stores game state, the
 * five-argument one stores key data, and the no-argument one stores drawable id groups. Methods
 * cast fields to the type they expect, so calling one on the wrong kind of instance throws
 * ClassCastException.
 */

    }

    // Only reached through create, which checks the RAW/id-requirement pairing first.
    constructor(
        typeUrl: String,
        value: com.google.crypto.tink.shaded.protobuf.h_2,
        valueType: KeyMaterialType,
        outputPrefixType: OutputPrefixType,
        idRequirement: Int?,
    ) {
        key = typeUrl
        board = TypeUrls.toBytes(typeUrl)
        history = value
        undoMoves = valueType
        positions = outputPrefixType
        result = idRequirement
    }

    // drawable id groups used for tinting
    constructor() {
        key = intArrayOf(
            2131165260,
            2131165258,
            2131165184
        )
        board = intArrayOf(
            2131165208,
            2131165243,
            2131165215,
            2131165210,
            2131165211,
            2131165214,
            2131165213
        )
        history = intArrayOf(
            2131165257,
            2131165259,
            2131165201,
            2131165253,
            2131165254,
            2131165255,
            2131165256
        )
        undoMoves = intArrayOf(
            2131165233,
            2131165199,
            2131165232
        )
        positions = intArrayOf(
            2131165251,
            2131165261
        )
        result = intArrayOf(
            2131165187,
            2131165193,
            2131165188,
            2131165194
        )

        return if ((board as Board).sideToMove == 0) Player2.WHITE else Player2.BLACK
    }

    // The checks run in order and the first match wins. Unmatched ids return null. The group
    // lookups cast fields to IntArray, so only an instance from the no-argument constructor can
    // use this.
    fun getIconTint(id: Int, context: Context): ColorStateList? {
        if (id == 2131165204)
            return ActivityHelper.getColorStateList(2131034133, context)
        if (id == 2131165250)
            return ActivityHelper.getColorStateList(2131034136, context)
        if (id == 2131165249) {
            val resolvedColor = ThemeAttrs.resolveColorStateList(2130903135, context)
            // A missing or stateless theme list is rebuilt from resolved colours. Otherwise its
            // enabled and default colours are kept and only the checked colour is replaced.
            // ColorStateList picks the first spec a state satisfies.
            val stateList = if (resolvedColor == null || !resolvedColor.isStateful)
                ColorStateList(
                    arrayOf(
                        ThemeAttrs.stateEnabled,
                        ThemeAttrs.stateChecked,
                        ThemeAttrs.stateDefault
                    ),
                    intArrayOf(
                        ThemeAttrs.resolveColor(2130903135, context),
                        ThemeAttrs.resolveThemeColor(2130903128, context),
                        ThemeAttrs.resolveThemeColor(2130903135, context)
                    )
                )
            else
                ColorStateList(
                    arrayOf(
                        ThemeAttrs.stateEnabled,
                        ThemeAttrs.stateChecked,
                        ThemeAttrs.stateDefault
                    ),
                    intArrayOf(
                        resolvedColor.getColorForState(ThemeAttrs.stateEnabled, 0),
                        ThemeAttrs.resolveThemeColor(2130903128, context),
                        resolvedColor.getDefaultColor()
                    )
                )
            return stateList
        }
        if (id == 2131165192) {
            val tintTarget = ThemeAttrs.resolveThemeColor(2130903127, context)
            return buildTint(tintTarget, context)
        }
        if (id == 2131165186)
            return buildTint(0, context)
        if (id == 2131165191)
            return buildTint(ThemeAttrs.resolveThemeColor(2130903125, context), context)
        if (id == 2131165245 || id == 2131165246)
            return ActivityHelper.getColorStateList(2131034135, context)
        if (contains(board as IntArray, id)) {
            return ThemeAttrs.resolveColorStateList(2130903130, context)
        }
        if (contains(positions as IntArray, id))
            return ActivityHelper.getColorStateList(2131034132, context)
        if (contains(result as IntArray, id))
            return ActivityHelper.getColorStateList(2131034131, context)
        if (id == 2131165242)
            return ActivityHelper.getColorStateList(2131034134, context)
        return null


    companion object
    {
        /**
         * Only keys whose output prefix type is not RAW may carry an id requirement,
         * and those must carry one.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun create(
            typeUrl: String,
            value: com.google.crypto.tink.shaded.protobuf.h_2,
            valueType: KeyMaterialType,
            outputPrefixType: OutputPrefixType,
            idRequirement: Int?
        ): ChessGame {
            if (outputPrefixType === OutputPrefixType.RAW) {
                if (idRequirement != null)
                    throw GeneralSecurityException(
                        "Keys with output prefix type raw should not have an id requirement."
                    )
            } else if (idRequirement == null) {
                throw GeneralSecurityException(
                    "Keys with output prefix type different from raw should have an id requirement."
                )
            }
            return ChessGame(
                typeUrl,
                value,
                valueType,
                outputPrefixType,
                idRequirement
            )
        }


        @JvmStatic
        fun contains(values: IntArray, needle: Int): Boolean {
            return values.any { it == needle }
        }

        @JvmStatic
        fun buildTint(underColor: Int, context: Context): ColorStateList {
            // Enabled maps to the underline colour, pressed and focused map to a blend, and other
            // states map to underColor.
            val triColor = ThemeAttrs.resolveThemeColor(2130903129, context)
            val underline  = ThemeAttrs.resolveColor(2130903127, context)
            return ColorStateList(
                arrayOf(
                    ThemeAttrs.stateEnabled,
                    ThemeAttrs.statePressed,
                    ThemeAttrs.stateFocused,
                    ThemeAttrs.stateDefault
                ),
                intArrayOf(
                    underline,
                    ColorMath.blend(triColor, underColor),
                    ColorMath.blend(triColor, underColor),
                    underColor
                )
            )
        }

        @JvmStatic
        fun createProgressDrawable(
            tintCache: TintCache,
            context: Context,
            sizeRes: Int
        ): LayerDrawable {
            val size = context.resources.getDimensionPixelSize(sizeRes)
            val defaultTile = tintCache.getDrawable(context, 2131165247)
            val hoverTile = tintCache.getDrawable(context, 2131165248)
            val defaultBitmapDrawable: BitmapDrawable
            val defaultTiledBitmapDrawable: BitmapDrawable
            // A bitmap tile already at the target size is reused. Anything else is drawn into a
            // new size x size ARGB_8888 bitmap.
            if (defaultTile is BitmapDrawable
                && defaultTile.getIntrinsicWidth() == size
                && defaultTile.getIntrinsicHeight() == size
            ) {
                defaultBitmapDrawable = defaultTile
                // This is a separate drawable over the same bitmap, so REPEAT tiling applies to
                // the progress layer only, not the background.
                defaultTiledBitmapDrawable = BitmapDrawable(defaultTile.getBitmap())
            } else {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                defaultTile.setBounds(0, 0, size, size)
                defaultTile.draw(canvas)
                defaultBitmapDrawable = BitmapDrawable(bitmap)
                defaultTiledBitmapDrawable = BitmapDrawable(bitmap)
            }
            defaultTiledBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT)
            val hoverBitmapDrawable: BitmapDrawable
            if (hoverTile is BitmapDrawable
                && hoverTile.getIntrinsicWidth() == size
                && hoverTile.getIntrinsicHeight() == size
            ) {
                hoverBitmapDrawable = hoverTile
            } else {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                hoverTile.setBounds(0, 0, size, size)
                hoverTile.draw(canvas)
                hoverBitmapDrawable = BitmapDrawable(bitmap)
            }
            val layered = LayerDrawable(
                arrayOf<Drawable>(
                    defaultBitmapDrawable,
                    hoverBitmapDrawable,
                    defaultTiledBitmapDrawable
                )
            )
            // Layer indices follow the array order: background, secondary progress, then progress.
            layered.setId(0, android.R.id.background)
            layered.setId(1, android.R.id.secondaryProgress)
            layered.setId(2, android.R.id.progress)
            return layered
        }

        @JvmStatic
        fun applyTint(
            drawable: Drawable,
            tint: Int,
            mode: PorterDuff.Mode?
        ) {
            // mutate() keeps the filter from reaching other drawables that share this constant
            // state.
            val result = drawable.mutate()
            val resolvedMode = mode ?: Theme.defaultTintMode
            val porterDuffColorFilter: PorterDuffColorFilter? =
                synchronized(Theme::class.java) {
                    TintCache.getPorterDuffFilter(tint, resolvedMode)
                }
            result.colorFilter = porterDuffColorFilter
        }
    }

