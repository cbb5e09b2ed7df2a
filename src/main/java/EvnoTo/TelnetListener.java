package EvnoTo;

public interface TelnetListener extends TelnetEvents, SslEventListener  {

}
