package app.friends
