package hds.hitrack.dfmon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

/*
 * Filter that feeds the characters of a file through the filter chain
 */
final class FileJlFilter extends BaseJlFilter {
    private File file; //set in constructor
    private BufferedReader br;
    private HtmlService sink;

    /*
     * Filter for data from a file
     */
    FileJlFilter(File source, HtmlService destination, String[] myParams,
        Hashtable myFields) throws CodedException {
        file=source;
        sink=destination;
        params=myParams;
        fields=myFields;
        try {
            br = new BufferedReader(new FileReader(file));
        } catch(Exception e) {
            // Any failure to open, not only a missing file, becomes this CodedException.
            throw new CodedException("File "+file+" does not exist");
        }
    }

    /*
     * Continue daisychain if needed, else process here
     */
    @Override
    void feedChar( char c ) {
        // While a child is active it receives every character, and this filter processes none.
        if (activeChild != null) {
            activeChild.feedChar(c);
        } else processChar(c);
    }

    /*
     * Forward a character to the sink
     */
    @Override
    void forwardChar( char z ) {
        sink.send(String.valueOf(z));
    }

    /*
     * Read the file until EOF
     */
    void loadConfig() {
        while ( true ) {
            int B;
            try {
                // At end of stream read() returns -1.
                B = br.read();
            } catch ( Exception ex ) {
                Logger.log( 600, "FileJLFilter: error reading file" );
                break;
            }
            // Stops at end of file.
            if (B == -1) break;
            feedChar( (char)B );
        }
        // Closed whether the loop ended at end of file or on a read error.
        try {
            br.close();
        } catch ( Exception ex ) {
            Logger.log( 600, "FileJLFilter: error closing file" );
        }
    }
}
