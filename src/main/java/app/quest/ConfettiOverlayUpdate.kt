package app.quest
