package hds.hitrack.dfmon;

import teltetix.TelteTixException;
import teltetix.Smtp;
import teltetix.SmtpConnectionStatusEvent;
import teltetix.SmtpEndTransferEvent;
import teltetix.SmtpErrorEvent;
import teltetix.SmtpEventListener;
import teltetix.SmtpExpandEvent;
import teltetix.SmtpPITrailEvent;
import teltetix.SmtpStartTransferEvent;
import teltetix.SmtpTransferEvent;

import java.util.TooManyListenersException;

final class SmtpMailer implements SmtpEventListener
{
   static final int DEFAULT_TIMEOUT = 8000;

   String server;                                                                                                     // format: host[:port]
   int port;
   String fromAddress;
   String replyAddress;
   String subject;
   String recipients;                                                                                                 // semicolon or comma separated
   StringBuffer body;
   Smtp smtp;

   public SmtpMailer(String mailServer, String sender)
   {
      fromAddress = sender;                                                                                        // set sender address
      port = 25;

      int idx = mailServer.indexOf(':');                                                                              // validate and save mail-server, with or without optional port
      if(idx < 1) server = mailServer;
      else
      {
         server = mailServer.substring(0, idx);                                                                       // save server name
         try
         {
            port = Integer.parseInt(mailServer.substring(idx + 1));                                                 // parse optional port
         }
         catch(NumberFormatException cause)
         {
            port = 25; 
            Log.log(8601, "PORT NUMBER INVALID - " + mailServer);
         }         
      }

      body = new StringBuffer(1000);
      replyAddress = null;
      subject = "(no subject)";
      smtp = new Smtp();
      smtp.setRuntimeLicense(Settings.buildKey(0));

      try
      {
         smtp.addSmtpEventListener(this);
      }
      catch(TooManyListenersException cause)
      {
         Log.log(8810, "TOO MANY SMTP LISTENERS");
      }

      if(Settings.isFlagSet(32))                                                                                      // log mail server
      {
         Log.log(8402, "Mail Server: " + server + ",  port: " + port);

      }
   }

   boolean connect()
   {
      try                                                                                                             // delivery of email over SMTP/IP
      {
         smtp.setMailServer(server);
         if(port != 25) smtp.setMailPort(port);                                                                          // only set port when not 25
         smtp.setFrom(fromAddress);
         smtp.setReplyTo("");
         smtp.connect();

         return true;                                                                                                    // remember to disconnect, unless stopped !
      }
      catch(Exception cause)
      {
         String cast = cause.getClass().getName();

         if("java.io.InterruptedIOException".equals(cast) || "java.lang.InterruptedException".equals(cast))           // external stop requested
            throw new StopException(true);
         else
         {
            Log.log(8603, "Failed to Connect to Server - " + cause);

            return false;
         }
      }
   }

   void disconnect()
   {
      try
      {
         smtp.disconnect();
      }
      catch(TelteTixException cause)
      {
         Log.log(8706, "DISCONNECT ERROR - " + cause);
      }
   }

   public SmtpMailer setReplyTo(String description)
   {
      replyAddress = description;

      return this;
   }

   public boolean send()
   {
      Log.log(8104, "Sending eMail to: " + recipients + ", via Mail Server at " + server);

      try
      {
         if(replyAddress != null) smtp.setReplyTo(replyAddress);
         smtp.setSendTo(recipients);
         smtp.setSubject(subject);
         smtp.setMessageText(body.toString());
         smtp.send();

         return true;
      }
      catch(TelteTixException cause)
      {
         Log.log(8605, "Failed to send eMail - " + cause);

         return false;
      }
   }

   public void setLocalHost(String interfaceName)
   {
      try
      {
         smtp.setLocalHost(interfaceName);
      }
      catch(TelteTixException cause)
      {
         Log.log(8611, "Failed to set Local Interface: " + cause.getMessage());
      }
   }

   public SmtpMailer setSubject(String description)
   {
      subject = description;

      return this;
   }

   public SmtpMailer appendLine(String line)
   {
      body.append(line);
      body.append("\r\n");

      return this;
   }

   public SmtpMailer setRecipients(String many)
   {
      recipients = many.replace(';', ',');

      return this;
   }


   //{{{  socket events


   public void connectionStatus(SmtpConnectionStatusEvent e)
   {
      if(Settings.isFlagSet(32))
         Log.log(8412, "SMTP Connection Event: " + e.connectionEvent + ", " + e.description + " [" + e.statusCode + ']');
   }


   public void endTransfer(SmtpEndTransferEvent e)
   {
      if(Settings.isFlagSet(32))
         Log.log(8407, "Message Text Transfer Complete");
   }
   
   public void error(SmtpErrorEvent e)
   {
      Log.log(8708, "ERROR: (" + e.errorCode + ") - " + e.description);
   }


   /** Fires to report proposed expansions for recipients. */
   public void expand(SmtpExpandEvent e)                                                                              // ignored
   {
   }

   /** Reports the events in the processing of the message. */
   public void PITrail(SmtpPITrailEvent e)
   {
      int id = 8499;

      if(!Settings.isFlagSet(32)) return;

      switch(e.direction)
      {
         case 0:
            id = 8415;
            break;
         case 1:
            id = 8414;
            break;
         default:
            id = 8413;
            break;
      }

      Log.log(id, e.message);
   }


   /** Fires at the start of a message. */
   public void startTransfer(SmtpStartTransferEvent e)
   {
      if(Settings.isFlagSet(32)) Log.log(8409, "Message Text Transfer Starting");
   }


   /** Fires multiple times to report progress during the body transfer, if chunked transfer is in effect. */
   public void transfer(SmtpTransferEvent e)
   {
   }

   //}}}
}
