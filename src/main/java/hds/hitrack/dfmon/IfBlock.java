package hds.hitrack.dfmon;

import java.util.StringTokenizer;

/** Create an output Filter which only writes if a tested condition is met. */
final class IfBlock extends BaseJlFilter {

  /** Base value for all logging codes for this service */
  static final int baseLogCode = 25000;

  private boolean matched;
  private String  leftValue;
  private String  rightValue;
  private String  operator;

  IfBlock( BaseJlFilter mommy, Device hds, String tokens  ) {
    device = hds;
    parent = mommy;
    inIfBlock = true;
    matched = false;

    StringTokenizer st = new StringTokenizer( tokens );
    // Any count but three leaves matched false, so nothing is written until a jlelse flips it.
    if( st.countTokens() != 3 ){
      // Bad expression, do not write out anything until an <jlelse> tag is found.
      return;
    }
    leftValue = resolveValue( st.nextToken() ).trim();

    operator = st.nextToken().toLowerCase();
    rightValue = resolveValue( st.nextToken() ).trim();
    // Compared case-insensitively after trimming. Any operator other than "equals" or "not" never
    // matches.
    if( operator.equals("equals") ) {
      matched = leftValue.equalsIgnoreCase( rightValue );

    } else if( operator.equals("not") ) {
      matched = ! leftValue.equalsIgnoreCase( rightValue );

    } else {
      matched = false;
    }
    if( ConfigManager.isFlagSet( 256 ) ){
      StringBuffer sb = new StringBuffer( 80 );
      sb.append( "IF <" + leftValue + '>' + operator + '<' + rightValue + '>' );
      if( matched ) {
        sb.append( " (true)");
      } else {
        sb.append( " (false)" );
      }
      Logger.log( 25401, sb.toString() );
    }
    endTag = new String( "</jlif");
  }



  /** Resolve current field value, constant text or 'blank'. */
  String resolveValue( String tok ){

    // "#name#" reads a field value and "blank" gives "", so "#x# equals blank" tests for an empty
    // field.
    if( ( tok.charAt( 0 ) == '#') && tok.endsWith( "#") ) {
      return getFieldValue( tok.substring( 1, tok.length()-1 ));
    }
    if( tok.equalsIgnoreCase( "blank" )) {
      return new String( "" );
    } else {
      return tok;
    }
  }

  /** Handle the the Else condition by reversing match status. */
  @Override
  void handleElse(){
    if( ConfigManager.isFlagSet( 256 ) ){
      Logger.log( 25402, "Else !!!");
    }
    // Each else flips the state, so a second else restores the original match.
    matched = ! matched;
  }


  /** Pass  raw character for output, only if matched. */
  @Override
  void writeChar(char ch){
    if( ConfigManager.isFlagSet( 256 ) ){
      Logger.log( 25403, "if ("+ matched +')' + ch + (int)ch );
    }
    if( matched) super.writeChar( ch);
  }

} // end if value class...
