package app.player

/**
 * Stopped until prepare(); PrepareStarted while the stream URL loads and the player prepares;
 * Prepared when it is ready; Playing once playback has started.
 */
enum class PlayerState {
    Stopped,
    PrepareStarted,
    Prepared,
    Playing
}
