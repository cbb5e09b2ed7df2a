package hds.hitrack.dfmon;

/**
 * Used to log on or off a device's command interface.
 */
final class TelnetCredentials extends AlarmCommand {

  private String userName;
  private String password;

  int state;

  static final int STATE_NONE = 0;

  static final int STATE_LOGGED_IN = 1;
  static final int STATE_SARB = 2;
  static final int STATE_PLNA = 3;


  // Look up user name and password for the Telnet ID
  TelnetCredentials( String telnetId ){
    TelnetSecurity ts = null;
    // A stored item under this ID that is not a TelnetSecurity counts as unknown and is handled
    // like a missing one.
    try{
      ts = (TelnetSecurity) SecretStore.getItem( telnetId );
    } catch( ClassCastException cce ){
      // Nothing to do
    }

    if( ts == null ){
      // Placeholder values are both non-empty, so an unknown ID still sends ACT-USER and never
      // CANC-USER.
      userName = "username";
      password = "password";
      Logger.log( 90600, "Telnet ID "+telnetId+" not known" );
    } else {
      userName = ts.getFieldValue( 1 );
      password = ts.getFieldValue( 2 );
    }

    state = STATE_NONE;
  }


  // Called to always send a logoff command
  TelnetCredentials(){
    // Empty name and password make buildCommand send a logoff, such as "CANC-USER:{SID}::{ctag};"
    // with an empty user field.
    userName = "";
    password = "";
    state = STATE_NONE;
  }


  // ACT-USER:{SID}:{userName}:{ctag}::{password};
  @Override
  byte[] buildRequest(){
    StringBuilder sb = new StringBuilder();
    // Logon needs both values non-empty; otherwise the command is a logoff and the password is
    // left out.
    boolean logon = ( userName.length() > 0 &&
                      password.length() > 0 );

    if( logon ){
      sb.append( "ACT-USER:" );
    } else {
      sb.append( "CANC-USER:" );
    }

    sb.append( getId() );
    sb.append( ':' );
    sb.append( userName );
    sb.append( ':' );
    sb.append( nextSequence() );

    if( logon ){
      sb.append( "::" );
      sb.append( password );
    }

    sb.append( ';' );

    return sb.toString().getBytes();
  }


  // A denied response carries its reason in responseReason
  @Override
  void handleResponse(){
    if( checkResponse() ){
      state = STATE_LOGGED_IN;
    } else if( code.equals( "DENY" )){
      if( statusWord.equals( "PLNA" )){
        state = STATE_PLNA;
      } else if( statusWord.equals( "SARB" )){
        state = STATE_SARB;
      }
    }
  }

}
