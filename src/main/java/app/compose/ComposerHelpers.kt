/*
 * Makes composer.ComposerHelpers usable under the name app.compose.ComposerHelpers.
 */
package app.compose

typealias ComposerHelpers = composer.ComposerHelpers
