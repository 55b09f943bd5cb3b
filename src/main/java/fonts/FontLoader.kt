/*
 * Exposes app.res.FontLoader under the name FontLoader in this package.
 */
package fonts

typealias FontLoader = app.res.FontLoader
