package dispatch

/** The avatar download task (TaskRunner kind 0). */
typealias AssetsTask = app.dispatch.TaskRunner
