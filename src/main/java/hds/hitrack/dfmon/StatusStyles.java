/*
 * Maps status or severity words to table cell tags. cellClassFor finds the word's position in a
 * names array and uses the same position in a parallel level array to pick statusGood, statusWarn,
 * statusError or a plain cell. The static block builds both name arrays and their level arrays.
 */
package hds.hitrack.dfmon;

/** Status and severity names with the table cell styles used to show them.
*/
class StatusStyles
{
   static final int STATUS_COUNT = 4;

   static final int STATUS_NONE = 0;
   static final int SEVERITY_INFO = 1;
   static final int SEVERITY_WARNING = 2;
   static final int SEVERITY_ERROR = 3;

   static final int SEVERITY_MAX = 5;

   static final int KIND_NONE = 0;
   static final int KIND_FIRST = 1;
   static final int KIND_SECOND = 2;
   static final int KIND_THIRD = 3;
   static final int KIND_FOURTH = 4;

   static final int MAX_LEVEL = 9;

   static final int STATE_NONE = 0;
   static final int STATE_ONE = 1;
   static final int STATE_TWO = 2;
   static final int STATE_THREE = 3;
   static final int STATE_FOUR = 4;
   static final int STATE_FIVE = 5;
   static final int STATE_SIX = 6;
   static final int STATE_SEVEN = 7;
   static final int STATE_EIGHT = 8;

   static final int MODE_NONE = 0;
   static final int MODE_ONE = 1;

   // ############################# STATIC VARIABLES ################################

   static final String[] SEVERITY_NAMES;
   static final String[] STATUS_NAMES;
   static final int[] STATUS_SEVERITIES;
   static final int[] SEVERITY_STYLES;

   static
   {
      SEVERITY_NAMES = new String[]{ null, "Info", "Warning", "Error" };
      STATUS_NAMES = new String[]{ null, "OK", "Failed", "Not installed", "Cable Problem",
                                   "Link Up", "Link Down",
                                   "Rebuild", "Charging", "Not Supported" };
      // Parallel to STATUS_NAMES, with one level per name. Level 4 matches no case in
      // cellClassFor, so those statuses get a plain cell; for example, Charging at position 8.
      STATUS_SEVERITIES = new int[]{ SEVERITY_WARNING, SEVERITY_INFO, SEVERITY_ERROR, 4, SEVERITY_ERROR,
                                     SEVERITY_INFO, SEVERITY_ERROR, 4, 4, 4 };
      // Parallel to SEVERITY_NAMES: Info maps to 4 and so to a plain cell, Warning to statusWarn,
      // and Error to statusError.
      SEVERITY_STYLES = new int[] { SEVERITY_WARNING, 4, SEVERITY_WARNING, SEVERITY_ERROR };
   }

   /** Returns the formatted "<td..." tag for a status value (kind 0) or severity string (kind 1).
	*/
   static String cellClassFor( String text, int kind )
   {
     String[] words = null;
     int[] levels = null;
     switch( kind )
     {
     case 0: words = STATUS_NAMES;
          levels = STATUS_SEVERITIES;
          break;

     case 1: words = SEVERITY_NAMES;
          levels = SEVERITY_STYLES;
          break;

     default:
          	return "<td>";
     }
     // iterate names to get level
     int level = STATUS_NONE;
     // The search starts at 1 to skip the null entry and stops at the first case-insensitive
     // match. With no match, level stays 0, and position 0 of both level arrays is
     // SEVERITY_WARNING, so unknown text is shown as statusWarn.
     for( int i = STATE_ONE; level==STATUS_NONE && i < words.length; i++ )
          if( text.equalsIgnoreCase( words[i] ) ) level = i;

     // For example, "Failed" with kind 0 is found at position 2, whose level is SEVERITY_ERROR,
     // giving statusError.
     switch( levels[level] )
     {
          case SEVERITY_INFO: return "<td class=statusGood>";

          case SEVERITY_WARNING: return "<td class=statusWarn>";

          case SEVERITY_ERROR: return "<td class=statusError>";

          default:       return "<td>";
     }
   }


   String[] rowLabels = null;
   // ============================== INSTANCE VARIABLES =================================

   String[][] tableRows = null;
   boolean dirty = false;
}
