package feature.history.ui
