package hds.hitrack.dfmon;

/**************************************

    Class: ActivationStateMapB

    Explanation:

        Maps TaskState ordinals to switch case numbers.

  ***************************************/

class ActivationStateMapB {
  /**
   * Sized by the enum's count. Ordinals not set below stay 0, meaning no case.
   */
  static final int[] caseNumbers = new int[TaskState.values().length];

  static {
    // NoSuchFieldError is swallowed so the map still loads if a constant is missing at run time.
    try {
      caseNumbers[TaskState.pending.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {
    }

    try {
      caseNumbers[TaskState.active.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {
    }
  } // static
} // ActivationStateMapB
