package EvnoTo;

/**
    Combines the protocol and SSL event listener interfaces so that a single class
    can implement both sets of event handlers.
  */
public interface ExtendedProtocolListener extends ProtocolEventListener, SslEventListener
{
}
