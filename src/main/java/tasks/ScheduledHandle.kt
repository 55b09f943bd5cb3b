/*
 * Gives the scheduling handle type a second name in this package.
 */
package tasks

typealias ScheduledHandle = app.scheduling.ScheduledHandle
