/*
 * Applies a submitted configuration form. writeBody checks permission 256 and the form's check
 * value, then reads the pageName parameter. Depending on it, it either copies changed cfg_
 * parameters into the configuration settings or applies transport (Cha) edits, creation and
 * reordering. Both paths record in the shared changed flag whether anything was altered, and
 * writeBody then either rewrites the configuration file or restores the current id. The
 * rebuildRequired flag lets processConfigData send its own response form, so writeBody does not
 * send a second one.
 */
package hds.hitrack.dfmon;

import java.util.Enumeration;

/**
* Page that applies submitted configuration changes.
*/
final class ConfigPage extends HtmlPage
{
   // ############################# STATIC VARIABLES ################################

   private static final int MAX_LENGTH = 4000;

   // ############################# INSTANCE VARIABLES ################################

	private boolean firstPass = true;

	/**
	 * Set by either update path when a setting or transport was altered; it decides between
	 * rewriting the configuration file and restoring the current id.
	 */
	private boolean changed = false;

	private boolean rebuildRequired = false;

	/** Index of the currently modifed Cha. */
	private int chaIndex;
	/**
	 * Position of the transport whose details are shown after processing. It comes from CHAINDEX,
	 * or is 1 when that is not a number; after a create it is the size of the agent list.
	 */
	private int index;
	private Transport currentCha;
	private String cfgKey;
	private String value;
	private String currentValue;
	private String fileValue;
	private String pendingText;
	private String chaSelect;
	private String submitAction;
	private String chaNewType;
	private Enumeration configItems;
	private Setting configItem;
	private int counter = 0;

   // ############################# CONSTRUCTORS ################################

   ConfigPage( HtmlService service )
   {
      super( service );
	  firstPass = true;
	  changed = false;
	  rebuildRequired = false;
	  counter = 0;
	}



   // ############################# INTERFACE METHODS ################################


  /** Process the basic config strings.
  */
  boolean checkConfigItems()
  {
	configItems = ConfigManager.getItemEnumeration();
	while( ConfigManager.hasMoreItems( configItems ) )
	{
		configItem = ConfigManager.nextItem( configItems );
		// skip items carrying flag 0x100
		if( (configItem.getFlags() & 0x100) != 0x0000 ) continue;
		// The form names each field cfg_ plus the item name, with a matching file_ field for items
		// edited as stored text. For an item named Port the parameters are cfg_Port and file_Port,
		// and substring(4) strips the cfg_ prefix back off.
		cfgKey = new String ( "cfg_" + configItem.getName() );
		value = getParam(  cfgKey );
		if( value == null ) continue; // item was not to be changed
		if( ConfigManager.isFlagSet( 4 ) )
		{
			Logger.log( 4401, "Checking Config Item " + cfgKey + ": " + value );
		}
		fileValue = getParam(  "file_" + cfgKey.substring( 4 ) );
		// With a file_ field present, the stored value is compared and the submission is set as
		// text; otherwise the numeric text form is compared and setNumericValue takes the
		// submission.
		if( fileValue == null ) currentValue = configItem.getNumericText();
		else currentValue = configItem.getStoredValue();
		// skip if unchanged, or if blank while the current value is the value text
		if( currentValue.equals( value ) || (value.length() < 1 && currentValue.equals( configItem.getValueText() ) ))
		{
			continue;
		}
		// A value of only spaces passes the length check above, and like an empty one it resets
		// the item to its default.
		if( value.trim().equals("") )
		{
			 configItem.setDefault();
		}
		else
		{
			if( fileValue != null ) configItem.setValue( value );
			else configItem.setNumericValue( value );
		}
		changed = true;
	}
	// The result is always true; callers learn of changes only through the changed field.
	return true;
  }

	/** Update any data passed from a CallHome configure form.
   */
   private void processConfigData()
   {
		chaSelect = getParam( "CHA-SELECT" );
		value = getParam( "CHAINDEX");
		chaIndex = Transport.getDetailIndex( chaSelect );
		currentCha = Transport.getAgent( chaIndex );
		if( currentCha != null )
		{
	        // The agent reads its own fields from the request. The result's boolValue replaces
	        // changed, and a non-boolean result carries the name of a form to show instead of the
	        // page's own.
	        SettingValue returnData = currentCha.configure( request );
	        changed = returnData.boolValue;
	        if( ! returnData.isBoolean )
	        {
		        request.responseForm( returnData.textValue );
		        rebuildRequired = true;
		        // NO RETURN!
  	        }
  	     }
		// CHAINDEX is parsed only after configure, and index falls back to 1 for a missing or
		// non-numeric value.
		try{ index = Integer.parseInt( value ); }
		catch( NumberFormatException oops ) { index = 1; }

        submitAction = getParam("submit" );
		chaNewType = getParam( "chaNewType" );
		// Create a new Cha if requested.
        if( "create".equalsIgnoreCase( submitAction ) )
        {
			changed = true;
			if ( chaNewType.equalsIgnoreCase( "ftp" ) ) Transport.register( new FtpConnection() );
			else if ( chaNewType.equalsIgnoreCase( "dialup" ) ) Transport.register( new DialUpAgent() );
			else if ( chaNewType.equalsIgnoreCase( "http" ) ) Transport.register( new HttpsTransport() );
		    // Points index at the list size once the new agent is registered, so the lookup at the
		    // end selects that position.
		    index = Transport.agents.size();
		}
        value = getParam( "chareorder" );
        if( value != null )
        {
			Logger.log( 4102, "Performing Re-Order for index " + value );
			try{ currentCha = Transport.getAgent( Integer.parseInt( value ) ); }
			catch( NumberFormatException oops ) { currentCha = null; }
			if( currentCha != null )
			{
				// Removing and reinserting moves the chosen agent to the head of the list,
				// shifting the agents that preceded it down by one place.
				Transport.agents.removeElement( currentCha );
				Transport.agents.insertElementAt( currentCha, 0 );
			}
        }
        // re-read as the list may have changed
        currentCha = Transport.getAgent( index );
        // Form value 1 becomes the index, a space and the destination after stripSpaces; for index
        // 2 the value starts with "2 ".
        if( currentCha != null )
			request.setFormValue( 1, String.valueOf( index ) + ' ' + DfUtils.stripSpaces( currentCha.getDestination() ) );
    }


   @Override
   protected String getTitle()
   { return "Configuration"; }

   /** Write the page and return ASAP.
   */
   @Override
   void writeBody()
   {
	  String checkValue = getParam( "cfg_CheckValue" );
	  String pageName = getParam( "pageName" );	/* the curent page */
	  // permission check
	  if ( isAllowed( 256 ) == false )
		 return;

	  // Bad Sequence
	  if ( !ConfigManager.checkId( checkValue ) )
	  {
		 request.responseForm( "configCheck" );
		 return;
	  }

 	  // baseCfg and localTcp share the generic item pass; any other or missing pageName is logged
 	  // and answered with the formError form.
 	  if( "baseCfg".equals( pageName ) )
	      checkConfigItems();
	  else if( "configDta".equals( pageName ) )
	     processConfigData();
 	  else if( "localTcp".equals( pageName ) )
 	     checkConfigItems();
	  else
	  {
	      Logger.log( 4604, "BAD PAGENAME! = " + pageName );
	      pageName = "formError";
	  }

	  if( changed )
		ConfigManager.rewriteFile();
	  else ConfigManager.restoreCurrentId();

	  if( pageName.equals( "configPasswords" ) )
	  {
		  if( changed )
			request.responseForm( "passwordChangeOK" );
		  return;
	  }
	  // Skipped when processConfigData has already sent the agent's own form.
	  if( !rebuildRequired ) request.responseForm( pageName );
   }
}
