package EvnoTo;

public interface TelnetEventListener2 extends TelnetEvents, SslEventListener  {

}
