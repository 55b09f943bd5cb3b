package streak.ui
