/*
 * Makes composer.ComposerHelpers reachable as ComposerHelpers inside the app.helpers package.
 */
package app.helpers

typealias ComposerHelpers = composer.ComposerHelpers
