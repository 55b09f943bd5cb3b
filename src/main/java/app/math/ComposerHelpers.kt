/*
 * Makes composer.ComposerHelpers reachable under the app.math package through a type alias.
 */
package app.math

typealias ComposerHelpers = composer.ComposerHelpers
