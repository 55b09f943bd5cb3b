/*
 * The companion object holds stateless static helpers that build Compose vector paths, join
 * strings through StringBuilder, do small float and int arithmetic, and read the FipsMode
 * restriction flag. Path helpers either create a fresh PathBuilder or append to one the caller
 * passes in, so the caller's earlier commands decide where relative segments start. The string
 * helpers that take a builder mutate it, and any later appends follow the text they added.
 */
package com.badlogic.gdx.math

import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode

import com.google.crypto.tink.shaded.protobuf.l_2

import app.di2.AppComponent
import app.di2.SwitchProvider

import fips.FipsMode

import inject.ScopedProviders
import inject.ValueProvider

import kotlin.jvm.internal.K_2
import kotlin.jvm.internal.n_2
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker

/**
 * Shared static helpers for vector paths, strings and null checks.
 */
abstract class a_2 {
    companion object {
        @JvmStatic
        fun A(startX: Float, startY: Float, endX: Float, endY: Float) = PathBuilder().apply {
            // The result holds one moveTo node and one lineTo node; A(0, 0, 10, 5) draws a single
            // segment to (10, 5).
            moveTo(startX, startY)
            lineTo(endX, endY)
        }

        @JvmStatic
        fun B(
            pb: PathBuilder,
            dx1: Float, dy1: Float,
            dx2: Float, dy2: Float,
        ) {
            // All four steps are relative to the caller's current point: from (0, 0) with dx1=2,
            // dy1=3, dx2=4, dy2=1 the pen ends at (6, 4).
            pb.horizontalLineToRelative(dx1)
            pb.verticalLineToRelative(dy1)
            pb.horizontalLineToRelative(dx2)
            pb.verticalLineToRelative(dy2)
        }

        /**
         * The argument is ignored, and the result is the negation of the restriction flag.
         */
        @JvmStatic
        fun a(i: Int): Boolean = !FipsMode.restrictedToFips.get()

        @JvmStatic
        fun b(i: Int): Boolean {
            // Outside restricted mode this returns true. Inside it, the answer comes from
            // Conscrypt through reflection, and any Exception, such as a missing class or method,
            // is logged and gives false.
            if (FipsMode.restrictedToFips.get()) {
                return try {
                    Class.forName("org.conscrypt.Conscrypt").getMethod("isBoringSslFIPSBuild").invoke(null) as Boolean
                } catch (e: Exception) {
                    FipsMode.logger.info("Conscrypt is not available or does not support checking for FIPS build.")
                    false
                }
            }
            return true
        }

        /**
         * For example, c(2, 3, 0.5, 10) = 10 - 3 = 7.
         */
        @JvmStatic
        fun c(a: Float, b: Float, angle: Float, y: Float) = y - a * b * angle

        /**
         * For example, d(1, 2, 3, 4, 5) = 24 + 5 = 29.
         */
        @JvmStatic
        fun d(x1: Float, x2: Float, x3: Float, x4: Float, addend: Float) =
            x1 * x2 * x3 * x4 + addend

        @JvmStatic
        fun e(sizeInput: Int, a: Int, b: Int, c: Int): Int {
            // The three addends go onto l_2.b0's result with plain Int addition, which wraps on
            // overflow.
            return l_2.b0(sizeInput) + a + b + c
        }

        @JvmStatic
        fun f(startX: Float, startY: Float, dx: Float) = PathBuilder().apply {
            moveTo(startX, startY)
            horizontalLineToRelative(dx)
        }

        @JvmStatic
        fun g(startX: Float, startY: Float, dx: Float, dy: Float) = PathBuilder().apply {
            moveTo(startX, startY)
            // Both commands only move the pen, so nothing is drawn and the pen ends at (startX+dx,
            // startY+dy).
            moveToRelative(dx, dy)
        }


        /**
         * The capacity only presizes the buffer. For example, i(16, 7, "id") gives "id7".
         */
        @JvmStatic
        fun i(capacity: Int, i: Int, s: String): String = StringBuilder(capacity).append(s).append(i).toString()

        @JvmStatic
        fun j(i: Int, s: String): String = StringBuilder(s).append(i).toString()

        @JvmStatic
        fun k(
            s: String,
            s1: String,
            s2: String,
            s3: String,
            s4: String,
        ): String = StringBuilder(s).append(s1).append(s2).append(s3).append(s4).toString()

        /**
         * The returned string includes whatever the builder already held before these appends.
         */
        @JvmStatic
        fun l(
            builder: StringBuilder,
            s: String,
            s1: String,
            s2: String,
            s3: String,
        ): String = builder.append(s).append(s1).append(s2).append(s3).toString()

        /**
         * The Boolean is appended as the text "true" or "false".
         */
        @JvmStatic
        fun m(builder: StringBuilder, z: Boolean, s: String): String = builder.append(z).append(s).toString()

        @JvmStatic
        fun n(k: K_2, c: Class<*>, builder: StringBuilder): String = builder.append(k.getOrCreateKotlinClass(c)).toString()

        /**
         * This returns the builder itself rather than a String, so callers can keep appending.
         */
        @JvmStatic
        fun o(i: Int, s: String, s1: String): StringBuilder = StringBuilder(s).append(i).append(s1)

        @JvmStatic
        fun p(s: String, s1: String, s2: String): StringBuilder = StringBuilder(s).append(s1).append(s2)

        @JvmStatic
        fun q(s: String, marker: SimpleTypeMarker, s1: String): StringBuilder = StringBuilder(s).append(marker).append(s1)

        @JvmStatic
        fun r(builder: PathBuilder, dx: Float): List<PathNode> = builder.apply {
            // The returned node list is the builder's full list, so it includes every earlier
            // node.
            horizontalLineToRelative(dx)
            close()
        }.nodes

        @JvmStatic
        fun s(name: String, svc: FqName, what: String): FqName {
            // The name becomes one new last segment of svc before the check call and the return.
            val child = svc.child(Name.identifier(name))
            n_2.e(child, what)
            return child
        }

        @JvmStatic
        fun t(i: Int): Unit {
            // Only zero throws, and every other value returns without effect.
            if (i == 0) {
                val e = NullPointerException()
                n_2.k(e, n_2::class.java.name)
                throw e
            }
        }

        @JvmStatic
        fun u(i: Int, s: String): Unit {
            if (i == 0) {
                val e = NullPointerException(n_2.i(s))
                n_2.k(e, n_2::class.java.name)
                throw e
            }
        }

        @JvmStatic
        fun v(builder: PathBuilder, x: Float, y: Float, dx: Float): Unit {
            builder.apply {
                // The current subpath is closed first, so the new moveTo starts a separate subpath
                // at an absolute point.
                close()
                moveTo(x, y)
                horizontalLineToRelative(dx)
            }
        }

        @JvmStatic
        fun w(builder: PathBuilder, x: Float, y: Float, dy: Float, dx: Float): Unit {
            builder.apply {
                lineTo(x, y)
                verticalLineToRelative(dy)
                horizontalLineToRelative(dx)
            }
        }

        @JvmStatic
        fun x(builder: StringBuilder, s: String, s1: String, s2: String, s3: String): Unit {
            // Nothing is returned, so the caller reads the result from the builder it passed in.
            builder.append(s)
            builder.append(s1)
            builder.append(s2)
            builder.append(s3)
        }

        @JvmStatic
        fun y(field: Flags.BooleanFlagField, i: Int, s: String): Boolean {
            // The flag is read from i, passed to the check call with s, and then returned
            // unchanged.
            val value: Boolean = field.get(i)
            n_2.e(value, s)
            return value
        }

        @JvmStatic
        fun z(startX: Float, startY: Float, dy: Float) = PathBuilder().apply {
            moveTo(startX, startY)
            verticalLineToRelative(dy)
        }
    }
}
