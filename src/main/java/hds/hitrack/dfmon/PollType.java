package hds.hitrack.dfmon;

// kinds of device poll
enum PollType {
  /**
   * Constants are numbered by declaration order, so inserting or moving one shifts the ordinals of
   * those after it.
   */
  pollModel,
  pollSystem,
  pollVoltage,
  pollFans,
  pollPs,
  pollCard,
  pollPort
}
