package unnamed;

/**
 * The states of a MediaPlayerWrapper, named by what set them.
 */
public enum MediaEvent {
    Prepared,
    Started,
    Stopped,
    PlaybackCompleted,
    Error
}
