package EvnoTo;

/**
 * The platform's own SSL provider, tried when javax.net.ssl can't be had; on Java it is
 * javax.net.ssl too.
 */
public class NativeSSLProvider extends JsseSSLProvider {

  public NativeSSLProvider(RecordingSession parent, Object lock) {
    super(parent, lock);
  }
}
