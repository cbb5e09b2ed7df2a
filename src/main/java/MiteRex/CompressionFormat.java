package MiteRex;

/**
 * The content encodings HttpClient inflates (Content-Encoding gzip or deflate).
 */
public class CompressionFormat {
  public static final int GZIP = 1;
  public static final int DEFLATE = 2;
}
