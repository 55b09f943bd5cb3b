/*
 * Makes app.util.ActivityHelper reachable as ActivityHelper inside the app.helper package.
 */
package app.helper

typealias ActivityHelper = app.util.ActivityHelper
